/*
 * Offers a choice among the "label" attributes of the element's "item" children in a combo box,
 * preselecting the one named by the element's "selected" attribute. updateNodeStatus writes the
 * current choice back to that attribute, so the DOM changes only when it is called.
 */
package evvovo.gui.panel;

import evvovo.properties.JXPropertyDepository;
import evvovo.util.PatternUtility;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JXListValuePanel extends JXAbstractValuePanel
{
	private static final long serialVersionUID = 1L;

	private JLabel label;
	private JComboBox comboBox;

	/**
	 * Creates a new instance of JXListValuePanel
	 */
	public JXListValuePanel(Element element)
	{
		this(element, NORMAL_SIZE);
	}

	/**
	 * Creates a new instance of JXListValuePanel
	 */
	public JXListValuePanel(Element element, int size)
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

		label = new JLabel(labelStr);
		label.setPreferredSize(LABEL_SIZE[size]);
		String toolTipTextStr = element.getAttribute("tooltip-text");
		if (toolTipTextStr != null && !toolTipTextStr.equals(""))
		{
			label.setToolTipText(toolTipTextStr);
		}

		// Items are added in document order, skipping text nodes and children with other names.
		// DefaultComboBoxModel selects the first item added, which makes it the fallback
		// selection.
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("item"))
			{
				model.addElement(((Element) node).getAttribute("label"));
			}
		}
		comboBox = new JComboBox(model);
		comboBox.setPreferredSize(COMBOBOX_SIZE[size]);
		// A non-editable JComboBox ignores a value that is not in its list. For example, items "A"
		// and "B" with selected "C" leave "A" selected, and updateNodeStatus then writes "A".
		comboBox.setSelectedItem(initialSelectedValue);

		Component spacer = Box.createHorizontalStrut(10);

		boolean visible = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("visible")).matches();
		if (visible)
		{
			GridBagLayout gb = new GridBagLayout();
			setLayout(gb);
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0, 20, 0, 0);

			// The label, combo box and spacer take extra width in a 50:40:10 ratio; the label is
			// placed only when this panel is not a complex child.
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 50;
			c.weighty = 0;
			gb.setConstraints(label, c);
			if (size != COMPLEX_CHILD_SIZE)
			{
				add(label);
			}

			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 40;
			gb.setConstraints(comboBox, c);
			add(comboBox);

			c.gridx = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 10;
			gb.setConstraints(spacer, c);
			add(spacer);
		}
		else
		{
			this.setVisible(visible);
		}

		// The combo box is disabled whether or not the panel is visible, with a tooltip explaining
		// why.
		boolean editable = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches();
		comboBox.setEnabled(editable);
		if (!editable)
		{
			comboBox.setToolTipText(propertyDepository.getString("label", "can_not_change"));
		}
	}


	public void updateNodeStatus()
	{
		if (element != null)
		{
			// The cast holds because the model contains only the strings read from the item
			// labels.
			element.setAttribute("selected", (String) comboBox.getSelectedItem());
		}
	}


	public void setEditable(boolean editable)
	{
		// The request is ignored when the element's own "editable" attribute matches the pattern,
		// so the combo box stays disabled as createGUI left it.
		if (!PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches())
		{
			comboBox.setEnabled(editable);
		}
	}

}
