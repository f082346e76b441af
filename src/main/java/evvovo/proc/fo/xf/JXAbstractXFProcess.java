/*
 * Base for conversions run through the external AH Formatter command line, extending the XSLT
 * process base. It names the executables looked for on Windows and the shell script used
 * elsewhere, and turns output options whose keys carry the AH Formatter prefix into arguments
 * appended to a command buffer. The subclasses shown build the command text, call
 * setRendererOptions to append these arguments, and store the result in command, which getCommand
 * returns.
 */
package evvovo.proc.fo.xf;

import evvovo.proc.transform.JXAbstractXsltProcess;
import evvovo.util.PatternUtility;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

abstract public class JXAbstractXFProcess extends JXAbstractXsltProcess {
  /**
   * Order matters: on Windows the first of these that exists in the formatter folder is the one
   * run.
   */
  public static final String[] EXEC_FILES
    = new String[] {"AHFCmd.exe", "XSLCmd.exe"};
  public static final String RUN_SH = "run.sh";
  public static final String AH_FORMATTER_OPTION_PREFIX = "application_ah_option_";
  /**
   * Options that take no value: such an option is added as a bare flag when its value matches
   * PATTERN_YES_OR_TRUE, and left out otherwise.
   */
  public static final Set noValuePdfOptions = new HashSet();
  static {
    noValuePdfOptions.add("tpdf");
    noValuePdfOptions.add("lpdf");
    noValuePdfOptions.add("dsig");
    noValuePdfOptions.add("npt");
    noValuePdfOptions.add("ncg");
    noValuePdfOptions.add("ncc");
    noValuePdfOptions.add("nca");
    noValuePdfOptions.add("nff");
    noValuePdfOptions.add("nab");
    noValuePdfOptions.add("nad");
    noValuePdfOptions.add("pef");
    noValuePdfOptions.add("peg");
    noValuePdfOptions.add("pex");
    noValuePdfOptions.add("pcs");
    noValuePdfOptions.add("plr");
    noValuePdfOptions.add("pds");
  }
  /**
   * Holds the last command line built by a subclass; empty until one is built.
   */
  protected String command = "";
  
  /** 事前処理を行うことがあればオーバーライドしてください。\*----------------*/
  protected void prepare() {
    return;
  }
  
  /** command属性値を返します。\*----------------------------------------------*/
  public String getCommand() {
    return command;
  }
  
  
  /** 出力オプションのうちAH Formatter用のものをコマンドライン引数として追加します。 \*----*/
  protected void setRendererOptions(StringBuffer buffer) {
    // With no buffer or no output options nothing is appended.
    if (buffer == null || outputOptions == null) {
      return;
    }
    // The OS decides the quoting: on Windows values are wrapped in double quotes, elsewhere names
    // and values are single-quoted for /bin/sh.
    boolean windows = System.getProperty("os.name").indexOf("Windows") >= 0;
    Iterator iterator = outputOptions.keySet().iterator();
    while (iterator.hasNext()) {
      String key = (String)iterator.next();
      if (key.startsWith(AH_FORMATTER_OPTION_PREFIX)) {
        // Stripping the prefix leaves the bare option name, e.g. application_ah_option_tpdf gives
        // tpdf, which is then looked up in noValuePdfOptions.
        String option = key.substring(AH_FORMATTER_OPTION_PREFIX.length());
        String value = (String)outputOptions.get(AH_FORMATTER_OPTION_PREFIX + option);
        if (noValuePdfOptions.contains(option)) {
          if (value != null && PatternUtility.PATTERN_YES_OR_TRUE.matcher(value).matches()) {
            buffer.append(" -").append(option);
          }
        } else {
          // Value options with a null or empty value are skipped, name included.
          if (value != null && value.length() > 0) {
            // Outside Windows each embedded ' in the name is written as '\'' so the shell rejoins
            // it into a single word.
            buffer.append(" -").append(windows ? option : "'" + option.replace("'", "'\\''") + "'");
            // Values matching PATTERN_DIZIT are appended bare; all others are quoted for the
            // platform.
            if (!PatternUtility.PATTERN_DIZIT.matcher(value).matches()) {
              if (windows) {
                // A " is written as \" and the backslashes before it, or at the end, are doubled,
                // so the value stays one argument: a"b becomes "a\"b".
                buffer.append(" \"").append(value.replaceAll("(\\\\*)\"", "$1$1\\\\\"").replaceAll("(\\\\+)$", "$1$1")).append("\"");
              } else {
                // For example the value it's becomes 'it'\''s': the quote closes, an escaped '
                // follows, and the quote reopens.
                buffer.append(" '").append(value.replace("'", "'\\''")).append("'");
              }
            } else {
              buffer.append(" ").append(value);
            }
          }
        }        
      }
    }
  }
}
