/*
 * Scans the installed font families once, when the class loads, for six Japanese fonts. For each
 * font found it records the installed name and sets an availability flag. Each font is accepted
 * under either its Japanese or its Latin family name. A font that is not found keeps its name ""
 * and its flag false. If both forms of a name are installed, the one listed later wins.
 */
package evvovo.util;

import java.awt.GraphicsEnvironment;

public class FontUtility {
	
	private static String[] fonts;

  public static String IPA_UI_GOTHIC_FONT_NAME = "";
	public static boolean IPA_UI_GOTHIC_AVAILABLE = false;

	public static String IPA_GOTHIC_FONT_NAME = "";
	public static boolean IPA_GOTHIC_AVAILABLE = false;

	public static String IPA_MINCHO_FONT_NAME = "";
	public static boolean IPA_MINCHO_AVAILABLE = false;

	public static String IPA_P_GOTHIC_FONT_NAME = "";
	public static boolean IPA_P_GOTHIC_AVAILABLE = false;

	public static String IPA_P_MINCHO_FONT_NAME = "";
	public static boolean IPA_P_MINCHO_AVAILABLE = false;

	public static String MEIRYO_FONT_NAME = "";
	public static boolean MEIRYO_AVAILABLE = false;

	static {
		// The full list of family names is kept for getFonts as well as being scanned here.
		fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0; i < fonts.length; i++) {
      if (fonts[i].equals("IPA UIゴシック") ||
          fonts[i].equals("IPAUIGothic")) {
        FontUtility.IPA_UI_GOTHIC_FONT_NAME = fonts[i];
        FontUtility.IPA_UI_GOTHIC_AVAILABLE = true;
      }else if (fonts[i].equals("IPAゴシック") ||
					fonts[i].equals("IPAGothic")) {
				FontUtility.IPA_GOTHIC_FONT_NAME = fonts[i];
				FontUtility.IPA_GOTHIC_AVAILABLE = true;
			}else if (fonts[i].equals("IPA明朝") ||
					fonts[i].equals("IPAMincho")) {
				FontUtility.IPA_MINCHO_FONT_NAME = fonts[i];
				FontUtility.IPA_MINCHO_AVAILABLE = true;
			}else if (fonts[i].equals("IPA Pゴシック") ||
          fonts[i].equals("IPAPGothic")) {
        FontUtility.IPA_P_GOTHIC_FONT_NAME = fonts[i];
        FontUtility.IPA_P_GOTHIC_AVAILABLE = true;
      }else if (fonts[i].equals("IPA P明朝") ||
          fonts[i].equals("IPAPMincho")) {
        FontUtility.IPA_P_MINCHO_FONT_NAME = fonts[i];
        FontUtility.IPA_P_MINCHO_AVAILABLE = true;
      }else if (fonts[i].equals("メイリオ") ||
					fonts[i].equals("Meiryo")) {
				FontUtility.MEIRYO_FONT_NAME = fonts[i];
				FontUtility.MEIRYO_AVAILABLE = true;
			}
		}
	}
	
	/**
	 * Returns the shared array itself, so a change made by a caller is seen by every later caller.
	 */
	public static String[] getFonts() {
		return fonts;
	}

}
