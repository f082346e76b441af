/*
 * Shows one colour setting from a DOM element as a label, a swatch filled with the colour, and a
 * button that opens JXColorChooserFrame to change it. The colour is held as CMYKColorValues.
 * createGUI parses it from the element's 'selected' attribute, each button press replaces it with
 * the dialog's result, and updateNodeStatus writes it back as a string. The 'visible' and
 * 'editable' attributes decide whether the row is laid out and whether the button works.
 */
package evvovo.gui.panel;

import evvovo.CMYKColorValues;
import evvovo.gui.JXColorChooserFrame;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.ColorUtility;
import evvovo.util.PatternUtility;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

import org.w3c.dom.Element;

public class JXColorValuePanel extends JXAbstractValuePanel {
  private static final long serialVersionUID = 1L;
  private JLabel label;
  private JLabel colorSample;
  private JButton button;
  private CMYKColorValues cmykColorValues;

  public JXColorValuePanel(final Element element) {
    this(element, NORMAL_SIZE);
  }

  /**
   * size must be a valid index into LABEL_SIZE and COLOR_SAMPLE_SIZE, and both fields are set
   * before createGUI reads them.
   */
  public JXColorValuePanel(final Element element, final int size) {
    this.element = element;
    this.size = size;
    createGUI();
  }

  private void createGUI() {
    JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
    String labelStr = element.getAttribute("label");
    String toolTipTextStr;
    initialSelectedValue = element.getAttribute("selected");
    // Parsed once here; after this, cmykColorValues rather than the attribute drives the swatch
    // and what updateNodeStatus writes.
    cmykColorValues = ColorUtility.getCMYKColorValues(initialSelectedValue,
                                                      new float[] {0, 0, 0, 1});
    label = new JLabel(labelStr);
    label.setPreferredSize(LABEL_SIZE[size]);
    toolTipTextStr = element.getAttribute("tooltip-text");
    if ((toolTipTextStr != null) && !toolTipTextStr.equals("")) {
      label.setToolTipText(toolTipTextStr);
    }
    // A one-space label made opaque so its background shows the colour, framed by a lowered etched
    // border.
    colorSample = new JLabel(" ");
    colorSample.setOpaque(true);
    colorSample.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    colorSample.setBackground(cmykColorValues.getColor());
    colorSample.setPreferredSize(COLOR_SAMPLE_SIZE[size]);
    button = new JButton(propertyDepository.getString("label", "change_color"));
    Component spacer = Box.createHorizontalStrut(10);
    boolean visible = ! (PatternUtility.PATTERN_NO_OR_FALSE.
                         matcher(element.getAttribute("visible")).matches());
    if (visible) {
      GridBagLayout gb = new GridBagLayout();
      setLayout(gb);
      GridBagConstraints c = new GridBagConstraints();
      // Extra width goes 50:40:0:10 to label, swatch, button and spacer, and the button keeps its
      // preferred size because its fill is NONE.
      c.insets = new Insets(0, 20, 0, 0);
      c.gridx = 0;
      c.gridy = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.weightx = 50;
      c.weighty = 0;
      gb.setConstraints(label, c);
      // In COMPLEX_CHILD_SIZE the label is not added, leaving column 0 empty.
      if (size != COMPLEX_CHILD_SIZE) {
        add(label);
      }
      c.gridx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.weightx = 40;
      gb.setConstraints(colorSample, c);
      add(colorSample);
      c.gridx = 2;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.weightx = 0;
      gb.setConstraints(button, c);
      add(button);
      c.gridx = 3;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.weightx = 10;
      gb.setConstraints(spacer, c);
      add(spacer);
    } else {
      setVisible(visible);
    }
    boolean editable = ! (PatternUtility.PATTERN_NO_OR_FALSE.
                          matcher(element.getAttribute("editable")).matches());
    // With the button disabled the dialog cannot open, so the colour cannot change; swatch and
    // button then both show the can_not_change tooltip.
    button.setEnabled(editable);
    if (! editable) {
      button.setToolTipText(propertyDepository.getString("label", "can_not_change"));
      colorSample.setToolTipText(propertyDepository.getString("label", "can_not_change"));
    }
    button.addActionListener(new JXColorButtonActionListener());
  }

  @Override
  public void updateNodeStatus() {
    if (element != null) {
      // Writes the current values in ColorUtility.getColorString form, not the original attribute
      // text.
      element.setAttribute("selected", ColorUtility.getColorString(cmykColorValues));
    }
  }

  @Override
  public void setEditable(final boolean editable) {
    // An element marked non-editable in its own attribute keeps the button disabled whatever is
    // passed here.
    if (! (PatternUtility.PATTERN_NO_OR_FALSE.
           matcher(element.getAttribute("editable")).matches())) {
      button.setEnabled(editable);
    }
  }

  class JXColorButtonActionListener implements ActionListener {
    public void actionPerformed(final ActionEvent ae) {
      Object source = ae.getSource();
      if (source == button) {
        // The dialog's return value replaces the stored values outright, and the swatch is then
        // repainted from them.
        cmykColorValues = JXColorChooserFrame.showDialog(cmykColorValues);
        colorSample.setBackground(cmykColorValues.getColor());
      }
    }
  }
}
