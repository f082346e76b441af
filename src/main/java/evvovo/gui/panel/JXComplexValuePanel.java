/*
 * Builds a panel for choosing one of several alternative values. Each alternative comes from a
 * child element of the given DOM element and is shown as its own value panel next to a radio
 * button. The radio buttons, child panels and child labels are kept in three parallel lists, and
 * index i in each refers to the same alternative; the listener and the save and restore methods
 * all rely on that. Only the panel of the selected alternative is made editable. updateNodeStatus
 * writes the chosen label to the element's "selected" attribute and has every child save itself,
 * while setBackNodeStatus writes back the original choice and has every child restore itself.
 */
package evvovo.gui.panel;

import evvovo.properties.JXPropertyDepository;
import evvovo.util.PatternUtility;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JXComplexValuePanel extends JXAbstractValuePanel
{
	private static final long serialVersionUID = 1L;

	private ButtonGroup buttonGroup;
	private JLabel label;
	/**
	 * radioButtonList, childPanelList and childPanelLabelList are filled together in one place, so
	 * they always have the same size and the same order.
	 */
	private List radioButtonList;
	private List childPanelList;
	private List childPanelLabelList;

	/**
	 * One listener instance is shared by every radio button; it tells them apart by the event
	 * source.
	 */
	private JXComplexValuePanelActionListener actionListener;

	/**
	 * Creates a new instance of JXComplexValuePanel
	 */
	public JXComplexValuePanel(Element element)
	{
		this(element, NORMAL_SIZE);
	}

	/**
	 * Creates a new instance of JXComplexValuePanel
	 */
	public JXComplexValuePanel(Element element, int size)
	{
		this.element = element;
		this.size = size;
		childPanelList = new ArrayList();
		childPanelLabelList = new ArrayList();
		radioButtonList = new ArrayList();
		actionListener = new JXComplexValuePanelActionListener();

		createGUI();
	}

	private void createGUI()
	{
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

		String labelStr = element.getAttribute("label");
		// Kept so setBackNodeStatus can restore it; it also decides below which alternative starts
		// selected.
		initialSelectedValue = element.getAttribute("selected");

		label = new JLabel(labelStr);
		label.setPreferredSize(LABEL_SIZE[size]);
		String toolTipTextStr = element.getAttribute("tooltip-text");
		if (toolTipTextStr != null && !toolTipTextStr.equals(""))
		{
			label.setToolTipText(toolTipTextStr);
		}

		// Each flag is true unless its attribute matches PatternUtility.PATTERN_NO_OR_FALSE.
		boolean visible = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("visible")).matches();
		boolean editable = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches();
		// When not visible nothing is built or added, so the three lists stay empty and the
		// selection loop at the end finds nothing to select.
		if (visible)
		{
			buttonGroup = new ButtonGroup();

			Component vSpacer = Box.createVerticalStrut(12);

			GridBagLayout gb = new GridBagLayout();
			setLayout(gb);
			GridBagConstraints c = new GridBagConstraints();
			// The same constraints object is reused for every component, because
			// GridBagLayout.setConstraints stores a copy.
			c.insets = new Insets(0, 20, 0, 0);

			// height is the next free grid row. The label and the first alternative share row 0,
			// and each added alternative moves it down one row.
			int height = 0;

			c.gridx = 0;
			c.gridy = height;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 50;
			c.weighty = 0;
			gb.setConstraints(label, c);
			add(label);

			NodeList nodeList = element.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				// Text nodes, such as whitespace between child elements, are skipped. Element
				// children with any other name leave panel null and are ignored.
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					String nodeName = node.getNodeName();
					String childPanelLabelStr = ((Element) node).getAttribute("label");

					JXAbstractValuePanel panel = null;
					if (nodeName.equals("number"))
					{
						panel = new JXNumberValuePanel((Element)node, COMPLEX_CHILD_SIZE);
					}
					else if (nodeName.equals("string"))
					{
						panel = new JXStringValuePanel((Element)node, COMPLEX_CHILD_SIZE);
					}
					else if (nodeName.equals("password"))
					{
						panel = new JXPasswordValuePanel((Element)node, COMPLEX_CHILD_SIZE);
					}
					else if (nodeName.equals("color"))
					{
						panel = new JXColorValuePanel((Element)node, COMPLEX_CHILD_SIZE);
					}
					else if (nodeName.equals("list"))
					{
						panel = new JXListValuePanel((Element)node, COMPLEX_CHILD_SIZE);
					}
					else if (nodeName.equals("border"))
					{
						panel = new JXBorderValuePanel((Element)node, COMPLEX_CHILD_SIZE);
					}

					// Each accepted child takes one row: its radio button in column 1 and its
					// panel in column 2.
					if (panel != null)
					{
						JRadioButton radioButton = new JRadioButton();
						buttonGroup.add(radioButton);
						radioButtonList.add(radioButton);
						radioButton.addActionListener(actionListener);

						c.gridx = 1;
						c.gridy = height;
						c.fill = GridBagConstraints.NONE;
						c.anchor = GridBagConstraints.EAST;
						c.weightx = 0;
						c.weighty = 0;
						gb.setConstraints(radioButton, c);
						add(radioButton);
						// When the element is not editable, the buttons are disabled and carry a
						// tooltip, so the choice can't be changed.
						radioButton.setEnabled(editable);
						if (!editable)
						{
							radioButton.setToolTipText(propertyDepository.getString("label", "can_not_change"));
						}

						c.gridx = 2;
						c.gridy = height++;
						c.fill = GridBagConstraints.HORIZONTAL;
						c.anchor = GridBagConstraints.EAST;
						c.weightx = 50;
						c.weighty = 0;
						gb.setConstraints(panel, c);
						add(panel);
						// Every child starts read-only; at most one is made editable after the
						// loop.
						panel.setEditable(false);

						childPanelList.add(panel);
						childPanelLabelList.add(childPanelLabelStr);
					}
				}
			}

			// A spacer goes in the row after the last alternative. For example, two alternatives
			// use rows 0 and 1, so the spacer lands in row 2.
			c.gridx = 2;
			c.gridy = height++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 50;
			c.weighty = 0;
			gb.setConstraints(vSpacer, c);
			add(vSpacer);
		}

		// The first alternative whose label equals initialSelectedValue is selected, so with
		// duplicate labels the later ones are never chosen initially. setSelected does not fire an
		// ActionEvent, so the listener never runs here and the panel has to be made editable
		// directly. If no label matches, no button is selected and every child stays read-only.
		for (int i=0; i<childPanelLabelList.size(); i++)
		{
			String childPanelLabelStr = (String) childPanelLabelList.get(i);
			if (childPanelLabelStr.equals(initialSelectedValue))
			{
				JRadioButton radioButton = (JRadioButton) radioButtonList.get(i);
				radioButton.setSelected(true);
				JXAbstractValuePanel panel = (JXAbstractValuePanel) childPanelList.get(i);
				panel.setEditable(true);
				break;
			}
		}
	}


	public void updateNodeStatus()
	{
		if (element != null)
		{
			// The ButtonGroup allows at most one selected button. If none is selected, the
			// "selected" attribute keeps its previous value.
			for (int i=0; i<radioButtonList.size(); i++)
			{
				JRadioButton radioButton = (JRadioButton) radioButtonList.get(i);

				if (radioButton.isSelected())
				{
					element.setAttribute("selected", (String) childPanelLabelList.get(i));
					break;
				}
			}

			// Every child saves its own value, whether or not its alternative is the selected one.
			for (Iterator iterator = childPanelList.iterator(); iterator.hasNext(); )
			{
				JXAbstractValuePanel panel = (JXAbstractValuePanel) iterator.next();
				panel.updateNodeStatus();
			}
		}
	}


	public void setBackNodeStatus()
	{
		if (element != null)
		{
			// Restores the attribute to the value read in createGUI; the radio buttons are not
			// reselected here.
			element.setAttribute("selected", initialSelectedValue);

			for (Iterator iterator = childPanelList.iterator(); iterator.hasNext(); )
			{
				JXAbstractValuePanel panel = (JXAbstractValuePanel) iterator.next();
				panel.setBackNodeStatus();
			}
		}
	}


	public void setEditable(boolean editable)
	{
		// Only the radio buttons are switched, and only when the element's own "editable"
		// attribute allows it. Otherwise they stay disabled as createGUI left them. The child
		// panels' editability is not touched.
		if (!PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches())
		{
			for (Iterator iterator = radioButtonList.iterator(); iterator.hasNext(); )
			{
				JRadioButton radioButton = (JRadioButton) iterator.next();
				radioButton.setEnabled(editable);
			}
		}
	}

	class JXComplexValuePanelActionListener implements ActionListener
	{
		/**
		 * A selected source makes its own panel editable and every other panel read-only, pairing
		 * radioButtonList and childPanelList by index. An event whose source is not selected
		 * changes nothing.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			JRadioButton source = (JRadioButton) ae.getSource();

			if (source.isSelected())
			{
				for (int i=0; i<radioButtonList.size(); i++)
				{
					JRadioButton radioButton = (JRadioButton) radioButtonList.get(i);
					JXAbstractValuePanel panel = (JXAbstractValuePanel) childPanelList.get(i);

					if (source == radioButton)
					{
						panel.setEditable(true);
					}
					else
					{
						panel.setEditable(false);
					}
				}
			}
		}
	}
}
