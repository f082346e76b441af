/*
 * Renders an XSL-FO file to PDF by running the AH Formatter command line as a separate process.
 * The command is built from the configured formatter folder, the executable found there on Windows
 * or run.sh elsewhere, the input, output and base paths, extension level 4 and the renderer
 * options, then stored in command. It runs directly on Windows and through /bin/sh -c elsewhere;
 * two threads drain standard output and error into one buffer, printed through JXController when
 * the run ends. Success means exit code zero.
 */
package evvovo.proc.fo.xf;

import evvovo.JXConfiguration;
import evvovo.JXController;
import evvovo.properties.JXPropertyDepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * XFｰ(AHF) fo→pdf変換プロセス
 \*---------------------------------------------------------------------------*/
public class JXFo2pdfXFProcess extends JXAbstractXFProcess {
  
  /** 処理を実行します。 \*----------------------------------------------------*/
  protected boolean process() {
    boolean ret = false;
    String xslFormatterDirectory = JXConfiguration.getInstance().getXslFormatterDirectory();
    StringBuffer commandBuffer = new StringBuffer();
    final 	 String osName = System.getProperty("os.name");
    // Elsewhere than on Windows the folder is quoted for /bin/sh, as the other arguments are.
    commandBuffer.append(osName.indexOf("Windows") >= 0 ? xslFormatterDirectory : quoteArgument(xslFormatterDirectory, osName));
    // Elsewhere the separator follows the closing quote, so 'dir'/run.sh still reads as one shell
    // word.
    commandBuffer.append(File.separator);
    final StringBuffer outputBuffer = new StringBuffer();
    final String charsetName;
    // This branch also fixes the charset the reader threads decode output with: SJIS on Windows,
    // UTF-8 elsewhere.
    if (osName.indexOf("Windows") >= 0) {//Windows
      String exeFileName = null;
      for (int i = 0; i < EXEC_FILES.length; i++) {
        if ((new File(xslFormatterDirectory + File.separator + EXEC_FILES[i])).exists()) {
          exeFileName = EXEC_FILES[i];
          break;
        }
      }
      // No listed executable in the folder: the message wraps the folder path between two property
      // strings and false is returned before any process starts.
      if (exeFileName == null) {
        JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
        String errorMessagePrefix = propertyDepository.getString("line", "ah_formatter_exe_not_found_1");
        String errorMessageSuffix = propertyDepository.getString("line", "ah_formatter_exe_not_found_2");
        setOccurrence(new FileNotFoundException(errorMessagePrefix + xslFormatterDirectory + errorMessageSuffix));
        return ret;
      }
      charsetName = "SJIS";
      commandBuffer.append(exeFileName);
    } else {
      charsetName = "UTF-8";
      commandBuffer.append(RUN_SH);
    }
    commandBuffer.append(" -d ");
    commandBuffer.append(quoteArgument(inputPath, osName));
    commandBuffer.append(" -o ");
    commandBuffer.append(quoteArgument(outputPath, osName));
    commandBuffer.append(" -base ");
    commandBuffer.append(quoteArgument(inputPath, osName));
    commandBuffer.append(" -extlevel ");
    commandBuffer.append("4");
    // Prefixed output options are appended after the fixed arguments.
    setRendererOptions(commandBuffer);
    command = commandBuffer.toString();
    try {
      Process process = null;
      if (osName.indexOf("Windows") >= 0) {//Windows
        // On Windows the formatter folder becomes the working directory of the process.
        process = Runtime.getRuntime().exec(command, null, new File(xslFormatterDirectory));
      } else {//Windows以外
        final String[] cmdArray = new String[]{"/bin/sh", "-c", command};
        // The whole string goes to /bin/sh -c, so the single quotes added by quoteArgument and
        // setRendererOptions are interpreted by the shell.
        process = Runtime.getRuntime().exec(cmdArray);
      }
      // Each stream is read on its own thread, because a process whose pipe fills up can block
      // before waitFor returns.
      final InputStream inputStream = process.getInputStream();
      Thread outputReader = new Thread() {
        
        /** 実行します。*/
        public void run() {
          BufferedReader reader = null;
          try {
            reader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
            String line = null;
            while ((line = reader.readLine()) != null) {
              System.out.println(line);
              // Both threads append to the same StringBuffer; its synchronized methods keep each
              // append whole, but lines from the two streams may interleave.
              outputBuffer.append(line);
              outputBuffer.append("\n");
            }
            inputStream.close();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          finally {
            if (reader != null) {
              try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
            }
          }
        }
      };
      outputReader.start();
      final InputStream errorStream = process.getErrorStream();
      Thread errorReader = new Thread() {
        
        /** 実行します。*/
        public void run() {
          BufferedReader reader = null;
          try {
            reader = new BufferedReader(new InputStreamReader(errorStream, charsetName));
            String line = null;
            while ((line = reader.readLine()) != null) {
              System.out.println(line);
              outputBuffer.append(line);
              outputBuffer.append("\n");
            }
            errorStream.close();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          finally {
            if (reader != null) {
              try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
            }
          }
        }
      };
      errorReader.start();
      
      process.waitFor();
      // The output is complete only when both readers have reached the end of their streams.
      outputReader.join();
      errorReader.join();
      // A nonzero exit code returns false without calling setOccurrence; the formatter's own
      // messages are then the only report.
      ret = process.exitValue() == 0;
      process.destroy();
    }
    catch (Throwable t) {
      setOccurrence(t);
    }
    finally {
      // The collected output is printed even when exec or waitFor threw, so partial messages are
      // still shown.
      JXController.getInstance().printMessage(outputBuffer.toString(), false);
    }
    return ret;
  }
  
  /** コマンドライン引数を引用符で囲んで返します。 */
  private static String quoteArgument(String value, String osName) {
    // String.valueOf turns a null path into the text null instead of throwing.
    String text = String.valueOf(value);
    if (osName.indexOf("Windows") >= 0) {
      // On Windows the text is wrapped in double quotes unchanged.
      return "\"" + text + "\"";
    }
    // Elsewhere a'b becomes 'a'\''b', which the shell reads as the single word a'b.
    return "'" + text.replace("'", "'\\''") + "'";
  }
}
