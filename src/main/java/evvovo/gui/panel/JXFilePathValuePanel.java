/*
 * Shows a file or directory path, taken from the element's "selected" attribute, in a read-only
 * text field, with buttons to pick a new path in a file chooser or to clear it. The full path is
 * kept in currentPath, while the text field may show only its tail; setValue keeps the two in
 * step. updateNodeStatus writes currentPath back to the element, so a path picked with the buttons
 * reaches the DOM only when that method is called. The chooser starts in a directory read from
 * JXConfiguration, and each successful pick stores the chosen directory there again.
 */
package evvovo.gui.panel;

import evvovo.JXConfiguration;
import evvovo.gui.icon.JXIconDepository;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.FileUtility;
import evvovo.util.PatternUtility;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.w3c.dom.Element;

public class JXFilePathValuePanel extends JXAbstractValuePanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * These are the values of the element's "type" attribute that select the chooser mode; any
	 * other value allows both files and directories.
	 */
	public static final String FILE_STR = "file";
	public static final String DIRECTORY_STR = "directory";

	private JLabel label;
	private JTextField textField;
	private JButton alterButton;
	private JButton clearButton;

	/**
	 * Holds the full, untruncated path; this field, not the text field, is what gets saved.
	 */
	private String currentPath;

	/**
	 * The most trailing characters of a path that are shown; a longer path gets a "..." prefix.
	 */
	private static final int limitOfInputStringLength = 40;

	/**
	 * Creates a new instance of JXFilePathValuePanel
	 */
	public JXFilePathValuePanel(Element element)
	{
		this(element, NORMAL_SIZE);
	}

	/**
	 * Creates a new instance of JXFilePathValuePanel
	 */
	public JXFilePathValuePanel(Element element, int size)
	{
		this.element = element;
		this.size = size;

		createGUI();
	}

	private void createGUI()
	{
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

		String labelStr = element.getAttribute("label");
		initialSelectedValue = element.getAttribute("selected");

		label = new JLabel(labelStr + ":  ");
		String toolTipTextStr = element.getAttribute("tooltip-text");
		if (toolTipTextStr != null && !toolTipTextStr.equals(""))
		{
			label.setToolTipText(toolTipTextStr);
		}

		// The field is never editable, so the path changes only through the two buttons. setValue
		// then replaces its text with the possibly shortened form.
		textField = new JTextField(initialSelectedValue);
		textField.setEditable(false);
		setValue(initialSelectedValue);
		alterButton = new JButton(propertyDepository.getString("label", "change_file_path"));
		clearButton = new JButton(propertyDepository.getString("label", "clear_file_path"));

		Component vSpacer_1 = Box.createVerticalStrut(10);
		Component vSpacer_2 = Box.createVerticalStrut(15);
		Component hSpacer_1 = Box.createHorizontalStrut(10);
		Component hSpacer_2 = Box.createHorizontalStrut(10);

		boolean visible = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("visible")).matches();
		if (visible)
		{
			GridBagLayout gb = new GridBagLayout();
			this.setLayout(gb);
			GridBagConstraints c = new GridBagConstraints();
			// c is reused, so gridwidth and gridheight carry over from one component to the next;
			// each placement below changes only the fields it sets.
			c.insets = new Insets(0, 20, 1, 0);

			// Grid plan: row 0 holds the top spacer; row 1 the label and the text field spanning
			// columns 1 to 3; row 2 a spacer over columns 0 and 1, then the change and clear
			// buttons; row 3 the bottom spacer. Column 4 holds a right-hand spacer.
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 0;
			c.weighty = 0;
			gb.setConstraints(vSpacer_1, c);
			this.add(vSpacer_1);

			c.gridx = 0;
			c.gridy = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 0;
			c.weighty = 0;
			gb.setConstraints(label, c);
			// The label gets constraints but is added only when this panel is not a complex child.
			if (size != COMPLEX_CHILD_SIZE)
			{
				this.add(label);
			}

			c.gridx = 1;
			c.gridy = 1;
			c.gridwidth = 3;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 90;
			gb.setConstraints(textField, c);
			this.add(textField);

			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 100;
			gb.setConstraints(hSpacer_1, c);
			this.add(hSpacer_1);

			c.gridx = 2;
			c.gridy = 2;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 0;
			gb.setConstraints(alterButton, c);
			this.add(alterButton);

			c.gridx = 3;
			c.gridy = 2;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 0;
			gb.setConstraints(clearButton, c);
			this.add(clearButton);

			c.gridx = 4;
			c.gridy = 0;
			c.gridheight = 4;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 10;
			gb.setConstraints(hSpacer_2, c);
			this.add(hSpacer_2);

			c.gridx = 0;
			c.gridy = 3;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 0;
			c.weighty = 0;
			gb.setConstraints(vSpacer_2, c);
			this.add(vSpacer_2);
		}
		else
		{
			// When hidden, the components are still created but none is added.
			this.setVisible(visible);
		}

		// This is applied whether or not the panel is visible; the tooltips explain why the
		// controls are locked.
		boolean editable = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches();
		alterButton.setEnabled(editable);
		clearButton.setEnabled(editable);
		if (!editable)
		{
			alterButton.setToolTipText(propertyDepository.getString("label", "can_not_change"));
			clearButton.setToolTipText(propertyDepository.getString("label", "can_not_change"));
			textField.setToolTipText(propertyDepository.getString("label", "can_not_change"));
		}

		// Each button gets its own listener instance, and actionPerformed branches on the event
		// source.
		alterButton.addActionListener(new JXFilePathButtonActionListener());
		clearButton.addActionListener(new JXFilePathButtonActionListener());
	}


	public void updateNodeStatus()
	{
		if (element != null)
		{
			element.setAttribute("selected", currentPath);
		}
	}


	public void setEditable(boolean editable)
	{
		// Only the change button is switched, and only when the element's "editable" attribute
		// allows it; the clear button keeps the state set in createGUI.
		if (!PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches())
		{
			alterButton.setEnabled(editable);
		}
	}

	private void setValue(String value)
	{
		currentPath = value;

		String stringToShow;
		// Example: a 50-character path shows as "..." plus its last 40 characters, 43 characters
		// in all, while currentPath keeps all 50.
		if (value.length() > limitOfInputStringLength)
		{
			stringToShow = "..." + value.substring(value.length() - limitOfInputStringLength);
		}
		else
		{
			stringToShow = value;
		}

		textField.setText(stringToShow);
	}

	class JXFilePathButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			Object obj = ae.getSource();

			if (obj == alterButton)
			{
				try
				{
					String title = element.getAttribute("label");
					String type = element.getAttribute("type");
					JXConfiguration configuration = JXConfiguration.getInstance();

					JFileChooser fc = new JFileChooser();
					fc.setDialogTitle(title);
					// The selection mode follows the element's "type" attribute.
					if (type.equals(DIRECTORY_STR))
					{
						fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					}
					else if (type.equals(FILE_STR))
					{
						fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					}
					else
					{
						fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					}
					fc.setCurrentDirectory(new File(configuration.getFileChooserLoadDirectory()));

					// Cancelling or closing the dialog returns something other than
					// APPROVE_OPTION, and nothing changes.
					if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
					{
						// getCanonicalPath can throw IOException, which goes to the catch below.
						String selectedValue = fc.getSelectedFile().getCanonicalPath();

						// The directory is stored before setValue, so if saving throws, setValue
						// is skipped and the previous path stays.
						configuration.setFileChooserLoadDirectory(FileUtility.getDirectoryPath(selectedValue));
						configuration.saveConfiguration();

						setValue(selectedValue);
					}
				}
				catch (Exception e)
				{
					// On any exception in this branch a warning is shown and currentPath keeps its
					// previous value.
					JOptionPane.showMessageDialog
					(
						null,
						JXPropertyDepository.getInstance().getString("label", "file_path_selection_failed"),
						"",
						JOptionPane.WARNING_MESSAGE,
						JXIconDepository.getInstance().getIcon("48px", "")
					);

					e.printStackTrace();
				}
			}
			else if (obj == clearButton)
			{
				// Clearing stores an empty string, which updateNodeStatus later writes as
				// "selected".
				setValue("");
			}
		}
	}
}
