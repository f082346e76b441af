/*
 * Shows an item list node as a labelled combo box above a card panel. Each item child becomes a
 * combo entry and a card of number panels, and choosing an entry flips to that entry's card. When
 * the node is appendable, a blank separator and append and delete menu entries follow the items,
 * and the item listener sends those choices to dialogs that add or remove item elements in both
 * the XML and the model. currentItem tracks the last item chosen: updateNodeStatus writes it to
 * the selected attribute, and the inherited setBackNodeStatus restores the starting value.
 */
package evvovo.gui.panel;

import evvovo.gui.icon.JXIconDepository;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.PatternUtility;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**numberノードを子に持つ項目の加算リストノードを扱う。
 */
public class JXAppendableListValuePanel extends JXAbstractValuePanel {
	//serialVersionUID
	private static final long serialVersionUID = 1;
	
	//内部で使う定数
	/**空白のみの項目（区切り文字）の判定用Pattern。*/
	private final static Pattern pattern;
	/**項目追加メニューの文字列。*/
	private final static String menuAppendItemString;
	/**項目削除メニューの文字列。*/
	private final static String menuDeleteItemString;

	//内部で使うデータ
	/**選択した項目の名前。*/
	private String currentItem;

	//GUI部品など
	private CardLayout cardLayout;
	/**
	 * The combo model lists item labels in XML order, followed, only for appendable nodes, by
	 * three menu entries. The delete and append dialogs rely on there being exactly three and
	 * subtract 3 from the model size.
	 */
	private DefaultComboBoxModel model;
	private JLabel label;
	private JComboBox comboBox;
	private JPanel componentPanel;

	
	//static
	static {
		// Matches strings made only of whitespace; it recognises the single-space separator entry
		// and rejects blank names for new items.
		pattern = Pattern.compile("\\s*");
		final JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		menuAppendItemString = propertyDepository.getString("label", "append_item");
		menuDeleteItemString = propertyDepository.getString("label", "delete_item");
	}


	/**標準サイズで初期化する。
	 * @param nElement	XMLデータの要素。*/
	public JXAppendableListValuePanel(final Element nElement) {
		this(nElement, NORMAL_SIZE);
	}

	/**
	 * @param nElement	XMLデータの要素。
	 * @param nsize	サイズ指定。*/
	public JXAppendableListValuePanel(final Element nElement, final int nsize) {
		element = nElement;
		size = nsize;

		createGUI();
	}

	/**GUIの作成。*/
	private void createGUI() {
		final JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		
		// 名前の読み込み
		final String labelStr = element.getAttribute("label");
		// Captured once here, so a cancel can restore it through setBackNodeStatus.
		initialSelectedValue = element.getAttribute("selected");

		// ラベルパネルの構築
		label = new JLabel(labelStr);
		label.setPreferredSize(LABEL_SIZE[size]);

		//ツールチップ挿入。
		final String toolTipTextStr = element.getAttribute("tooltip-text");
		if(toolTipTextStr != null && !toolTipTextStr.equals(""))
			label.setToolTipText(toolTipTextStr);

		//NumberValue付の項目の切り替えのための、中央表示パネル。
		componentPanel = new JPanel();
		// Each card is named by its item label, so cardLayout.show with a selected label switches
		// to that item's panels.
		cardLayout = new CardLayout(0, 3);
		componentPanel.setLayout(cardLayout);
		componentPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// モデル構築。
		model = new DefaultComboBoxModel();

		//子ノードからコンボボックスと中央表示パネルの初期化
		final NodeList nodeList = element.getChildNodes();
		for(int i=0;i<nodeList.getLength();i++) {
			final Node node = nodeList.item(i);
			// Only item elements count and whitespace text nodes are skipped; the number children
			// of each item become alterable panels stacked vertically.
			if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("item")) {
				
				//項目名を追加。
				model.addElement(((Element)node).getAttribute("label"));
				
				//その項目の子ノードはここを参照。
				final NodeList childNodeList = node.getChildNodes();
				
				//モデルが持つアイテムごとにパネル構築。
				final JPanel childPanel = new JPanel();
				childPanel.setLayout(new BoxLayout(childPanel, BoxLayout.Y_AXIS));
				for(int j=0;j<childNodeList.getLength();j++) {
					final Node childNode = childNodeList.item(j);
					if(childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("number")) {
						final JXNumberValuePanel panel = new JXNumberValuePanel((Element)childNode, APPENDLIST_CHILD_SIZE);
						panel.setAlterable(true);
						childPanel.add(panel);
					}
				}
				componentPanel.add(((Element)node).getAttribute("label"), childPanel);
			}
		}

