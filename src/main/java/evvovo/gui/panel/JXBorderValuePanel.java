/*
 * Builds a labelled combo box of border styles from a DOM element. Each child item element becomes
 * an entry with a label and a small preview icon, and the entry whose label equals the element's
 * 'selected' attribute is preselected. The constructor runs createGUI once; it reads the 'label',
 * 'unit', 'tooltip-text', 'visible' and 'editable' attributes and lays out the label, combo box
 * and spacer. The inner label class draws a black icon for normal rows and a white one for the
 * highlighted row, and the inner renderer picks between them. updateNodeStatus writes the chosen
 * entry's label back to 'selected'.
 */
package evvovo.gui.panel;

import evvovo.properties.JXPropertyDepository;
import evvovo.util.PatternUtility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JXBorderValuePanel extends JXAbstractValuePanel {
  private static final long serialVersionUID = 1L;
  private JLabel label;
  private JComboBox comboBox;

  public JXBorderValuePanel(final Element element) {
    this(element, NORMAL_SIZE);
  }

  /**
   * size indexes LABEL_SIZE, COMBOBOX_SIZE and COMBOBOX_ICON_SIZE, so it must be a valid index
   * into each. element and size are stored before createGUI because that method reads both.
   */
  public JXBorderValuePanel(final Element element, final int size) {
    this.element = element;
    this.size = size;
    createGUI();
  }

  private void createGUI() {
    JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
    String labelStr = element.getAttribute("label");
    String toolTipTextStr;
    initialSelectedValue = element.getAttribute("selected");
    // One unit applies to every item's width and is handed to icon drawing. There 'px' and 'pt'
    // are handled directly and any other value is treated as millimetres.
    String unitStr = element.getAttribute("unit");
    label = new JLabel(labelStr);
    label.setPreferredSize(LABEL_SIZE[size]);
    toolTipTextStr = element.getAttribute("tooltip-text");
    if ((toolTipTextStr != null) && !toolTipTextStr.equals("")) {
      label.setToolTipText(toolTipTextStr);
    }
    Node node;
		String borderLabelStr;
    JXBorderComboLabel item;
    String borderType;
		String borderWidthStr;
    JXBorderComboLabel selectedItem = null;
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    NodeList nodeList = element.getChildNodes();
    // Only element children named 'item' count; text, comments and other elements in the child
    // list are skipped.
    for (int i = 0; i < nodeList.getLength(); i++) {
      node = nodeList.item(i);
      if ((node.getNodeType() == Node.ELEMENT_NODE) &&
          node.getNodeName().equals("item")) {
        borderLabelStr = ((Element) node).getAttribute("label");
        borderType = ((Element) node).getAttribute("style");
        borderWidthStr = ((Element) node).getAttribute("width");
        item = new JXBorderComboLabel(borderLabelStr, borderType, borderWidthStr,
                                      unitStr,
                                      COMBOBOX_ICON_SIZE[size].width,
                                      COMBOBOX_ICON_SIZE[size].height);
        model.addElement(item);
        // If no item matches, the combo box keeps the model's own choice, which is the first item
        // added, since DefaultComboBoxModel selects its first element.
        if (borderLabelStr.equals(initialSelectedValue)) {
          selectedItem = item;
        }
      }
    }
    comboBox = new JComboBox(model);
    // The items are not strings, so this renderer is needed to show their icon and text instead of
    // toString.
    comboBox.setRenderer(new JXBorderComboCellRenderer());
    comboBox.setPreferredSize(COMBOBOX_SIZE[size]);
    if (selectedItem != null) {
      // setSelectedItem finds the entry through equals, which compares label text only.
      comboBox.setSelectedItem(selectedItem);
    }
    Component spacer = Box.createHorizontalStrut(10);
    // The panel is visible unless 'visible' matches PATTERN_NO_OR_FALSE. A hidden panel adds no
    // children, but the combo box still exists, so updateNodeStatus keeps working.
    boolean visible = ! (PatternUtility.PATTERN_NO_OR_FALSE.
                         matcher(element.getAttribute("visible")).matches());
    if (visible) {
      GridBagLayout gb = new GridBagLayout();
      setLayout(gb);
      GridBagConstraints c = new GridBagConstraints();
      // Extra width is shared 50:40:10 between label, combo box and spacer, and each has a
      // 20-pixel left inset.
      c.insets = new Insets(0, 20, 0, 0);
      c.gridx = 0;
      c.gridy = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.weightx = 50;
      c.weighty = 0;
      gb.setConstraints(label, c);
      // In COMPLEX_CHILD_SIZE the label is left out and column 0 stays empty, although its
      // constraints are still registered.
      if (size != COMPLEX_CHILD_SIZE) {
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
    } else {
      setVisible(visible);
    }
    boolean editable = ! (PatternUtility.PATTERN_NO_OR_FALSE.
                          matcher(element.getAttribute("editable")).matches());
    comboBox.setEnabled(editable);
    if (! editable) {
      comboBox.setToolTipText(propertyDepository.getString("label", "can_not_change"));
    }
  }

  @Override
  public void updateNodeStatus() {
    // Assumes the combo box has a selected item. Only that item's label text is copied into
    // 'selected', not its style or width.
    if (element != null) {
      element.setAttribute("selected",
                           ((JXBorderComboLabel) comboBox.getSelectedItem()).getText());
    }
  }

  @Override
  public void setEditable(final boolean editable) {
    // Only an element whose own 'editable' attribute allows editing follows this call. One marked
    // non-editable keeps its combo box disabled whatever is passed.
    if (! (PatternUtility.PATTERN_NO_OR_FALSE.
           matcher(element.getAttribute("editable")).matches())) {
      comboBox.setEnabled(editable);
    }
  }

  /**
   * One combo entry: label text plus black and white preview icons, both built once in the
   * constructor. Equality and hash use the text only, so two items with the same label count as
   * the same selection.
   */
  class JXBorderComboLabel {
    private String text;
    private Icon icon;
    private Icon selectedIcon;

    public JXBorderComboLabel(final String labelText,
                              final String borderType,
                              final String borderWidthStr,
                              final String borderWidthUnit,
                              final int iconWidth,
                              final int iconHeight) {
      text = labelText;
      icon = createIcon(iconWidth, iconHeight,
                        borderType, borderWidthStr, borderWidthUnit, Color.black);
      selectedIcon = createIcon(iconWidth, iconHeight,
                                borderType, borderWidthStr, borderWidthUnit, Color.white);
    }

    public String getText() {
      return text;
    }

    public Icon getIcon() {
      return icon;
    }

    public Icon getSelectedIcon() {
      return selectedIcon;
    }

    /**
     * Draws a horizontal sample line of the given style into an ARGB image of the icon size. The
     * image starts transparent, and the line thickness is converted from the width and unit to
     * screen pixels.
     */
    public Icon createIcon(final int iconWidth,
                           final int iconHeight,
                           final String borderType,
                           final String borderWidthStr,
                           final String borderWidthUnit,
                           final Color borderColor) {
      BufferedImage image = new BufferedImage(iconWidth, iconHeight,
                                              BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = (Graphics2D) image.getGraphics();
      g.setStroke(new BasicStroke(0));
      g.setColor(new Color(0, 0, 0, 0));
      g.fillRect(0, 0, iconWidth, iconHeight);
      g.setColor(borderColor);
      int borderWidthPx = 0;
      // This fallback thickness of 0.5 units is used when the width text does not parse as a
      // number.
      double borderWidth = 0.5;
      int lineWidth;
      try {
        borderWidth = Double.parseDouble(borderWidthStr);
      } catch (NumberFormatException exception) {
        // Do nothing.
      }
      // getToolkit belongs to the enclosing panel, and its screen DPI converts points and
      // millimetres to pixels. At 96 DPI, 1.5 pt gives 1.5/72*96 = 2 px, and 0.5 mm gives
      // 0.5/25.4*96 ≈ 1.89, rounded to 2 px.
      double pxPerInch = getToolkit().getScreenResolution();
      if (borderWidthUnit.equals("px")) {
        borderWidthPx = (int) Math.round(borderWidth);
      } else if (borderWidthUnit.equals("pt")) {
        borderWidthPx = (int) Math.round(borderWidth / 72.0 * pxPerInch);
      } else {
        borderWidthPx = (int) Math.round(borderWidth / 25.4 * pxPerInch);
      }
      // A positive width that rounds to 0 px still draws a 1-pixel line; a zero or negative width
      // draws nothing.
      if ((borderWidth > 0) && (borderWidthPx == 0)) {
        borderWidthPx = 1;
      }
      // The thickness is capped at the icon height so the line never exceeds the image.
      if (borderWidthPx > iconHeight) {
        borderWidthPx = iconHeight;
      }
      if (borderWidthPx > 0) {
        if (borderType.equals("dotted")) {
          // Round dots of diameter w are placed every 3w and centred vertically. With w = 2, dots
          // start at x = 0, 6, 12 and so on.
          int height = (iconHeight - borderWidthPx) / 2;
          for (int i = 0; i <= iconWidth; i += 3 * borderWidthPx) {
            g.fillOval(i, height, borderWidthPx, borderWidthPx);
          }
        } else if (borderType.equals("dashed")) {
          // Dashes are 3w long with 3w gaps between them. With w = 2, 6-pixel dashes start at x =
          // 0, 12, 24 and so on.
          int width = borderWidthPx * 3;
          int height = (iconHeight - borderWidthPx) / 2;
          for (int i = 0; i <= iconWidth; i += 2 * width) {
            g.fillRect(i, height, width, borderWidthPx);
          }
        } else if (borderType.equals("double")) {
          // Two full-width lines are drawn whose thickness depends only on the pixel width: 1
          // below 6, 2 from 6 to 8, and 3 from 9 up.
          lineWidth = 1;
          if (borderWidthPx >= 9) {
            lineWidth = 3;
          } else if (borderWidthPx >= 6) {
            lineWidth = 2;
          }
          // The pair plus their gap, three line widths tall, sits about the middle. With
          // iconHeight 16 and lineWidth 2, the lines cover y 5–6 and 9–10.
          int height = iconHeight / 2 - (int) (lineWidth * 1.5);
          g.fillRect(0, height, iconWidth, lineWidth);
          g.fillRect(0, height + 2 * lineWidth, iconWidth, lineWidth);
        } else if (borderType.equals("solid")) {
          int height = (iconHeight - borderWidthPx) / 2;
          g.fillRect(0, height, iconWidth, borderWidthPx);
        }
      }
      return new ImageIcon(image);
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj instanceof JXBorderComboLabel) {
        return text.equals(((JXBorderComboLabel) obj).getText());
      }
      return false;
    }

    @Override
    public int hashCode() {
      return text.hashCode();
    }
  }

  /**
   * Shows each entry's label to the right of its preview icon, 12 pixels apart. A selected row
   * gets the white icon and white text on translucent blue; other rows get the black icon and text
   * on a transparent background.
   */
  class JXBorderComboCellRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;
    private Color bgcolor_selected;
    private Color bgcolor;

    public JXBorderComboCellRenderer() {
      super();
      super.setHorizontalTextPosition(DefaultListCellRenderer.LEFT);
      super.setHorizontalAlignment(DefaultListCellRenderer.LEFT);
      super.setIconTextGap(12);
      bgcolor = new Color(0, 0, 0, 0);
      bgcolor_selected = new Color(0, 0, 255, 180);
    }

    @Override
    public Component getListCellRendererComponent(final JList list,
                                                  final Object value,
                                                  final int index,
                                                  final boolean isSelected,
                                                  final boolean cellHasFocus) {
      // The cast holds because the model built in createGUI contains only JXBorderComboLabel
      // entries.
      JXBorderComboLabel data = (JXBorderComboLabel) value;
      setText(" " + data.getText());
      if (isSelected) {
        setIcon(data.getSelectedIcon());
        setBackground(bgcolor_selected);
        setForeground(Color.white);
      } else {
        setIcon(data.getIcon());
        setBackground(bgcolor);
        setForeground(Color.black);
      }
      return this;
    }
  }
}
