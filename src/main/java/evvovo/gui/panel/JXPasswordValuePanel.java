package evvovo.gui.panel;

import javax.swing.JPasswordField;

import org.w3c.dom.Element;

/**
 * A JXStringValuePanel class extension which uses JPasswordField to mask entries.
 */
public class JXPasswordValuePanel extends JXStringValuePanel {

	/**
	 * Constant for serializable classes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The public constructor that accepts a target Element which
	 * contains settings.
	 * 
	 * @param element a target Element which contains settings.
	 */
	public JXPasswordValuePanel(Element element) {
		// Size 0 selects the standard component sizes.
		this(element, NORMAL_SIZE);
	}
	
	/**
	 * The public constructor that accepts a target Element which
	 * contains settings and the size value.
	 * 
	 * @param element a target Element which contains settings.
	 * @param size a parameter which defines the panel's component size where 0 defines
	 * the standard size.
	 */
	public JXPasswordValuePanel(Element element, int size) {
		super(element, size);
	}

	/**
	 * Password value panel needs to replace the object of textfield from JTextField to JPasswordField.
	 */
	@Override
	protected void prepareTextField() {
		// JPasswordField is a JTextField subclass, so it fits the inherited textField field while
		// masking the typed characters.
		textField = new JPasswordField();
	}
}
