package evvovo.gui;

import evvovo.CMYKColorValues;
import evvovo.gui.icon.JXIconDepository;
import evvovo.gui.panel.JXCMYKColorChooserPanel;
import evvovo.gui.panel.JXColorNameColorChooserPanel;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.ColorUtility;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal color chooser kept as one shared instance. Three cards (color name, RGB, CMYK) sit in a
 * CardLayout, and the card shown follows the color format type of the value being edited.
 */
public class JXColorChooserFrame {
	
	/**
	 * the instance of this class (singleton)
	 */
	private static JXColorChooserFrame colorChooserFrame;

	/**
	 * The constant related to the name of the panel
	 * for choosing the color specified by color name
	 */
	private static final String COLOR_NAME = "name";
	
	/**
	 * The constant related to the name of the panel
	 * for choosing the color specified by RGB color format
	 */
	private static final String COLOR_RGB = "rgb";
	
	/**
	 * The constant related to the name of the panel
	 * for choosing the color specified by CMYK color format
	 */
	private static final String COLOR_CMYK = "cmyk";
	
	/**
	 * default color 
	 */
	private CMYKColorValues cmykColorValues;
	
	/**
	 * color after conversion or color changes operation
	 */
	private CMYKColorValues alteredCmykColorValues;
	
	/**
	 * layout manager for switching and displaying multiple panels
	 */
	private CardLayout cardLayout;
	
	private JButton button_format;		// button to switch the reference format of the color
	private JButton button_cancel;		// Cancel button
	private JButton button_ok;			// OK button
	
	private JDialog dialog;				// the dialog of color chooser
	
	/**
	 * label before applying the color format conversion
	 */
	private JLabel beforeFormatLabel;
	
	/**
	 * label after applying the color format conversion
	 */
	private JLabel afterFormatLabel;
	
	/**
	 * the main panel for the color selection
	 */
	private JPanel colorSelectionPanel;
	
	/**
	 * the color chooser of the color name specification method
	 */
	private JColorChooser colorNameColorChooser;
	
	/**
	 * the color chooser of the RGB specification method
	 */
	private JColorChooser rgbColorChooser;

	/**
	 * the color chooser of the CMYK specification method
	 */
	private JColorChooser cmykColorChooser;

	/**
	 * the color chooser panel of the color name specification method
	 */
	private JXColorNameColorChooserPanel colorNameColorChooserPanel;
	
	/**
	 * the color chooser panel of the CMYK specification method
	 */
	private JXCMYKColorChooserPanel cmykColorChooserPanel;
	
	/**
	 * action listener
	 */
	private JXColorChooserFrameActionListener actionListener;

	/**
	 * window adapter
	 */
	private JXColorChooserFrameWindowAdapter windowAdapter;
	
	/**
	 * Constructs an instance of this class.
	 */
	private JXColorChooserFrame() {
		actionListener = new JXColorChooserFrameActionListener();
		windowAdapter = new JXColorChooserFrameWindowAdapter();		
		createGUI();
	}

	/**
	 * Shows the color chooser dialog
	 * 
	 * @param cmykColorValues the initial color
	 * @return the color after color selection
	 */
	public static CMYKColorValues showDialog(CMYKColorValues cmykColorValues) {
		
		// the dialog is created only on first use and reused afterwards
		if(colorChooserFrame == null) {
			// Fields left over from the previous call are reset below before the dialog is shown
			// again.
			colorChooserFrame = new JXColorChooserFrame();
		}
		
		// the initial value setting
		colorChooserFrame.cmykColorValues = cmykColorValues;

		// initialize the color after color changes...
		colorChooserFrame.alteredCmykColorValues = null;
		
		// The before label shows the caller's color. The after label is cleared so that text from
		// an earlier call does not remain.
		colorChooserFrame.beforeFormatLabel.setText(ColorUtility.getColorString(cmykColorValues));
		colorChooserFrame.afterFormatLabel.setText("");
		
		// define color specification panel
		colorChooserFrame.prepareColorChooser(cmykColorValues);
		
		// display the dialog
		colorChooserFrame.setVisible(true);
		
		// return based on the results
		if (colorChooserFrame.alteredCmykColorValues != null) {
			// the color has been changed
			
			// confirm that the changed color can be represented as a string
			String afterFormat = ColorUtility.getColorString(colorChooserFrame.alteredCmykColorValues);

			// Reached only after the modal dialog has been hidden by OK, Cancel or closing.
			if (afterFormat != null) {
				return colorChooserFrame.alteredCmykColorValues;
			}
			// -> otherwise the changed color is discarded and
			// the instance of cmykColorValues which was initially obtained is passed
		}

		// no usable change (e.g. canceled): return the initial value
		return colorChooserFrame.cmykColorValues;
	}
	
