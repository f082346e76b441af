/*
 * Serves localized strings from three resource bundles, label, line and menu. One shared instance
 * picks its locale once from the configured language: "en" gives en_US, and any other value gives
 * ja_JP. getString chooses the bundle by category name, and an unknown category yields "".
 */
package evvovo.properties;

import evvovo.JXConfiguration;

import java.util.Locale;
import java.util.ResourceBundle;

public class JXPropertyDepository {

  private static JXPropertyDepository depository;

  private ResourceBundle labelResourceBundle;

  private ResourceBundle lineResourceBundle;

  private ResourceBundle menuResourceBundle;

  public static final String PROPERTIES_LABEL = "label";

  public static final String PROPERTIES_LINE = "line";

  public static final String PROPERTIES_MENU = "menu";

  private JXPropertyDepository() {
    String language = JXConfiguration.getInstance().getLanguage();
    Locale locale = null;
    if ("en".equals(language)) {
      locale = new Locale("en", "US");
    } else {
      locale = new Locale("ja", "JP");
    }
    labelResourceBundle = ResourceBundle.getBundle("evvovo.properties.label", locale);
    lineResourceBundle = ResourceBundle.getBundle("evvovo.properties.line", locale);
    menuResourceBundle = ResourceBundle.getBundle("evvovo.properties.menu", locale);
  }

  public static JXPropertyDepository getInstance() {
    // Created on first use, and every later call returns the same instance, so a change of
    // language after that has no effect.
    if (depository == null) {
      depository = new JXPropertyDepository();
    }
    return depository;
  }

  public String getString(String category, String key) {
    String result = null;
    if (PROPERTIES_LABEL.equals(category)) {
      result = labelResourceBundle.getString(key);
    } else if (PROPERTIES_LINE.equals(category)) {
      result = lineResourceBundle.getString(key);
    } else if (PROPERTIES_MENU.equals(category)) {
      result = menuResourceBundle.getString(key);
    }
    // ResourceBundle.getString throws MissingResourceException for an absent key rather than
    // returning null, so only an unknown category reaches the "".
    return (result == null) ? "" : result;
  }
}
