/*
 * Renders an XML file to PDF in two steps: the superclass's xml2xml first writes an intermediate
 * FO file under JXConfiguration.TMP_OUTPUT_PATH, and the AH Formatter command line then renders
 * that file as a separate process. Command building, quoting, process launch and output draining
 * follow the same steps as the fo-to-pdf variant, with the intermediate file given after -d and
 * the original input after -base. The temporary folder is cleared first and the intermediate file
 * is deleted on every return path. The result is true only when xml2xml succeeds and the formatter
 * exits with code zero.
 */
package evvovo.proc.fo.xf;

import evvovo.JXConfiguration;
import evvovo.JXController;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.FileUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * XFｰ(AHF) xml→pdf変換プロセス
 \*---------------------------------------------------------------------------*/
public class JXXml2pdfXFProcess extends JXAbstractXFProcess {
  
  /** 処理を実行します。  \*---------------------------------------------------*/
  protected boolean process() {
    boolean ret = false;
    String xslFormatterDirectory = JXConfiguration.getInstance().getXslFormatterDirectory();
    // Clearing the folder first lets the name search below normally stop at temporary_file_0.fo.
    FileUtility.clearDirectory(JXConfiguration.TMP_OUTPUT_PATH);
    File temporary = null;
    String temporaryFilePath = "";
    int num = 0;
    // temporary starts null, so the body runs at least once; if temporary_file_0.fo exists, the
    // next pass tries temporary_file_1.fo.
    while (temporary == null || temporary.exists()) {
      temporaryFilePath
        = JXConfiguration.TMP_OUTPUT_PATH + File.separator
            + "temporary_file_" + (num++) + ".fo";
      temporary = new File(temporaryFilePath);
    }
    // When xml2xml fails no command is built, ret stays false and the intermediate file is still
    // deleted at the end.
    if (super.xml2xml(inputPath, temporaryFilePath)) {
      StringBuffer commandBuffer = new StringBuffer();
      final 	 String osName = System.getProperty("os.name");
      // Elsewhere than on Windows the folder is quoted for /bin/sh, as the other arguments are.
      commandBuffer.append(osName.indexOf("Windows") >= 0 ? xslFormatterDirectory : quoteArgument(xslFormatterDirectory, osName));
      // Elsewhere the separator follows the closing quote, so 'dir'/run.sh stays one shell word.
      commandBuffer.append(File.separator);
      final StringBuffer outputBuffer = new StringBuffer();
      final String charsetName;
      // This branch also fixes the charset the reader threads decode with: SJIS on Windows, UTF-8
      // elsewhere.
      if (osName.indexOf("Windows") >= 0) {//Windows
        String exeFileName = null;
        for (int i = 0; i < EXEC_FILES.length; i++) {
          if ((new File(xslFormatterDirectory + File.separator + EXEC_FILES[i])).exists()) {
            exeFileName = EXEC_FILES[i];
            break;
          }
        }
        if (exeFileName == null) {
          JXPropertyDepository propertyDepository = JXPropertyDepository.getInstance();
          String errorMessagePrefix = propertyDepository.getString("line", "ah_formatter_exe_not_found_1");
          String errorMessageSuffix = propertyDepository.getString("line", "ah_formatter_exe_not_found_2");
          setOccurrence(new FileNotFoundException(errorMessagePrefix + xslFormatterDirectory + errorMessageSuffix));
          // This early return skips the deletion at the end of the method, so the intermediate
          // file is removed here.
          temporary.delete();
          return ret;
        }
        charsetName = "SJIS";
        commandBuffer.append(exeFileName);
      } else {
        charsetName = "UTF-8";
        commandBuffer.append(RUN_SH);
      }
      commandBuffer.append(" -d ");
      // -d names the intermediate FO file, while -base below passes the original input path rather
      // than the temporary one.
      commandBuffer.append(quoteArgument(temporaryFilePath, osName));
      commandBuffer.append(" -o ");
      commandBuffer.append(quoteArgument(outputPath, osName));
      commandBuffer.append(" -base ");
      commandBuffer.append(quoteArgument(inputPath, osName));
      commandBuffer.append(" -extlevel ");
      commandBuffer.append("4");
      // Prefixed output options follow the fixed arguments.
      setRendererOptions(commandBuffer);
      command = commandBuffer.toString();
      try {
        Process process = null;
        if (osName.indexOf("Windows") >= 0) {//Windows
          // On Windows the formatter folder is the working directory of the process.
          process = Runtime.getRuntime().exec(command, null, new File(xslFormatterDirectory));
        } else {//Windows以外
          final String[] cmdArray = new String[]{"/bin/sh", "-c", command};
          // The whole string goes to /bin/sh -c, so the shell interprets the single quotes added
          // by quoteArgument and setRendererOptions.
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
                // Both threads append to the same StringBuffer; each append stays whole, but lines
                // from the two streams may interleave.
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
        // A nonzero exit code returns false without calling setOccurrence; the formatter's printed
        // messages are then the only report.
        ret = process.exitValue() == 0;
        process.destroy();
      }
      catch (Throwable t) {
        setOccurrence(t);
      }
      finally {
        // The collected output is printed even when exec or waitFor threw.
        JXController.getInstance().printMessage(outputBuffer.toString(), false);
      }
    }
    // temporary is always non-null here, so the intermediate file is deleted whether rendering
    // succeeded or failed.
    if (temporary != null) {
      temporary.delete();
      temporary = null;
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