	/**
	 * Performs the definition of the element of GUI
	 */
	public void createGUI() {
		// Runs once, from the constructor. The dialog and buttons are reused, while the chooser
		// cards are rebuilt on every showDialog.
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
		
		dialog = new JDialog();

		dialog.setTitle(propertyDepository.getString("label", "color_chooser_title"));

		// Gets the content-pane of the dialog
		Container cnt = dialog.getContentPane();

		// Creates a main panel for color selection
		colorSelectionPanel = new JPanel();
		cardLayout = new CardLayout();
		colorSelectionPanel.setLayout(cardLayout);
		
		// panel to hold the format
		JPanel formatPanel = new JPanel();

		formatPanel.setBorder(BorderFactory.createTitledBorder(propertyDepository.getString("label", "color_format")));

		JLabel beforeLabel = new JLabel(propertyDepository.getString("label", "color_format_before"));
		JLabel afterLabel = new JLabel(propertyDepository.getString("label", "color_format_after"));

		String attentionString = "<html><body><div>"
				+"<p font color=\"red\">"+propertyDepository.getString("label", "color_format_attention")+"</p>"
				+"</div></body></html>";
		
		JLabel attentionLabel = new JLabel(attentionString);

		beforeFormatLabel = new JLabel();
		afterFormatLabel = new JLabel();
		
		// Format panel grid: column 0 holds the captions and column 1 the value labels, which take
		// all spare width (weightx 100). The attention text spans both columns in row 2.
		GridBagLayout gb_format = new GridBagLayout();
		GridBagConstraints c_format = new GridBagConstraints();
		formatPanel.setLayout(gb_format);

		c_format.insets = new Insets(1, 5, 1, 5);
		c_format.fill = GridBagConstraints.NONE;
		c_format.gridx = 0;
		c_format.gridy = 0;
		c_format.gridwidth = 1;
		c_format.gridheight = 1;
		c_format.anchor = GridBagConstraints.WEST;
		c_format.weightx = 0;
		gb_format.setConstraints(beforeLabel, c_format);
		formatPanel.add(beforeLabel);

		c_format.gridx = 0;
		c_format.gridy = 1;
		c_format.anchor = GridBagConstraints.WEST;
		c_format.weightx = 0;
		gb_format.setConstraints(afterLabel, c_format);
		formatPanel.add(afterLabel);

		// The constraints object is reused, so this fill, the insets and gridheight carry over to
		// every later cell, including the two value labels.
		c_format.fill = GridBagConstraints.HORIZONTAL;
		
		c_format.gridx = 0;
		c_format.gridy = 2;
		c_format.gridwidth = 2;
		c_format.anchor = GridBagConstraints.WEST;
		c_format.weightx = 0;
		gb_format.setConstraints(attentionLabel, c_format);
		formatPanel.add(attentionLabel);		
		
		c_format.gridx = 1;
		c_format.gridy = 0;
		c_format.gridwidth = 1;
		c_format.anchor = GridBagConstraints.WEST;
		c_format.weightx = 100;
		gb_format.setConstraints(beforeFormatLabel, c_format);
		formatPanel.add(beforeFormatLabel);

		c_format.gridx = 1;
		c_format.gridy = 1;
		c_format.anchor = GridBagConstraints.WEST;
		c_format.weightx = 100;
		gb_format.setConstraints(afterFormatLabel, c_format);
		formatPanel.add(afterFormatLabel);			
		
		// creates button
		button_format = new JButton(propertyDepository.getString("label", "alter_color_format"));
		button_cancel = new JButton(propertyDepository.getString("label",
				"color_chooser_cancel"));
		button_ok = new JButton(propertyDepository.getString("label", "color_chooser_ok"));
		
		// setup the layout
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		cnt.setLayout(gb);

		// place in a grid bag layout
		c.insets = new Insets(1, 5, 1, 5);
		
		// Rows 0 and 1 span all three columns. The buttons in row 2 split spare width 70/15/15 and
		// are anchored east.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		gb.setConstraints(colorSelectionPanel, c);
		cnt.add(colorSelectionPanel);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		gb.setConstraints(formatPanel, c);
		cnt.add(formatPanel);
		
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 70;
		c.anchor = GridBagConstraints.EAST;
		gb.setConstraints(button_format, c);
		cnt.add(button_format);

		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 15;
		c.anchor = GridBagConstraints.EAST;
		gb.setConstraints(button_cancel, c);
		cnt.add(button_cancel);

		c.gridx = 2;
		c.gridy = 2;
		c.weightx = 15;
		c.anchor = GridBagConstraints.EAST;
		gb.setConstraints(button_ok, c);
		cnt.add(button_ok);
		
		// listener
		button_format.addActionListener(actionListener);
		button_cancel.addActionListener(actionListener);
		button_ok.addActionListener(actionListener);
		
		dialog.addWindowListener(windowAdapter);
		
		// settings of the dialog
		dialog.getRootPane().setDefaultButton(button_ok);

		// Fixed at 520 x 550 pixels and not resizable.
		dialog.setSize(new Dimension(520, 550));
		dialog.setResizable(false);
		// Closing does nothing by itself. The window adapter routes it to cancel(), so closing
		// never returns a changed color.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		// dialog is JDialog, so set it to modal dialog
		dialog.setModal(true);		

		// the dialog is hidden initially, after that change it to visible display
		dialog.setVisible(false);
	}
	
