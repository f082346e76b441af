/*
 * Builds a one-row Swing editor for the string in a DOM element's "selected" attribute. The
 * constructor stores the element and a size index, creates the field, then lays out a label, the
 * field and a spacer according to the element's label, tooltip-text, visible and editable
 * attributes. The field starts with the attribute's value, and updateNodeStatus copies the typed
 * text back into that attribute.
 */
package evvovo.gui.panel;

import evvovo.properties.JXPropertyDepository;
import evvovo.util.PatternUtility;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.w3c.dom.Element;

/**
 * JXStringValuePanelは、Element要素の文字列値を編集するための入力パネルクラスです。<br>
 * <br>
 * <p>
 * 入力欄の値は、編集対象Element要素の"selected"属性に設定されます。<br>
 * </p>
 * 
 */
public class JXStringValuePanel extends JXAbstractValuePanel {

	private static final long serialVersionUID = 1L;

	/** GUI作成時に利用されるラベル */
	private JLabel label;

	/** GUI上に表示される入力欄を実現するコンポーネント */
	protected JTextField textField;

	/**
	 * このコンストラクタは、設定データ格納要素を指定してオブジェクトを初期化します。<br>
	 * <br>
	 * 
	 * @param element 設定データ格納要素
	 */
	public JXStringValuePanel(final Element element){
		this(element, NORMAL_SIZE);
	}

	/**
	 * このコンストラクタは、GUI段落として実装されるオブジェクトの状態を初期化するために使用されます。<br>
	 * <br>
	 * @param element 設定データ格納要素
	 * @param size フォントサイズ
	 */
	public JXStringValuePanel(final Element element, final int size){
		this.element = element;
		// size is used as an index into LABEL_SIZE and STR_INPUT_SIZE, so it must be valid for
		// both arrays.
		this.size = size;

		// The field must exist before createGUI sets its text, size and enabled state; because the
		// method is protected, an override can supply another JTextField.
		prepareTextField();
		createGUI();
	}

	/**
	 * このメソッドは、入力欄を作成・初期化するために使用されます。<br>
	 * <br>
	 */
	protected void prepareTextField() {
		textField = new JTextField();
	}

	/**
	 * このメソッドは、GUI段落を構築するために使用されます。<br>
	 * <br>
	 */
	private void createGUI() {
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

		String labelStr = element.getAttribute("label");
		initialSelectedValue = element.getAttribute("selected");

		label = new JLabel(labelStr);
		label.setPreferredSize(LABEL_SIZE[size]);
		String toolTipTextStr = element.getAttribute("tooltip-text");
		if ((toolTipTextStr != null) &&
				(!toolTipTextStr.equals(""))) {
			label.setToolTipText(toolTipTextStr);
		}

		textField.setText(initialSelectedValue);
		textField.setPreferredSize(STR_INPUT_SIZE[size]);

		Component spacer = Box.createHorizontalStrut(10);

		// The panel stays hidden when the visible attribute matches the no/false pattern; it then
		// gets no layout or children, but its field is still filled, so updateNodeStatus writes
		// the initial text back unchanged.
		boolean visible = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("visible")).matches();
		if (visible) {
			GridBagLayout gb = new GridBagLayout();
			this.setLayout(gb);
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0, 20, 0, 0);
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			// Spare width is shared 50/40/10 among the label, field and spacer columns; the
			// 20-pixel left inset stays on all three because c is reused.
			c.weightx = 50.0;
			c.weighty = 0.0;
			gb.setConstraints(label, c);
			// At COMPLEX_CHILD_SIZE the label is left out and column 0 stays empty.
			if (size != COMPLEX_CHILD_SIZE) {
				this.add(label);
			}

			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 40.0;
			gb.setConstraints(textField, c);
			this.add(textField);

			c.gridx = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 10.0;
			gb.setConstraints(spacer, c);
			this.add(spacer);
		} else {
			setVisible(visible);
		}

		// A field locked by this attribute is disabled and gets a tooltip text read from the
		// property depository.
		boolean editable = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches();
		textField.setEnabled(editable);
		if (!editable) {
			textField.setToolTipText(propertyDepository.getString("label", "can_not_change"));
		}
	}

	/**
	 * このメソッドは、GUIに表示される入力欄の値を、このGUIで編集されるElement
	 * 要素の"selected"属性に設定するために使用されます。<br>
	 * <br>
	 *
	 * @see evvovo.gui.panel.JXAbstractValuePanel#updateNodeStatus()
	 */
	@Override
	public void updateNodeStatus() {
		if (element != null) {
			element.setAttribute("selected", textField.getText());
		}
	}

	/* (非 Javadoc)
	 * @see evvovo.gui.panel.JXAbstractValuePanel#setEditable(boolean)
	 */
	@Override
	public void setEditable(boolean editable) {
		// Only fields not locked by their editable attribute follow the requested state, so a
		// locked field stays disabled.
		if (!PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches()) {
			textField.setEnabled(editable);
		}
	}
}
