/*
 * Colour-chooser tab that edits a colour as cyan, magenta, yellow and black percentages, with one
 * row of label, slider and spinner per component. Change listeners keep each row's slider and
 * spinner in step, and both lead to updateColorSelectionModelColor. That method converts the four
 * slider values with ColorUtility.cmyk2rgb and pushes the result into the chooser's selection
 * model. buildChooser must run before anything touches the component arrays. setColorValues writes
 * and getCurrentSelectedValues reads the same sliders as fractions from 0 to 1.
 */
package evvovo.gui.panel;

import evvovo.properties.JXPropertyDepository;
import evvovo.util.ColorUtility;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JXCMYKColorChooserPanel extends AbstractColorChooserPanel {
  private static final long serialVersionUID = 1L;
  private JPanel innerPanel;
  /**
   * Row order is C, M, Y, K, and the array's length sizes every component array and the layout
   * loop.
   */
  private static final String[] colorNameStrings;
  private JLabel[] colorLabels;
  private JSlider[] colorSliders;
  private JSpinner[] colorSpinners;
  private SpinnerNumberModel[] spinnerModels;

  static {
    JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
    colorNameStrings = new String[] {
        propertyDepository.getString("label", "color_name_cyan"),
        propertyDepository.getString("label", "color_name_magenta"),
        propertyDepository.getString("label", "color_name_yellow"),
        propertyDepository.getString("label", "color_name_black")
    };
  }

  @Override
  protected void buildChooser() {
    // buildChooser may be called more than once, so this guard builds the rows only the first
    // time.
    if (innerPanel != null) {
      return;
    }
    // These arrays must exist before the layout loop below reads them.
    prepareColorLabels();
    prepareColorSliders();
    prepareColorSpinners();
    innerPanel = new JPanel();
    add(innerPanel);
    GridBagLayout gb = new GridBagLayout();
    innerPanel.setLayout(gb);
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(0, 0, 0, 0);
    for (int i = 0; i < colorNameStrings.length; i++) {
      c.gridx = 0;
      c.gridy = i;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.weightx = 100;
      c.weighty = 100;
      gb.setConstraints(colorLabels[i], c);
      innerPanel.add(colorLabels[i]);
      c.gridx = 1;
      c.gridy = i;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.weightx = 100;
      c.weighty = 100;
      gb.setConstraints(colorSliders[i], c);
      innerPanel.add(colorSliders[i]);
      c.gridx = 2;
      c.gridy = i;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.weightx = 100;
      c.weighty = 100;
      gb.setConstraints(colorSpinners[i], c);
      innerPanel.add(colorSpinners[i]);
    }
  }

  @Override
  public String getDisplayName() {
    return JXPropertyDepository.getInstance().getString("label", "chooser_cmyk_title");
  }

  @Override
  public Icon getLargeDisplayIcon() {
    return null;
  }

  @Override
  public Icon getSmallDisplayIcon() {
    return null;
  }

  private void prepareColorLabels() {
    colorLabels = new JLabel[colorNameStrings.length];
    for (int i = 0; i < colorLabels.length; i++) {
      colorLabels[i] = new JLabel(colorNameStrings[i]);
    }
  }

  private void prepareColorSliders() {
    colorSliders = new JSlider[colorNameStrings.length];
    for (int i = 0; i < colorSliders.length; i++) {
      // Each slider runs 0–100 and starts at 50, matching the spinner model so the two can mirror
      // each other.
      colorSliders[i] = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
      colorSliders[i].setMajorTickSpacing(50);
      colorSliders[i].setMinorTickSpacing(10);
      colorSliders[i].setPaintTicks(true);
      colorSliders[i].setPaintLabels(true);
      colorSliders[i].setPaintTrack(true);
      colorSliders[i].addChangeListener(new ChangeListener() {
          public void stateChanged(final ChangeEvent ce) {
            JSlider source = (JSlider) ce.getSource();
            // Intermediate drag events are ignored, so the colour updates once the knob is
            // released.
            if (! source.getValueIsAdjusting()) {
              updateColorSelectionModelColor(source);
            }
          }
        });
    }
  }

  private void prepareColorSpinners() {
    colorSpinners = new JSpinner[colorNameStrings.length];
    spinnerModels = new SpinnerNumberModel[colorNameStrings.length];
    for (int i = 0; i < colorSpinners.length; i++) {
      spinnerModels[i] = new SpinnerNumberModel(50, 0, 100, 1);
      colorSpinners[i] = new JSpinner(spinnerModels[i]);
      colorSpinners[i].addChangeListener(new ChangeListener() {
          public void stateChanged(final ChangeEvent ce) {
            updateColorSelectionModelColor(ce.getSource());
          }
        });
    }
  }

  @Override
  public void updateChooser() {
  }

  public float[] getCurrentSelectedValues() {
    // Returns the four slider positions as fractions; a slider at 75 gives 0.75.
    float[] ret = new float[colorSliders.length];
    for (int i = 0; i < colorSliders.length; i++) {
      ret[i] = colorSliders[i].getValue() / 100.0f;
    }
    return ret;
  }

  private void updateColorSelectionModelColor(final Object source) {
    if (source instanceof JSlider) {
      for (int i = 0; i < colorSliders.length; i++) {
        if (source == colorSliders[i]) {
          // Copying the slider value into the spinner fires the spinner's listener, which runs
          // this method again. The nested call sets the slider to its own value, which fires
          // nothing more, so the recursion stops after one level.
          colorSpinners[i].setValue(new Integer(colorSliders[i].getValue()));
          break;
        }
      }
    } else if (source instanceof JSpinner) {
      for (int i = 0; i < colorSpinners.length; i++) {
        if (source == colorSpinners[i]) {
          colorSliders[i].setValue(((Number)colorSpinners[i].getValue()).intValue());
          break;
        }
      }
    }
    // Reads the sliders, which by now hold the value from whichever control changed. The array has
    // four slots, one per row.
    float[] cmykValues = new float[4];
    for (int i = 0; i < colorSliders.length; i++) {
      cmykValues[i] = colorSliders[i].getValue() / 100.0f;
    }
    float[] rgbValues = ColorUtility.cmyk2rgb(cmykValues);
    // The default selection model notifies listeners only when the colour differs from its current
    // one. Setting white first makes the next call notify whenever the computed colour is not
    // white.
    getColorSelectionModel().setSelectedColor(Color.white);
    getColorSelectionModel().setSelectedColor(new Color(rgbValues[0], rgbValues[1],
                                                        rgbValues[2]));
  }

  public void setColorValues(final float[] colorValues) {
    // Expects at most four fractions in C, M, Y, K order, each scaled to a whole percent; 0.25
    // becomes 25. Setting the spinner first already moves the slider through its listener and
    // updates the selection model.
    for (int i = 0; i < colorValues.length; i++) {
      int value = Math.round(colorValues[i] * 100.0f);
      colorSpinners[i].setValue(new Integer(value));
      colorSliders[i].setValue(value);
    }
  }
}