	/**
	 * Prepare the panel explicitly on specifying the color
	 * 
	 * @param cmykColorValues the color defined in this application
	 */
	private void prepareColorChooser(CMYKColorValues cmykColorValues) {
		// delete the whole panel defined for color specification
		colorChooserFrame.colorSelectionPanel.removeAll();
		
		// defines the new panels

		// Add the color name specified by color chooser dialog
		colorChooserFrame.prepareColorNameColorChooser();

		// create RGB color chooser
		colorChooserFrame.prepareRGBColorChooser();		

		// creates CMYK color chooser
		colorChooserFrame.prepareCMYKColorChooser();
		
		// select the appropriate color specification panel from the color format property of CMYKColorValues
		int colorFormatType = cmykColorValues.getColorFormatType();
		
		// Format type codes: 0 selects the name card, 10 to 12 the RGB card, and 20, 21, 30 and 31
		// the CMYK card. The format button uses the same mapping.
		switch (colorFormatType) {
		case 0:
			// when it is specified by the color name
			
			// set the color and also the color name
			colorNameColorChooser.setColor(cmykColorValues.getColor());
			colorNameColorChooserPanel.setColorName(ColorUtility.getColorString(cmykColorValues));

			cardLayout.show(colorChooserFrame.colorSelectionPanel,
					COLOR_NAME);
			
			break;
			
		case 10:
		case 11:
		case 12:
			// When it is based on RGB
			
			// set the color
			rgbColorChooser.setColor(cmykColorValues.getColor());
			
			cardLayout.show(colorChooserFrame.colorSelectionPanel,
					COLOR_RGB);

			break;
			
		case 20:
		case 21:
		case 30:
		case 31:
			// When it is based on CMYK

			cmykColorChooser.setColor(cmykColorValues.getColor());
			cmykColorChooserPanel.setColorValues(cmykColorValues.getColorValues());
			
			cardLayout.show(colorChooserFrame.colorSelectionPanel,
					COLOR_CMYK);

			break;
			
		default:
			// -> not applicable: fall back to the RGB panel
			colorChooserFrame.prepareRGBColorChooser();
			rgbColorChooser.setColor(cmykColorValues.getColor());
			
			cardLayout.show(colorChooserFrame.colorSelectionPanel,
					COLOR_RGB);
			break;
		}		
	}
	
