package evvovo.gui.panel;

import evvovo.properties.JXPropertyDepository;
import evvovo.util.PatternUtility;
import evvovo.util.UnitUtility;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 * A wrapper around SpinnerNumberModel and DefaultComboBoxModel.
 */
public class JXNumberValuePanel extends JXAbstractValuePanel {

	/**
	 * Constant for serializable classes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A boolean that indicates whether the number value is an integer or not. 
	 */
	private boolean isInteger = false;
		
	/**
	 * Maximum number value.
	 */
	private double maxValue = 0.0;

	/**
	 * Minimum number value.
	 */
	private double minValue = 0.0;
	
	/**
	 * Step value.
	 */
	private double stepValue = 1.0;
	
	/**
	 * Step limit.
	 */
	private static final int stepLimit = 256;

	/**
	 * Default number value.
	 */
	private double defaultValue = 0.0;

	/**
	 * The variable for specifying default selected unit string.
	 */
	protected String initialSelectedUnit = "";

	/**
	 * The variable for storing the previously set value. 
	 */
	private double previousValue;
	
	/**
	 * The variable for storing whether the value can be changed dynamically or not.
	 */
	private boolean alterable = false;

	/**
	 * The DefaultComboBoxModel which is used only to contain values.
	 */
	private DefaultComboBoxModel comboBoxModel;
	
	/**
	 * The JComboBox component.
	 */
	private JComboBox comboBox;

	/**
	 * The main component (it can be either a spinner or a combo box).
	 */
	private JComponent component;

	/**
	 * The unit component (it can be either a static label or a combo box).
	 */
	private JComponent unitComponent;

	/**
	 * The label component for JLabel description.
	 */
	private JLabel label;
	
	/**
	 * The static unit label component.
	 */
	private JLabel unitLabel;

	/**
	 * The non-editable unit combo box component.
	 */
	private JComboBox unitComboBox;

	/**
	 * The JSpinner component.
	 */
	private JSpinner spinner;

	/**
	 * The SpinnerNumberModel that accepts increment and decrement operations.
	 */
	private SpinnerNumberModel spinnerModel;

