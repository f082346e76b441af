package evvovo.gui.panel;

import evvovo.CMYKColorValues;
import evvovo.JXConfiguration;
import evvovo.gui.JXDescriptionFrame;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.ColorUtility;
import evvovo.util.PatternUtility;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A custom panel for preferences.
 */
public class JXSeparatorPanel extends JPanel {

	/**
	 * Constant for serializable classes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The JButton object for storing the label.
	 */
	private JButton labelButton;

	/**
	 * The JSeparator object for storing the line.
	 */
	private JSeparator separator;

	/**
	 * A public constructor that creates a separator panel with empty values.
	 */
	public JXSeparatorPanel() {
		// An empty label creates no label button, so this panel shows at most the separator line.
		this("", "", "", "", "");
	}

	/**
	 * A public constructor that accepts properties of a separator element as argument.
	 * 
	 * @param labelStr a String value which defines the text.
	 * @param separatorColorStr a String value which defines color of a separator.
	 * @param separatorVisibleStr a String value which defines its visibility.
	 * @param toolTipTextStr a String value which defines its tooltip text.
	 * @param descriptionStr a String value which defines the location of its description file.
	 */
	public JXSeparatorPanel(String labelStr,
												 String separatorColorStr, String separatorVisibleStr,
												 String toolTipTextStr, String descriptionStr) {
		createGUI(labelStr, separatorColorStr, separatorVisibleStr,
							toolTipTextStr, descriptionStr);
	}

	/**
	 * Creates the GUI for the separator panel based on given arguments.
	 * 
	 * @param labelStr a String value which defines the text.
	 * @param separatorColorStr a String value which defines color of a separator.
	 * @param separatorVisibleStr a String value which defines its visibility.
	 * @param toolTipTextStr a String value which defines its tooltip text.
	 * @param descriptionStr a String value which defines the location of its description file.
	 */
	private void createGUI(String labelStr,
												String separatorColorStr, String separatorVisibleStr,
												String toolTipTextStr, String descriptionStr) {
		// controls the label text
		if (labelStr != null && !labelStr.equals("")) {
			// BasicButtonUI, an empty border and no opaque fill make the button look like plain
			// text while it still fires action events.
			labelButton = new JButton(labelStr);
			labelButton.setUI(new BasicButtonUI());
			labelButton.setBorder(BorderFactory.createEmptyBorder());
			labelButton.setOpaque(false);
			
			// if tooltiptext has been designated, set it
			if (toolTipTextStr != null && 
					!toolTipTextStr.equals("")) {
				labelButton.setToolTipText(toolTipTextStr);
			}

			// The description link is set up only for a non-empty description; the blue underlined
			// HTML text marks the label as clickable.
			if (labelButton != null &&
						descriptionStr != null && 
						!descriptionStr.equals("")) {
				labelButton.setText("<html><body><font color=\"blue\"><u>" + labelStr + "</u></font><body></html>");

				// make and add action listener
				JXSeparatorDescriptionButtonActionListener actionListener =
																	new JXSeparatorDescriptionButtonActionListener();
				// feed the label and description location values to the instance
				actionListener.setLabel(labelStr);
				actionListener.setDescriptionFileLocation(descriptionStr);
				labelButton.addActionListener(actionListener);
			}
		}

		// controls the visibility of separator
		boolean separatorVisible = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(separatorVisibleStr).matches();

		// retrieves the separator color
		CMYKColorValues values = ColorUtility.getCMYKColorValues(separatorColorStr, new float[]{0.0F, 0.0F, 0.0F, 0.5F});
		Color separatorColor = values.getColor();
		// A null color from the CMYK values falls back to gray.
		if (separatorColor == null) separatorColor = Color.gray;

		// sets the gridbag layout
		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);
			
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object serves both cells, and each sets every field it uses. The
		// separator sits in row 0 and the label in row 1 below it.
		c.insets = new Insets(8, 1, 8, 6);
			
		// adds separator line to the panel
		if (separatorVisible) {
			separator = new JSeparator();
			separator.setBackground(ColorUtility.getTransparentColor(separatorColor));
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 100.0;
			c.weighty = 0.0;
			gb.setConstraints(separator, c);
			add(separator);
		}
		
		// adds label to the panel
		if (labelButton != null) {
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 100.0;
			// The label row takes all extra vertical space, keeping the separator at the top.
			c.weighty = 100.0;
			gb.setConstraints(labelButton, c);
			add(labelButton);
		}
	}
	
	/**
	 * Opens the description file, resolved against the preset directory, in a description frame
	 * when the label button is clicked.
	 */
	class JXSeparatorDescriptionButtonActionListener implements ActionListener {

		private String label = "";
		
		private String descriptionFileLocation = null;
		
		public void setLabel(String label) {
			this.label = label;
		}
		
		public void setDescriptionFileLocation(String descriptionFileLocation) {
			this.descriptionFileLocation = descriptionFileLocation;
		}
		
		public void actionPerformed(ActionEvent ae) {
			Object source = ae.getSource();
			
			// Events from any other source are ignored.
			if (source == labelButton) {
				// if required arguments are not feeded, do not do anything
				if (label != null && descriptionFileLocation != null) {
					try {
						// retrieve the preset-file directory
						String presetDirectoryPath =
							JXConfiguration.getInstance().getPresetDirectory();

						// build the full-path description file url
						URL url = 
							new File(presetDirectoryPath + File.separator + descriptionFileLocation).toURI().toURL();

						// show the description-page
						JXDescriptionFrame descFrame = new JXDescriptionFrame();

						// get the preset properties
						JXPropertyDepository propertyDepository =
												JXPropertyDepository.getInstance();

						// build the title
						String title_1 = propertyDepository.getString("label", "description_title_1");
						String title_2 = propertyDepository.getString("label", "description_title_2");
						
						descFrame.createAndShowGUI(title_1 + label + title_2, url);
						
						// update the label color
						labelButton.setText("<html><body><font color=\"red\"><u>" + label + "</u></font><body></html>");
					} catch (MalformedURLException mue) {
						// do nothing for now, in such a case,
						// it is a bit impossible to happen...
					}
				}
			}
		}
	}
}