	/**
	 * Prepare the color name specifying color chooser
	 */
	private void prepareColorNameColorChooser() {
		// create a new colour chooser
		colorNameColorChooser = new JColorChooser();

		// creates the new chooser panel that replaces the original color chooser panels
		colorNameColorChooserPanel = new JXColorNameColorChooserPanel();

		// Deletes the color chooser panel of the original color chooser
		AbstractColorChooserPanel panels[] = colorNameColorChooser
				.getChooserPanels();

		// Removing every built-in panel leaves only the custom name panel in this chooser.
		for (int i = 0; i < panels.length; i++) {
			colorNameColorChooser.removeChooserPanel(panels[i]);
		}

		// Register the new color chooser panel
		colorNameColorChooser.addChooserPanel(colorNameColorChooserPanel);

		// Set the change listener to color chooser instance
		colorNameColorChooser.getSelectionModel().addChangeListener(
				new ChangeListener() {

					public void stateChanged(ChangeEvent ce) {
						
						// get the object that is the cause of the event
						DefaultColorSelectionModel currentSelectionModel = (DefaultColorSelectionModel) ce
								.getSource();

						// for the preview to work according to change,
						// obtain the latest reference for CMYKColorValues from
						// previous processing results
						
						CMYKColorValues cmykColorValues = (alteredCmykColorValues == null) ? 
								JXColorChooserFrame.this.cmykColorValues : alteredCmykColorValues;
						
						// A new instance is made for each change. Only the color comes from the
						// model; the format type and color values are taken from the latest
						// result, so the caller's instance is not modified here.
						CMYKColorValues changedCmykColorValues = new CMYKColorValues(
								currentSelectionModel.getSelectedColor(),
								cmykColorValues.getColorFormatType(),
								cmykColorValues.getColorValues());
						
						applyColorChanges(changedCmykColorValues);
					}
				});

		colorSelectionPanel.add(COLOR_NAME, colorNameColorChooser);
	}

	/**
	 * Prepare the RGB colour specifying colour chooser
	 */
	private void prepareRGBColorChooser() {
		// create a new colour chooser
		rgbColorChooser = new JColorChooser();

		// Set the change listener to color chooser instance
		rgbColorChooser.getSelectionModel().addChangeListener(
				new ChangeListener() {

					public void stateChanged(ChangeEvent ce) {
						
						// obtains the object that is been causing the event
						DefaultColorSelectionModel currentSelectionModel = (DefaultColorSelectionModel) ce
								.getSource();
						
						// for the preview to work according to change,
						// obtain the latest reference for CMYKColorValues from
						// previous processing results						
						CMYKColorValues cmykColorValues = (alteredCmykColorValues == null) ? 
								JXColorChooserFrame.this.cmykColorValues : alteredCmykColorValues;						

						// Same rule as the name chooser: only the color comes from the model.
						CMYKColorValues changedCmykColorValues = new CMYKColorValues(
								currentSelectionModel.getSelectedColor(),
								cmykColorValues.getColorFormatType(),
								cmykColorValues.getColorValues());

						applyColorChanges(changedCmykColorValues);						
					}
				});

		colorSelectionPanel.add(COLOR_RGB, rgbColorChooser);
	}

