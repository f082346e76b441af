/*
 * Opens a standalone window that renders an HTML document loaded from a URL, with a window icon
 * taken from the shared icon store. createAndShowGUI does everything in one pass: it builds the
 * frame, wraps a read-only HTML editor pane in a scroll pane, and loads the page. Only after a
 * successful load does it scroll to the top, position the window and show it.
 */
package evvovo.gui;

import evvovo.gui.icon.JXIconDepository;
import evvovo.util.FileUtility;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class JXDescriptionFrame {
	private Container container;
	private JFrame frame;
	private JEditorPane editorPane;
	private JScrollPane scrollPane;
	
	public void createAndShowGUI(String title, URL descriptionFileURL) {
		JXIconDepository iconDepository = JXIconDepository.getInstance();
		
		// If either argument is null, nothing is built and no window appears, though the icon
		// store has already been created by this point.
		if (title == null || descriptionFileURL == null) {
			return;
		}
		
		frame = new JFrame(title);
		frame.setIconImage(iconDepository.getIcon(
				JXIconDepository.EVVOVO_16PX, JXIconDepository.STATE_NONE).getImage());
		container = frame.getContentPane();
		
		editorPane = new JEditorPane();
		editorPane.setContentType("text/html");
		editorPane.setEditable(false);
		
		scrollPane = new JScrollPane(editorPane, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getVerticalScrollBar().setUnitIncrement(100);
		
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		container.setLayout(gb);
		
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		// A single cell with positive weights and BOTH fill lets the scroll pane take up the whole
		// content area as the window is resized.
		c.weightx = 100;
		c.weighty = 100;
		c.anchor = GridBagConstraints.WEST;
		gb.setConstraints(scrollPane, c);
		container.add(scrollPane);
		
		try {
			editorPane.setPage(descriptionFileURL);
		} catch (IOException ioe) {
			// When loading fails, the user sees a warning naming the last part of the URL path,
			// and the method returns before the frame is sized or shown.
			JOptionPane.showMessageDialog(
					null, 
					FileUtility.getName(descriptionFileURL.getPath()) + " の表示が失敗しました。", 
					"", 
					JOptionPane.WARNING_MESSAGE, 
					JXIconDepository.getInstance().getIcon(JXIconDepository.EVVOVO_48PX, JXIconDepository.STATE_NONE));
			return;
		}
		// Caret and scroll bar are reset so the document opens at its beginning rather than
		// wherever loading left the view.
		editorPane.setCaretPosition(0);
		scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMinimum());
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the fixed 600x600 window: on a 1920x1080 screen it lands at (660, 240).
		frame.setLocation(dim.width / 2 - 300, dim.height / 2 - 300);
		frame.setSize(600, 600);
		frame.setVisible(true);
	}
}
