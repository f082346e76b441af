/*
 * Picks a numeric step size from a unit name: 0.1 for mm, em or pt, and 1 for anything else.
 */
package evvovo.util;

import java.util.regex.Pattern;

public class UnitUtility {

  public static final Pattern PATTERN_UNIT = Pattern.compile("mm|em|pt");

  /**
   * unitStr is checked first and selectedUnitStr only as a fallback. Whitespace is trimmed, but
   * the match is case-sensitive, so " mm" gives 0.1 and "MM" gives 1.
   */
  public static Number getStepValue(String unitStr, String selectedUnitStr) {
    if (unitStr != null && unitStr.length() > 0
        && UnitUtility.PATTERN_UNIT.matcher(unitStr.trim()).matches()) {
      return new Double(0.1);
    } else if (selectedUnitStr != null && selectedUnitStr.length() > 0
        && UnitUtility.PATTERN_UNIT.matcher(selectedUnitStr.trim()).matches()) {
      return new Double(0.1);
    } else {
      return new Integer(1);
    }
  }

  public static Number getStepValue(String unitStr) {
    if (unitStr != null && unitStr.length() > 0
        && UnitUtility.PATTERN_UNIT.matcher(unitStr.trim()).matches()) {
      return new Double(0.1);
    } else {
      return new Integer(1);
    }
  }
  
}
