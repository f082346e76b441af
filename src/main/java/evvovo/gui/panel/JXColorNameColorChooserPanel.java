/*
 * Colour-chooser tab that lists the named colours of ColorUtility.colorNameTable for single
 * selection. Picking a name looks up its CMYK values and sets the resulting colour on the
 * chooser's selection model. setColorName selects a name from outside through the same list, so it
 * triggers the same update.
 */
package evvovo.gui.panel;

import evvovo.CMYKColorValues;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.ColorUtility;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JXColorNameColorChooserPanel extends AbstractColorChooserPanel {
  private static final long serialVersionUID = 1L;
  private JPanel innerPanel;
  private JList list;
  private JScrollPane scrollPane;

  @Override
  protected void buildChooser() {
    // buildChooser may be called repeatedly, so the list and layout are built only once.
    if (innerPanel != null) {
      return;
    }
    list = new JList(ColorUtility.colorNameTable);
    list.setFixedCellWidth(300);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(final ListSelectionEvent lse) {
          // Only the final selection event updates the colour; intermediate adjusting events are
          // skipped.
          if (! lse.getValueIsAdjusting()) {
            updateColorSelectionModelColor();
          }
        }
      });
    scrollPane = new JScrollPane(list);
    innerPanel = new JPanel();
    add(innerPanel);
    GridBagLayout gb = new GridBagLayout();
    innerPanel.setLayout(gb);
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(0, 0, 0, 0);
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 100;
    c.weighty = 100;
    gb.setConstraints(scrollPane, c);
    innerPanel.add(scrollPane);
  }

  @Override
  public String getDisplayName() {
    return JXPropertyDepository.getInstance().
      getString("label", "chooser_color_name_title");
  }

  @Override
  public Icon getLargeDisplayIcon() {
    return null;
  }

	@Override
	public Icon getSmallDisplayIcon() {
		return null;
	}

	@Override
	public void updateChooser() {
	}

  private void updateColorSelectionModelColor() {
    // This also runs after clearSelection, where the empty check makes it do nothing.
    if ((list != null) && (! list.isSelectionEmpty())) {
      CMYKColorValues values =
        ColorUtility.getCMYKColorValues(ColorUtility.colorNameTable[list.getSelectedIndex()],
                                        new float[] {0, 0, 0, 0});
      getColorSelectionModel().setSelectedColor(values.getColor());
    }
  }

  /**
   * Requires buildChooser to have run, because list is created there. A null or unknown name
   * leaves nothing selected and the colour unchanged; a known name is selected and scrolled into
   * view, which fires the list listener.
   */
  public void setColorName(final String colorName) {
    list.clearSelection();
    if (colorName != null) {
      for (int i = 0; i < ColorUtility.colorNameTable.length; i++) {
        if (colorName.equals(ColorUtility.colorNameTable[i])) {
          list.setSelectedIndex(i);
          list.ensureIndexIsVisible(i);
          return;
        }
      }
    }
  }
}