		//項目後付可能にするための作業。
		//メニュー追加用。
		final boolean appendable = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("appendable")).matches();
		if(appendable) {
			// The separator is a single space so the whitespace pattern recognises it. The menus
			// come last, so the items keep indices 0 to size-4.
			model.addElement(" ");
			model.addElement(menuAppendItemString);
			model.addElement(menuDeleteItemString);
		}

		//コンボボックスの構築
		comboBox = new JComboBox(model);
		comboBox.setRenderer(new JXAppendableListComboCellRenderer());
		comboBox.setPreferredSize(COMBOBOX_SIZE[size]);

		//表示・非表示
		final boolean visible = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("visible")).matches();
		// A visible panel puts the label, combo box and a spacer on row 0, the card panel under
		// the combo across two columns on row 1, and a vertical spacer on row 2. A hidden panel
		// still builds its model and cards.
		if(visible) {
			//スペーサとしての空Box。
			final Component hSpacer = Box.createHorizontalStrut(10);
			final Component vSpacer = Box.createVerticalStrut(8);

			// レイアウトマネージャの登録。
			final GridBagLayout gb = new GridBagLayout();
			setLayout(gb);
			final GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0, 20, 2, 0);

			// ラベルパネル追加。
			c.gridx = 0; c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.EAST;
			c.weightx = 50.0; c.weighty = 0;
			gb.setConstraints(label, c);
			add(label);

			//コンボボックス追加。
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.EAST;
			c.weightx = 40.0; 
			gb.setConstraints(comboBox, c);
			add(comboBox);

			//スペーサ追加
			c.gridx = 2;
			c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.EAST;
			c.weightx = 10.0;
			gb.setConstraints(hSpacer, c);
			add(hSpacer);

			//中央表示条件パネル追加。
			c.gridx = 1; c.gridy = 1; c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.EAST;
			c.weightx = 40.0; c.weighty = 0;
			gb.setConstraints(componentPanel, c);
			add(componentPanel);

			//スペーサ追加。
			c.gridx = 0; c.gridy = 2; c.gridwidth = 1;
			c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.EAST;
			c.weightx = 50.0; c.weighty = 0;
			gb.setConstraints(vSpacer, c);
			add(vSpacer);
		}else{
			setVisible(visible);
		}

		// 編集可能、不可能な状態の処理。
		final boolean editable = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches();
		comboBox.setEnabled(editable);
		if(!editable) comboBox.setToolTipText(propertyDepository.getString("label", "can_not_change"));

		//リスナおよび初期値登録
		comboBox.addItemListener(new JXAppendableListItemListener());
		comboBox.setSelectedItem(initialSelectedValue);
		// An initial value that no item has leaves the first item shown, and that item is current.
		currentItem = (String)comboBox.getSelectedItem();
	}
	
	/**項目を削除するダイアログを表示。*/
	private void showItemDeleteDialog() {
		final JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		final JXIconDepository iconDepository = JXIconDepository.getInstance();
		
		//項目が2未満の場合は削除しない。
		final int itemNamesLength = model.getSize() - 3;
		if(itemNamesLength < 2) {
			JOptionPane.showMessageDialog(null, propertyDepository.getString("label", "can_not_delete_item"), "", JOptionPane.WARNING_MESSAGE,
					iconDepository.getIcon("48px", ""));
			comboBox.setSelectedItem(currentItem);
			return;
		}

		//選択肢の反映。
		Object itemNames[] = new String[itemNamesLength];
		for(int i=0;i<itemNames.length;i++)
			itemNames[i] = model.getElementAt(i);

		final Object deleteItemName = JOptionPane.showInputDialog(null, propertyDepository.getString("label", "delete_item_name"),
				propertyDepository.getString("label", "delete_item_ok"), JOptionPane.PLAIN_MESSAGE,
				iconDepository.getIcon("48px", ""), itemNames, currentItem);
		
		//消すべき項目から探索してモデルを削除
		if(deleteItemName != null) {
			//XMLから削除
			final NodeList nodeList = element.getChildNodes();
			for(int i=0;i<nodeList.getLength();i++) {
				final Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("item")
						&& deleteItemName.equals(((Element)node).getAttribute("label")) ) {
					element.removeChild(node);
					break;
				}
			}

			//モデルから削除
			model.removeElement(deleteItemName);
		//キャンセルした場合は元に戻す
		}else{
			comboBox.setSelectedItem(currentItem);
		}
			
		//今の項目を削除したのであれば、項目の先頭に合わせる。
		if(currentItem.equals(deleteItemName)) {
			comboBox.setSelectedIndex(0);
			currentItem = (String)comboBox.getSelectedItem();
		}else{
			comboBox.setSelectedItem(currentItem);
		}		
	}

	/**項目を追加するダイアログを表示。*/
	private void showItemAppendDialog() {
		final JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		final JXIconDepository iconDepository = JXIconDepository.getInstance();
		
		//新しい項目名入力
		final String newItemName = (String)JOptionPane.showInputDialog( null,
				propertyDepository.getString("label", "append_item_name"),
				propertyDepository.getString("label", "append_item_name_default"),
				JOptionPane.PLAIN_MESSAGE, JXIconDepository.getInstance().getIcon("48px", ""), null, null);
		// A blank name is taken as a cancel, since a blank entry is the separator.
		if(newItemName != null && !pattern.matcher(newItemName).matches()) {
			//判定
			final NodeList nodeList = element.getChildNodes();
			// The name is checked against the label of every item element; a duplicate gets a
			// warning and the combo box returns to the current item.
			for(int i=0;i<nodeList.getLength();i++) {
				final Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("item")
						&& newItemName.equals(((Element)node).getAttribute("label")) ) {
					//すでにその項目名が存在している場合。
					final String message_1 = propertyDepository.getString("label", "can_not_append_item_1");
					final String message_2 = propertyDepository.getString("label", "can_not_append_item_2");
					final String message_3 = propertyDepository.getString("label", "can_not_append_item_3");

					JOptionPane.showMessageDialog(null, message_1 + " \"" + newItemName + "\"" + message_2 + "\n (" + message_3 + ")", "",
							JOptionPane.WARNING_MESSAGE, iconDepository.getIcon("48px", ""));
					
					comboBox.setSelectedItem(currentItem);
					return;
				}
			}

			//追加項目のXMLの作成。
			final Document document = element.getOwnerDocument();
			final Element newElement = document.createElement("item");
			newElement.setAttribute("label", newItemName);
			element.appendChild(document.createTextNode("\t"));
			element.appendChild(newElement);
			element.appendChild(document.createTextNode("\n\t"));

			//テンプレートをこの項目の子要素に複製。
			for(int i=0;i<nodeList.getLength();i++) {
				final Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("template")) {

					final NodeList childNodeList = node.getChildNodes();
	
					//パネルを作る
					final JPanel childPanel = new JPanel();
					childPanel.setLayout(new BoxLayout(childPanel, BoxLayout.Y_AXIS));
					for(int j=0;j<childNodeList.getLength();j++) {
						final Node newChildNode = childNodeList.item(j).cloneNode(true);
						newElement.appendChild(newChildNode);
						if(newChildNode.getNodeType() == Node.ELEMENT_NODE && newChildNode.getNodeName().equals("number")) {
							final JXNumberValuePanel panel = new JXNumberValuePanel((Element)newChildNode, APPENDLIST_CHILD_SIZE);
							panel.setAlterable(true);
							childPanel.add(panel);
						}
					}
					//メニュー項目の手前に挿入。
					componentPanel.add(newItemName, childPanel);
					// Insertion goes just before the separator: with items A and B the model size
					// is 5, so the new label lands at index 2.
					int position = model.getSize() - 3;
					if(position < 0) position = 0;
					model.insertElementAt(newItemName, position);
					// Selecting the new label moves the combo box off the append menu, so the
					// listener fires and shows the new card.
					comboBox.setSelectedItem(newItemName);
					currentItem = newItemName;
					return;
				}
			}
			// Without a template the new item has an empty panel.
			componentPanel.add(newItemName, new JPanel());
			model.insertElementAt(newItemName, Math.max(model.getSize() - 3, 0));
			comboBox.setSelectedItem(newItemName);
			currentItem = newItemName;
		}else{
			comboBox.setSelectedItem(currentItem);
		}
	}

	@Override
	public void updateNodeStatus() {
		if(element != null)
			element.setAttribute("selected", currentItem);
	}

	@Override
	public void setEditable(final boolean nsetEditable) {
		//読み取りなどの場合。
		final boolean editable = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches();
		if(editable)
			comboBox.setEnabled(nsetEditable);
	}


	/**ItemListener。コンボボックスの項目の変更など。*/
	class JXAppendableListItemListener implements ItemListener {  
		@Override  
		public void itemStateChanged(final ItemEvent ie) {
			//選択されたとき
			if(ie.getStateChange() == ItemEvent.SELECTED) {
				// Resetting the selection to currentItem fires this listener again, so the
				// separator case ends in the normal branch, which shows the current item's card
				// again.
				final String selectedItem = (String)comboBox.getSelectedItem();
				
				//区切り文字
				if(pattern.matcher(selectedItem).matches())
					comboBox.setSelectedItem(currentItem);
				//追加メニュー
				else if(selectedItem.equals(menuAppendItemString))
					showItemAppendDialog();
				//削除メニュー
				else if(selectedItem.equals(menuDeleteItemString))
					showItemDeleteDialog();
				//普通に項目を変更
				else{
					//指定項目に中央表示パネルを変更。
					cardLayout.show(componentPanel, selectedItem);
					currentItem = selectedItem;
				}
			}
		}
	}
	
	/**ComboBoxに対するRenderer。*/
	class JXAppendableListComboCellRenderer extends DefaultListCellRenderer {
		//serialVersionUID
		private static final long serialVersionUID = 1;
		//色
		/**選択時背景色。半透明の青。*/
		private Color bgcolor_selected;
		/**非選択時背景色。透明。*/
		private Color bgcolor;

		//コンストラクタ
		public JXAppendableListComboCellRenderer() {
			// Text sits at the left with a 12-pixel icon gap. The selected background is blue at
			// alpha 180 and the normal background is fully transparent.
			super.setHorizontalTextPosition(JLabel.LEFT);
			super.setHorizontalAlignment(JLabel.LEFT);
			super.setIconTextGap(12);
			bgcolor = new Color(0, 0, 0, 0);
			bgcolor_selected = new Color(0, 0, 255, 180);
		}

		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			//データ入力。
			final String data = (String)value;
			// A leading space indents every entry. The whitespace-only separator keeps the
			// unselected colours even when highlighted, so it never looks selectable.
			setText(" " + data);

			if(isSelected) {
				//選択項目の場合、区切り文字を選択から除去する。
				if(pattern.matcher(data).matches()) {
					setBackground(bgcolor);
					setForeground(Color.black);
				}else{
					setBackground(bgcolor_selected);
					setForeground(Color.white);
				}
					
			}else{
				setBackground(bgcolor);
				setForeground(Color.black);
			}

			return this;
		}
	}

}