	/**
	 * Prepare the CMYK colour specifying colour chooser
	 */
	private void prepareCMYKColorChooser() {
		// create a new colour chooser
		cmykColorChooser = new JColorChooser();

		// create a new chooser panel that replaces the original color chooser panels
		cmykColorChooserPanel = new JXCMYKColorChooserPanel();

		// Deletes the color chooser panel of the original color chooser
		AbstractColorChooserPanel panels[] = cmykColorChooser
				.getChooserPanels();

		for (int i = 0; i < panels.length; i++) {
			cmykColorChooser.removeChooserPanel(panels[i]);
		}

		// Register the new color chooser panel
		cmykColorChooser.addChooserPanel(cmykColorChooserPanel);
		
		// Set the change listener to color chooser instance
		cmykColorChooser.getSelectionModel().addChangeListener(
				new ChangeListener() {

					public void stateChanged(ChangeEvent ce) {
						
						// the CMYK values are taken from the CMYK panel itself
						float[] cmykValues = cmykColorChooserPanel
								.getCurrentSelectedValues();
						
						// for the preview to work according to change,
						// obtain the latest reference for CMYKColorValues from
						// previous processing results						
						CMYKColorValues cmykColorValues = (alteredCmykColorValues == null) ? 
								JXColorChooserFrame.this.cmykColorValues : alteredCmykColorValues;						
						
						CMYKColorValues changedCmykColorValues = new CMYKColorValues(
								cmykValues[0],
								cmykValues[1],
								cmykValues[2],
								cmykValues[3],
								cmykColorValues.getColorFormatType(),
								cmykColorValues.getColorValues());						
						applyColorChanges(changedCmykColorValues);
					}
				});
		colorSelectionPanel.add(COLOR_CMYK, cmykColorChooser);
	}
	
	/**
	 * Set the visibility of the dialog
	 * @param flag visible when it is true, otherwise invisible
	 */
	private void setVisible(boolean flag) {

		// The dialog is modal, so showing it blocks until cancel() or OK hides it again.
		dialog.setVisible(flag);

		// bring the dialog to the front when it is shown
		if (flag) {
			dialog.toFront();
		}
	}

	/**
	 * cancel operation of the dialog
	 */
	private void cancel() {
		// Clearing the change makes showDialog fall through to the initial value.
		alteredCmykColorValues = null;
		setVisible(false);		
	}
	
	/**
	 * Reflects the modified colour to color-preview label
	 * 
	 * @param cmykColorValues the CMYKColorValues, which has been changed
	 */
	private void applyColorChanges(CMYKColorValues cmykColorValues) {
		
		// the changed color is kept and returned by showDialog
		alteredCmykColorValues = cmykColorValues;
		colorChooserFrame.afterFormatLabel.setText(ColorUtility
				.getColorString(alteredCmykColorValues));
	}
	
	/**
	 * Action listener for the frame
	 *
	 */
	class JXColorChooserFrameActionListener implements ActionListener {
		
		/**
		 * Handles performed actions.
		 * 
		 * @param ae
		 *            the ActionEvent instance
		 */
		public void actionPerformed(ActionEvent ae) {
			// obtains the object that is the cause of the event
			Object source = ae.getSource();

			// OK only hides the dialog. showDialog then reads alteredCmykColorValues as the
			// listeners or the format button left it.
			if (source == button_cancel) {
				cancel();
			} else if (source == button_ok) {
				// hide the dialog; showDialog returns the result of the color selection
				setVisible(false);				
			} else if(source == button_format) {
				// color values changed by the format selection is reflected into the alteredCmykColorValues
				
				// show dialog to select the color format
				int newFormat = showFormatSelectionDialog();

				if (alteredCmykColorValues == null) {
					// the color changes have not been made yet.
					// clone the initial color here.
					try {
						// A clone is changed instead of the initial value, so setting the format
						// below never touches the caller's object.
						alteredCmykColorValues = (CMYKColorValues) cmykColorValues.clone();
					} catch (CloneNotSupportedException e) {
						// not expected to happen
					}
				}
				
				// sets the new format
				alteredCmykColorValues.setColorFormatType(newFormat);
				
				// modifies the display of the colour in accordance with the new colour
				colorChooserFrame.afterFormatLabel.setText(ColorUtility
						.getColorString(alteredCmykColorValues));
				
				// Switches to the card for the new format and loads it with the current color, as
				// prepareColorChooser does for the initial value.
				switch (newFormat) {
				case 0:
					String colorString = ColorUtility
							.getColorString(alteredCmykColorValues);
					colorNameColorChooserPanel.setColorName(colorString);
					
					colorNameColorChooser.setColor(alteredCmykColorValues.getColor());					
					cardLayout.show(colorChooserFrame.colorSelectionPanel,
							COLOR_NAME);
					break;
				
				case 10:
				case 11:
				case 12:
					rgbColorChooser.setColor(alteredCmykColorValues.getColor());
					
					cardLayout.show(colorChooserFrame.colorSelectionPanel,
							COLOR_RGB);
					break;					
				
					
				case 20:
				case 21:
				case 30:
				case 31:
					// Panel values are set before setColor, because setColor can fire the CMYK
					// listener, which reads them from the panel.
					cmykColorChooserPanel.setColorValues(alteredCmykColorValues.getColorValues());
					cmykColorChooser.setColor(alteredCmykColorValues.getColor());
					
					cardLayout.show(colorChooserFrame.colorSelectionPanel, COLOR_CMYK);					
					break;

				default:
					// the other conditions are considered as RGB
					colorChooserFrame.prepareRGBColorChooser();
					rgbColorChooser.setColor(alteredCmykColorValues.getColor());
					
					cardLayout.show(colorChooserFrame.colorSelectionPanel,
							COLOR_RGB);					
					break;
				}
			}
		}

