/*
 * Provides a small fixed-size window, with a title and a centred message read from the property
 * store, to show while work is in progress. A single lazily created instance is returned as the
 * abstract waiting-frame type. createGUI builds the hidden frame and label, and setVisible, which
 * needs both, centres the window and shows or hides it.
 */
package evvovo.gui;

import evvovo.gui.icon.JXIconDepository;
import evvovo.properties.JXPropertyDepository;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * 処理中画面
 */
public class JXWaitingFrame extends JXAbstractWaitingFrame {
	private JFrame frame;
	private JLabel label;
	
	private static JXWaitingFrame waitingFrame;
	
	/**
	 * constructor
	 */
	private JXWaitingFrame() {
	}
	
	/**
	 * Singleton
	 * 
	 * @return JXWaitingFrameのインスタンス
	 */
	public static JXAbstractWaitingFrame getInstance() {
		if (waitingFrame == null) {
			// The instance is created on the first call and reused afterwards; no window exists
			// until createGUI runs.
			waitingFrame = new JXWaitingFrame();
		}
		
		return waitingFrame;
	}
	
	/* (非 Javadoc)
	 * @see evvovo.gui.JXAbstractWaitingFrame#createGUI()
	 */
	protected void createGUI() {
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		JXIconDepository iconDepository = JXIconDepository.getInstance();
		
		frame = new JFrame();
		frame.setIconImage(iconDepository.getIcon(
				JXIconDepository.EVVOVO_16PX, "").getImage());
		frame.setTitle(propertyDepository.getString("label", "wait_title"));
		// construct label
		label = new JLabel(
				propertyDepository.getString("label", "please_wait"), JLabel.CENTER);
		frame.getContentPane().add(label);
		frame.setSize(new Dimension(260, 60));
		frame.setResizable(false);
		frame.setLocation(30, 30);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setVisible(false);
	}
	
	/* (非 Javadoc)
	 * @see evvovo.gui.JXAbstractWaitingFrame#setVisible(evvovo.gui.JXFrame, boolean)
	 */
	public void setVisible(
			JXFrame clientFrame, 
			boolean visible) {
		Dimension dim = (clientFrame.getToolkit()).getScreenSize();
		
		// A 260x60 frame on a 1920x1080 screen is placed at (830, 510).
		frame.setLocation((dim.width - frame.getBounds().width)/2, 
						  (dim.height - frame.getBounds().height)/2);
		
		frame.setVisible(visible);
		
		if (visible == true) {
			frame.toFront();
			frame.repaint(10);
			// Forces the label to paint right away, so the message is visible before control
			// returns to the caller.
			label.paintImmediately(label.getBounds());
		}
	}
}