	/**
	 * The public constructor that accepts a target Element which
	 * contains settings.
	 * 
	 * @param element a target Element which contains settings.
	 */
	public JXNumberValuePanel(Element element) {
		// Size 0 selects the standard entries of the LABEL_SIZE, INT_INPUT_SIZE and UNIT_SIZE
		// arrays.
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
	public JXNumberValuePanel(Element element, int size) {
		// Both fields must be set before createGUI, which reads the element's attributes and uses
		// size as an index into the size arrays, so size has to be a valid index there.
		this.element = element;
		this.size = size;
		
		createGUI();
	}

	/**
	 * A creator method which constructs a number value panel based on the given information.
	 */
	private void createGUI() {
		// setting preset properties
		JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();

		// get selection and content information and set them, to the components
		initialSelectedValue = element.getAttribute("selected");
		String labelStr = element.getAttribute("label");
		String unitStr = element.getAttribute("unit");
		String typeStr = element.getAttribute("type");
		initialSelectedUnit = element.getAttribute("selected-unit");
		
		// try to get min, max, step and selected numerals
		Number stepSizeObj = null;
		// A missing attribute reads as an empty string in DOM, which parseDouble rejects. Each
		// value is parsed separately, so one bad attribute leaves only that field at its initial
		// value (min 0.0, max 0.0, step 1.0, default 0.0).
		try {
			minValue = Double.parseDouble(element.getAttribute("min"));
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		try {
			maxValue = Double.parseDouble(element.getAttribute("max"));
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		try {
			// A missing type attribute reads as "", so anything other than "spinner" builds the
			// combo box.
			if (typeStr.equals("spinner")) {
				// it is either a spinner so get step value from its unit
				stepSizeObj = UnitUtility.getStepValue(unitStr, initialSelectedUnit);
				stepValue = stepSizeObj.doubleValue();
			} else {
				// try read the step size
				stepValue = Double.parseDouble(element.getAttribute("step"));
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		try {
			defaultValue = Double.parseDouble(element.getAttribute("selected"));
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

		// check the format and determine that it is an integer or not
		try {
			// by default, this is not an integer
			isInteger = false;

			// try to cast values into integer
			Integer.parseInt(element.getAttribute("min"));
			// Integer mode needs min, max and selected to all be whole-number text: "0", "10" and
			// "5" qualify, while "0.0" or "2.5" keeps the panel in floating point mode.
			Integer.parseInt(element.getAttribute("max"));
			Integer.parseInt(element.getAttribute("selected"));
			
			// set a flag for being an Integer
			if (typeStr.equals("spinner")) {
				// For a spinner the step attribute is ignored; integer mode follows whether the
				// unit's step is an Integer.
				isInteger = (stepSizeObj instanceof Integer);
			} else {
				Integer.parseInt(element.getAttribute("step"));
			    isInteger = true;
			}
		} catch (NumberFormatException nfe) {
			// do nothing, before noting a NumberFormatException, isInteger has been already set as false
		}
		
		// to avoid inappropriate initialization, maxValues and values
		// should be larger than its minimum value
		if (maxValue < minValue) maxValue = minValue;
		// The order matters: raising max first means clamping the default to max can't drop it
		// below min. With min 5, max 3 and default 0, max becomes 5 and the default 5.
		if (defaultValue < minValue) defaultValue = minValue;
		if (defaultValue > maxValue) defaultValue = maxValue;

		// create label
		label = new JLabel(labelStr);
		label.setPreferredSize(LABEL_SIZE[size]);

		// get tooltip text and set it
		String toolTipTextStr = element.getAttribute("tooltip-text");
		if (toolTipTextStr != null && !toolTipTextStr.equals("")) {
			label.setToolTipText(toolTipTextStr);
		}

		// The last accepted value, which rejected input is reverted to.
		previousValue = defaultValue;
		
		if (typeStr.equals("spinner")) {
			// After the clamping above, the default lies within [min, max], which
			// SpinnerNumberModel requires.
			try {
				// make spinner model
				if (isInteger) {
					// if values are integer, consider min/max values as integers
					spinnerModel = new SpinnerNumberModel((int)defaultValue, (int)minValue, (int)maxValue, (int)stepValue);
				} else {
					// if values are not integer, consider min/max values as floating point numbers
					spinnerModel = new SpinnerNumberModel(defaultValue, minValue, maxValue, stepValue);
				}

				// see whether the value is capsuled by a spinner model
				// which might throw IllegalArgumentException if its with default argument
				spinner = new JSpinner(spinnerModel);
				
				// set a number-only focus listener
				((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().addFocusListener(new JXNumberFocusListener());
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			} finally {
				// Whatever fails above, a spinner always exists from here on, falling back to an
				// unbounded default JSpinner. The change listener is added only after the model
				// holds the default, so building the panel writes nothing to the element.
				if (spinner == null) {
					spinner = new JSpinner();
				}
				// add a listener as the spinner has been created
				spinner.addChangeListener(new JXNumberSpinnerChangeListener());
				// set the preferred size
				spinner.setPreferredSize(INT_INPUT_SIZE[size]);
				component = spinner;
			}
		} else {
			// make comboBox model
			comboBoxModel = new DefaultComboBoxModel();

			// add elements into comboBoxModel based on given parameters
			if (isInteger) {
				// if the values are integer, lets assume that it is Integer
				int endValue = ((int)stepValue)*stepLimit;
				// The list holds at most stepLimit (256) entries: min 0, step 2 and max 10000 give
				// 0, 2, ..., 510. A step of 0 or less makes endValue non-positive, so the list
				// stays empty instead of looping forever.
				for (int i = (int)minValue;
						 i <= (int)maxValue && i - (int)minValue < endValue;
						 i += (int)stepValue) {
					comboBoxModel.addElement(i + "");
				}
			} else {
				// A non-finite min or step ("NaN", "Infinity") parses as a double but makes new
				// BigDecimal throw, leaving the list empty.
				try {
					// if the values are not integer, lets assume that it is floating point number
					// if I used a for loop like the one above,(int) case,
					// the accumulation of floating point num
					// might make some problem.
					// So let's use BigDecimal here
					BigDecimal labelBDValue = new BigDecimal(minValue + "");
					BigDecimal stepBDValue = new BigDecimal(stepValue + "");
					double endValue = stepValue * stepLimit;
					
					
					for (double d = 0.0;
							 labelBDValue.doubleValue() <= maxValue && d < endValue; 
							 labelBDValue = labelBDValue.add(stepBDValue), d += stepValue) {
						// Entries use Double.toString, so whole numbers appear as "1.0".
						comboBoxModel.addElement(labelBDValue.doubleValue() + "");
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}

			// create the combo box component
			comboBox = new JComboBox(comboBoxModel);

			// consider the floating point / integer difference
			if (isInteger) {
				// The selected text has to match the list's format: "5" in integer mode, "5.0"
				// otherwise. The item listener is not registered yet, so this initial selection is
				// neither validated nor written back.
				comboBox.setSelectedItem((int)defaultValue+"");			
			} else {
				comboBox.setSelectedItem(defaultValue+"");			
			}
			// set alignment at the text box.
			((JTextField)comboBox.getEditor().getEditorComponent()).setHorizontalAlignment(SwingConstants.RIGHT);

			// set a number-only focus listener
			((JTextField)comboBox.getEditor().getEditorComponent()).addFocusListener(new JXNumberFocusListener());
			
			// Typed values are allowed; the item and focus listeners check them rather than the
			// list restricting them.
			comboBox.setEditable(true);
			component = comboBox;

			// set listeners
			comboBox.addItemListener(new JXNumberComboBoxItemListener());

			// set the preferred size
			comboBox.setPreferredSize(INT_INPUT_SIZE[size]);
		}

		// set the unit label 
		String[] unitStrArray = unitStr.split("\\s*,\\s*");
		if (unitStrArray.length != 1) {
			// if it has more than one arguments, it should be a comboBox
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			for (int i = 0; i < unitStrArray.length; i++) {
				model.addElement(unitStrArray[i]);
			}
			// set the first element as default
			model.setSelectedItem(unitStrArray[0]);
			// and if there's some initialSelectedUnits, select it
			for (int i = 0; i < unitStrArray.length; i++) {
				// An initial unit not in the list leaves the first one selected.
				if (unitStrArray[i].equals(initialSelectedUnit)) {
					model.setSelectedItem(unitStrArray[i]);
				}
			}			
			
			// The listener is added after the initial unit is selected, so that selection does not
			// fire it.
			unitComboBox = new JComboBox(model);
			
			// set action listener
			unitComboBox.addItemListener(new JXUnitComboBoxItemListener());
			// set the preferred size
			unitComboBox.setPreferredSize(UNIT_SIZE[size]);
			unitComponent = unitComboBox;
		} else {
			// else, it is simply a JLabel
			unitLabel = new JLabel(unitStr.trim());
			// set the preferred size
			unitLabel.setPreferredSize(UNIT_SIZE[size]);
			unitComponent = unitLabel;
		}

		// add the label component to the panel
		boolean visible = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("visible")).matches();
		if (visible) {
			GridBagLayout gb = new GridBagLayout();
			setLayout(gb);
			
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0, 20, 0, 0);

			// One constraints object is reused for every cell, each setting the fields it relies
			// on; the insets give every cell a 20-pixel left gap.
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 50.0;
			c.weighty = 0.0;
			gb.setConstraints(label, c);
			// Size 1 lays out without the description label, though it is still created.
			if (size != COMPLEX_CHILD_SIZE) add(label);

			c.gridx = 1;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 25.0;
			c.weighty = 0.0;
			gb.setConstraints(component, c);
			add(component);

			c.gridx = 2;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 15.0;
			c.weighty = 0.0;
			gb.setConstraints(unitComponent, c);
			add(unitComponent);
					
			// Size 2 drops the trailing 10-pixel spacer.
			if (size != APPENDLIST_CHILD_SIZE) {
				Component spacer = Box.createHorizontalStrut(10);
				c.gridx = 3;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.weightx = 10.0;
				c.weighty = 0.0;
				gb.setConstraints(spacer, c);
				add(spacer);
			}
		} else {
			setVisible(visible);
		}
	
		// put editable attribute
		boolean editable = !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches();
		component.setEnabled(editable);

		if (unitComboBox != null) unitComboBox.setEnabled(editable);
		
		if (!editable) {
			// The same lock also keeps setEditable and the listeners from changing or writing
			// anything.
			component.setToolTipText(propertyDepository.getString("label", "can_not_change"));
			if (unitComboBox != null) unitComboBox.setToolTipText(propertyDepository.getString("label", "can_not_change"));
		}			
	}

	/**
	 * Sets the boolean value that indicates its content is changeable or not.
	 * 
	 * @param alterable a boolean value.
	 */
	public void setAlterable(boolean alterable) {
		// An editable attribute matching no/false locks the panel: the argument is then ignored
		// and alterable stays false.
		this.alterable = PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches() ? false : alterable;
	}
	
	/**
	 * Stores the current selected values of numbers and units to Element.
	 */
	@Override
	public void updateNodeStatus() {
		String currentValue = "", currentUnit = "";
		
		// get the current value
		if (component == spinner) {
			// If neither branch matches, the empty-string defaults are stored.
			currentValue = spinner.getValue().toString();
		} else if (component == comboBox) {
			// With an editable combo box, this is whatever text was last accepted as the
			// selection.
			currentValue = (String)comboBox.getSelectedItem();
		}

		// get the current unit
		if (unitComponent == unitLabel) {
			currentUnit = unitLabel.getText();
		} else if (unitComponent == unitComboBox) {
			currentUnit = (String)unitComboBox.getSelectedItem();
		}

		if (element != null) {
			// updates the selected attribute
			element.setAttribute("selected", currentValue);
			// updates the selected-unit attribute
			element.setAttribute("selected-unit", currentUnit);
		}
	}

	/**
	 * Storing the definition of parent method and also
	 * sets the back value of unit to Element.
	 */
	@Override
	public void setBackNodeStatus() {
		// Restores selected-unit to the value read at construction, in addition to what the
		// superclass restores.
		super.setBackNodeStatus();
		
		if (element != null) {
			element.setAttribute("selected-unit", initialSelectedUnit);
		}		
	}
	
	/**
	 * Sets the editable status of the value and unit components.
	 * 
	 * @param editable a boolean value that defines its editable or not.
	 */
	@Override
	public void setEditable(boolean editable) {
		// look at the editable attributes and decide which is the case
		if (!PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches()) {
			// if the stats is not fixed, set the value
			component.setEnabled(editable);
			if (unitComboBox != null) unitComboBox.setEnabled(editable);
		}
	}

	/**
	 * Checks and fixes the number value of spinner if the given value is in correct format.
	 * 
	 * @param value a given value which must be checked.
	 */
	public void checkAndFixSpinnerValue(String value) {
		// check whether it is a proper value or not
		if (isInteger) {
			// check and fix integer value of spinner
			try {
				// Integer mode accepts only whole-number text: "5.0" or "5x" falls to the catch
				// and reverts. Reverting also rewrites the editor text, because setValue with an
				// unchanged value fires nothing and would leave the rejected text showing.
				int newValue = Integer.parseInt(value);

				// if it is out of range, it is not applied
				if (newValue < minValue || newValue > maxValue) {
					// set the value back to the previous one
					spinner.setValue(new Integer((int)previousValue));
					((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setText(((int)previousValue)+"");					
				} else {
					spinner.setValue(new Integer(newValue));
					// previousValue moves only on accepted input, so a later rejection reverts to
					// this value.
					previousValue = newValue;

					// update the XML DOM Document if it is alterable
					if (alterable && !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches()) {
						// do not fix the editor value coz if the value is 100000000,
						// it becomes 1.0E8
						element.setAttribute("selected", value);
					}
				}
			} catch (NumberFormatException nfe) {
				// set the value back to the previous one
				spinner.setValue(new Integer((int)previousValue));
				((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setText(((int)previousValue)+"");					
			}
		} else {
			// check and fix double value of spinner
			try {
				// Same rules as the integer branch, for any text parseDouble accepts, such as
				// "1e3".
				double newValue = Double.parseDouble(value);

				// if it is out of range, it is not applied
				if (newValue < minValue || newValue> maxValue) {
					// set the value back to the previous one
					spinner.setValue(new Double(previousValue));
					((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setText(previousValue+"");
				} else {
					spinner.setValue(new Double(newValue));
					previousValue = newValue;

					// update the XML DOM Document if it is alterable
					if (alterable && !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches()) {
						// do not fix the editor value coz if the value is 100000000,
						// it becomes 1.0E8
						element.setAttribute("selected", value);
					}
				}
			} catch (NumberFormatException nfe) {
				// set the value back to the previous one
				spinner.setValue(new Double(previousValue));
				((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setText(previousValue+"");					
			}
		}
	}

	/**
	 * Checks and fixes the number value of combo box if the given value is in correct format.
	 * 
	 * @param value a given value which must be checked.
	 */
	public void checkAndFixComboBoxValue(String value) {
		// check whether it is a proper value or not
		if (isInteger) {
			// if the combo box is represented as integer
			try {
				// try to see whether the label is indeed an integer
				int newValue = Integer.parseInt(value);

				// The range check compares against min and max as doubles.
				if (newValue < minValue || newValue > maxValue) {
					// set the value back to the previous one coz it is out of the range
					comboBoxModel.setSelectedItem(((int)previousValue)+"");
					((JTextField)comboBox.getEditor().getEditorComponent()).
							setText(((int)previousValue)+"");
				} else {
					// Re-selecting newValue+"" normalizes the text to the list's format, e.g. "05"
					// becomes "5". Selecting fires the item listener again, which re-runs this
					// method with the normalized text; selecting an equal item fires nothing, so
					// it stops there.
					comboBoxModel.setSelectedItem(newValue+"");
					previousValue = newValue;

					// update the XML DOM Document if it is alterable
					if (alterable && !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches()) {
						// do not fix the editor value coz if the value is 100000000,
						// it becomes 1.0E8
						element.setAttribute("selected", value);
					}
				}
			} catch (NumberFormatException nfe) {
				// set the value back to the previous one coz it is not a numerical value
				comboBoxModel.setSelectedItem(((int)previousValue)+"");
				((JTextField)comboBox.getEditor().getEditorComponent()).
									setText(((int)previousValue)+"");
			}
		} else {
			// if the combo box is represented as float
			try {
				// try to see whether the label is indeed a float
				double newValue = Double.parseDouble(value);

				if (newValue < minValue|| newValue > maxValue) {
					// set the value back to the previous one coz it is out of the range
					comboBoxModel.setSelectedItem(previousValue+"");
					((JTextField)comboBox.getEditor().getEditorComponent()).
									setText(previousValue+"");
				} else {
					// In floating point mode "1" becomes "1.0", matching the list entries.
					comboBoxModel.setSelectedItem(newValue+"");
					previousValue = newValue;
					
					// update the XML DOM Document if it is alterable
					if (alterable && !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches()) {
						// do not fix the editor value coz if the value is 100000000,
						// it becomes 1.0E8
						element.setAttribute("selected", value);
					}
				}
			} catch (NumberFormatException nfe) {
				// set the value back to the previous one coz it is not a numerical value
				comboBoxModel.setSelectedItem(previousValue+"");
				((JTextField)comboBox.getEditor().getEditorComponent()).
									setText(previousValue+"");
			}
		}
	}

	// listeners
	/**
	 * The JXUnitComboBoxItemListener class which listens unit selections and update
	 * the existing spinner model.
	 */
	class JXUnitComboBoxItemListener implements ItemListener {

		/**
		 * An ItemListener method which notifies when an item state has been changed
		 * and update the spinner model instantly.
		 * 
		 * @param ie an ItemEvent which must be processed.
		 */
		public void itemStateChanged(final ItemEvent ie) {
			// if this element is not fixed
			if (!PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches()) {
				// get the changes of selected item from ComboBox and apply the changes to the
				// value object
				String selectedUnit = (String)unitComboBox.getSelectedItem();
				
				// Only a spinner takes its step from the unit; a combo box keeps its list.
				if (spinner != null) {
					// get the step size number from the selected unit
					Number stepSizeObj = UnitUtility.getStepValue(selectedUnit);				
					// A unit change can switch between integer and floating point mode, so the model
					// is rebuilt rather than only its step changed.
					stepValue = stepSizeObj.doubleValue();
					isInteger = (stepSizeObj instanceof Integer);
					
					Number currentValue = (Number)spinner.getValue();
					// apply changes to the step value affecting its model
					if (isInteger) {
						// intValue truncates the current value: 2.7 becomes 2 when a unit with an
						// Integer step is chosen.
						spinnerModel = new SpinnerNumberModel(currentValue.intValue(),
																									(int)minValue, (int)maxValue, (int)stepValue);
					} else {
						spinnerModel = new SpinnerNumberModel(currentValue.doubleValue(),
																									minValue, maxValue, stepValue);
					}
					spinner.setModel(spinnerModel);				
				}

				// apply changes to the selected-unit attribute
				if (alterable) {
					// Without alterable, selected-unit is written only by updateNodeStatus.
					element.setAttribute("selected-unit", selectedUnit);
				}
			}
		}
	}

	/**
	 * The JXNumberComboBoxItemListener class which listens item selections and update
	 * the existing component value.
	 */
	class JXNumberComboBoxItemListener implements ItemListener {
		
		/**
		 * An ItemListener method which notifies when an item state has been changed
		 * and update the number checker model instantly.
		 * 
		 * @param ie an ItemEvent which must be processed.
		 */
		public void itemStateChanged(final ItemEvent ie) {
			// Since the combo box is editable, the selected item may be typed text, so it is
			// validated here.
			checkAndFixComboBoxValue((String)comboBox.getSelectedItem());
		}

	}

	/**
	 * The JXNumberSpinnerChangeListener class which listens changes of spinner value and update
	 * the existing component value.
	 */
	class JXNumberSpinnerChangeListener implements ChangeListener {

		/**
		 * A ChangeEvent method which notifies number change events.
		 * 
		 * @param ce a ChangeEvent which has been fired
		 */
		public void stateChanged(ChangeEvent ce) {
			if (alterable && !PatternUtility.PATTERN_NO_OR_FALSE.matcher(element.getAttribute("editable")).matches()) {
				// Writes the value's toString, so a Double of 100000000 is stored as "1.0E8",
				// unlike the raw text kept by checkAndFixSpinnerValue.
				element.setAttribute("selected", spinner.getValue().toString());
			}
		}

	}

	/**
	 * A FocusListener class which receives events when its component gains and loses focus.
	 */
	private class JXNumberFocusListener implements FocusListener {

		public JXNumberFocusListener() {
			// do nothing for now
		}

		/**
		 * A FocusListener method which is invoked when its component got focus.
		 * It is not really useful for now.
		 * 
		 * @param fe a FocusEvent.
		 */
		public void focusGained(FocusEvent fe) {
			// do nothing for now
		}

		/**
		 * A FocusListener method which is invoked when its component lost focus.
		 * The usage of this class is to check whether the given entry is number or not.
		 * 
		 * @param fe a FocusEvent.
		 */
		public void focusLost(FocusEvent fe) {
			String valueOfEditorStr = "";
			
			// Re-checks only when the editor text differs from the committed value, e.g.
			// uncommitted or rejected text; a Double value shown as "5.0" against typed "5" also
			// differs and re-runs the check.
			if (component == spinner) {
				valueOfEditorStr = ((JSpinner.DefaultEditor)spinner.getEditor())
															.getTextField().getText();
				// there might be some odd ways which cannot be solved with sole method
				// like the first bigger number input, and zero quick-input.
				// so to make sure, as FocusListener is involved,
				// do the same job here too.
				if (valueOfEditorStr == null ||
										!valueOfEditorStr.equals(spinner.getValue().toString())) {
					checkAndFixSpinnerValue(valueOfEditorStr);
				}
			} else if (component == comboBox) {
				valueOfEditorStr = ((JTextField)comboBox.getEditor().getEditorComponent()).
																										getText();
				// see the comment above at part of JSpinner input
				if (valueOfEditorStr == null ||
															!valueOfEditorStr.equals(comboBox.getSelectedItem())) {
					checkAndFixComboBoxValue(valueOfEditorStr);
				}
			}
		}
		
	}
		
}