		/**
		 * Displays a dialog to change the color specification format.
		 * The current color is converted into each format to offer the candidates.
		 * 
		 * @return the format-type constants indicating the color format
		 */
		private int showFormatSelectionDialog() {
			JXPropertyDepository propertyDepository = JXPropertyDepository
					.getInstance();

			JXIconDepository iconDepository = JXIconDepository.getInstance();
			
			// get the latest specifier if the specifier is after converting the color format
			CMYKColorValues currentCMYKColorValues = 
				(alteredCmykColorValues == null) ? cmykColorValues : alteredCmykColorValues;	
			
			// index 0 is the color name format
			int[] formatTypes = {
					0,
					10,
					11,
					12,
					20,
					21,
					30,
					31
			};
			
			// Stays 0, the color name entry, if the current format is not in the list.
			int currentIndex = 0;
			String[] candidates = new String[formatTypes.length];
			
			for (int i = 0; i < formatTypes.length; i++) {
				if (currentCMYKColorValues.getColorFormatType() == formatTypes[i]) {
					// store the index which represents the current format
					currentIndex = i;
					break;
				}
			}
			
			// The format of the inspected instance is switched in place to render each candidate
			// and restored afterwards. When no change exists yet, this instance is the caller's
			// object.
			int originalFormatType = currentCMYKColorValues.getColorFormatType();
			for (int i = 0; i < formatTypes.length; i++) {
				currentCMYKColorValues.setColorFormatType(formatTypes[i]);
				
				// get text representations for each
				// color format as possible selections
				candidates[i] = ColorUtility
						.getColorString(currentCMYKColorValues);
			}
			// restore the format of the inspected instance
			currentCMYKColorValues.setColorFormatType(originalFormatType);
			
			// A null entry here means getColorString found no string for the name format.
			if (candidates[0] == null) {
				// no color name matches: offer a wording for choosing the color name format
				candidates[0] = propertyDepository.getString("label",
						"color_format_selection_from_color_name");
			}
			
			// offer a selection dialog
			String ret = (String) JOptionPane.showInputDialog(null,
					propertyDepository.getString("label", "color_format_selection"), 
					propertyDepository.getString("label", "color_format_selection_title"), 
					JOptionPane.PLAIN_MESSAGE,
					iconDepository.getIcon("48px", ""),
					candidates,
					candidates[currentIndex]);
			
			
			// Null when the dialog is canceled. Matching is by text, so if two formats render the
			// same string, the earlier one in formatTypes is returned.
			if (ret != null) {
				//processing to obtain the constants of the color format type from the return value
				for (int i = 0; i < formatTypes.length; i++) {
					if (ret.equals(candidates[i])) { 
						return formatTypes[i];
					}
				}			
			}
			
			// the default format is the same format as the format currently specified
			return formatTypes[currentIndex];		
		}				
	}

	/**
	 * window adapter for the frame
	 *
	 */
	class JXColorChooserFrameWindowAdapter extends WindowAdapter {
		/**
		 * Needed because the dialog uses DO_NOTHING_ON_CLOSE; without it the close button would
		 * have no effect.
		 */
		@Override
		public void windowClosing(WindowEvent we) {
			
			// closing the dialog is handled as cancel
			cancel();
		}
	}
}
