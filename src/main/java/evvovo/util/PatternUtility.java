/*
 * Holds compiled regular expressions shared by the utilities. Callers use matcher(...).matches(),
 * so each pattern must match the whole string.
 */
package evvovo.util;

import java.util.regex.Pattern;

public class PatternUtility {

  public static final Pattern PATTERN_CONTAINS_BLANK = Pattern.compile(".*\\s+.*");

  /**
   * \d* also matches the empty string.
   */
  public static final Pattern PATTERN_DIZIT = Pattern.compile("\\d*");

  public static final Pattern PATTERN_YES_OR_TRUE = Pattern
      .compile("yes|Yes|YES|true|True|TRUE");
  
  public static final Pattern PATTERN_NO_OR_FALSE = Pattern
      .compile("no|No|NO|false|False|FALSE");
  
  /**
   * Accepts "jpg" or "jpeg" in any mix of case.
   */
  public static final Pattern PATTERN_EXT_JPG = Pattern.compile("[jJ][pP][gG]|[jJ][pP][eE][gG]");
  
  public static final Pattern PATTERN_EXT_PNG = Pattern.compile("[pP][nN][gG]");
  
  public static final Pattern PATTERN_EXT_GIF = Pattern.compile("[gG][iI][fF]");

  public static final Pattern PATTERN_EXT_BMP = Pattern.compile("[bB][mM][pP]");

  /**
   * Accepts "tif" or "tiff" in any mix of case.
   */
  public static final Pattern PATTERN_EXT_TIFF = Pattern.compile("[tT][iI][fF]|[tT][iI][fF][fF]");


}
