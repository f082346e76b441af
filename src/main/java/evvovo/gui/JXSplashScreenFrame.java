package evvovo.gui;

import evvovo.gui.icon.JXIconDepository;
import evvovo.properties.JXPropertyDepository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class JXSplashScreenFrame extends JXAbstractWaitingFrame {
	/**
	 * The mouse listener reads this flag; while it is false, mouse input leaves the window open.
	 */
	private boolean onClickClose = false;
	
	private JFrame frame;
	private JLabel label;
	
	private static JXSplashScreenFrame splashScreenFrame;
	
	/**
	 * constructor
	 */
	private JXSplashScreenFrame() {
	}
	
	/**
	 * Singleton
	 * 
	 * @return JXSplashScreenFrameのインスタンス
	 */
	public static JXAbstractWaitingFrame getInstance() {
		if (splashScreenFrame == null) {
			// The instance is created on the first call and reused afterwards; the constructor
			// builds no window.
			splashScreenFrame = new JXSplashScreenFrame();
		}
		
		return splashScreenFrame;
	}
	
	/* (非 Javadoc)
	 * @see evvovo.gui.JXAbstractWaitingFrame#createGUI()
	 */
	protected void createGUI() {
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		JXIconDepository iconDepository = JXIconDepository.getInstance();
		
		frame = new JFrame();
		frame.setSize(new Dimension(375, 250));
		frame.setResizable(false);
		frame.setLocation(30, 30);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setUndecorated(true);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setVisible(false);
		
		// construct label content
		String name = propertyDepository.getString("label", "name");
		String version = propertyDepository.getString("label", "version");
		String copyright = propertyDepository.getString("label", "copyright");
		String content = "<html>"
					   + "<body>"
					   + "<font size=\"+5\">" + name + "</font>"
					   + "<br><br>"
					   + "<font>version " + version + "</font>"
					   + "<br><br>"
					   + "<font>" + copyright + "</font>"
					   + "</body>"
					   + "</html>";
		
		// construct label
		label = new JLabel(content, 
				iconDepository.getIcon(JXIconDepository.EVVOVO_128PX, ""), JLabel.CENTER);
		label.setVerticalAlignment(JLabel.CENTER);
		label.setIconTextGap(8);
		label.setOpaque(true);
		
		frame.getContentPane().add(label);
		
		frame.addMouseListener(new JXSplashScreenMouseListener());
		
		// When os.name does not contain Mac, the opaque label gets the pale green fill. Otherwise
		// the colour goes on the frame with alpha 100 of 255, so it is partly transparent.
		if (System.getProperty("os.name").indexOf("Mac") < 0) {
			label.setBackground(new Color(225, 255, 225));
		} else {
			frame.setBackground(new Color(225, 255, 225, 100));
		}
	}
	
	/* (非 Javadoc)
	 * @see evvovo.gui.JXAbstractWaitingFrame#setVisible(evvovo.gui.JXFrame, boolean)
	 */
	public void setVisible(
			JXFrame clientFrame, 
			boolean visible) {
		Dimension dim = (clientFrame.getToolkit()).getScreenSize();
		
		// The position is computed from the current frame size: a 375x250 frame on a 1920x1080
		// screen goes to (772, 415).
		frame.setLocation((dim.width - frame.getBounds().width)/2, 
						  (dim.height - frame.getBounds().height)/2);
		
		frame.setVisible(visible);
		
		if (visible == true) {
			frame.toFront();
			frame.repaint(10);
			// Painting the label synchronously shows its text and icon at once instead of waiting
			// for a queued repaint.
			label.paintImmediately(label.getBounds());
		}
	}
	
	/**
	 * マウス操作でこの画面を消すかどうか
	 * @param onClickClose
	 */
	public void setOnClickClose(boolean onClickClose) {
		this.onClickClose = onClickClose;
	}
	
	/**
	 * 起動画面を<BR>マウス操作で消すようにするためのリスナ。
	 */
	class JXSplashScreenMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent me) {
			if (onClickClose) {
				frame.setVisible(false);
			}
		}
		
		public void mousePressed(MouseEvent me) {
			// A press arrives before the release and the click, so the press already hides the
			// window; the other two handlers repeat the same check.
			if (onClickClose) {
				frame.setVisible(false);
			}
		}
		
		public void mouseReleased(MouseEvent me) {
			if (onClickClose) {
				frame.setVisible(false);
			}
		}
	}
}
