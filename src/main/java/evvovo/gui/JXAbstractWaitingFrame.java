package evvovo.gui;

/**
 * Waiting frame, which is displayed while processing is still in progress.
 */
public abstract class JXAbstractWaitingFrame {

	/**
	 * Constructs an instance of this class.
	 */
	protected JXAbstractWaitingFrame() {
		// This runs from the constructor, before subclass field initializers, so createGUI cannot
		// rely on those fields.
		createGUI();
	}

	/**
	 * Gets the instance of this class.
	 * 
	 * @return the instance of this class.
	 */
	public static JXAbstractWaitingFrame getInstance() {
		// Always null here.
		return null;
	}

	/**
	 * Creates GUI.
	 */
	protected abstract void createGUI();

	/**
	 * Sets the visibility to the dialog.
	 * 
	 * @param parent the parent frame
	 * @param isVisible the visibility of the dialog
	 */
	public abstract void setVisible(JXFrame parent, boolean isVisible);

}
