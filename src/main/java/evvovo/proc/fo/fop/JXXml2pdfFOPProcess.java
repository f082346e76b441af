/*
 * Renders an XML file to PDF in two stages: the superclass's xml2xml first writes an intermediate
 * FO file under JXConfiguration.TMP_OUTPUT_PATH, and Apache FOP then turns that FO file into the
 * PDF at outputPath. The temporary folder is cleared beforehand and the intermediate file is
 * deleted before returning, whether or not rendering succeeded. The result is true only when
 * xml2xml succeeds and the FOP transform finishes without throwing; other failures go through
 * setOccurrence.
 */
package evvovo.proc.fo.fop;

import evvovo.JXConfiguration;
import evvovo.util.FileUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;

/**
 * FOP xml→pdf変換プロセス
 \*---------------------------------------------------------------------------*/
public class JXXml2pdfFOPProcess extends JXAbstractFopProcess {
  
  /** 処理を実行します。 \*----------------------------------------------------*/
  protected boolean process() {
    boolean ret = false;
    FileUtility.clearDirectory(JXConfiguration.TMP_OUTPUT_PATH);
    File temporary = null;
    String temporaryFilePath = "";
    int num = 0;
    // temporary starts null, so at least one name is built; if temporary_file_0.fo still exists,
    // the next pass tries temporary_file_1.fo, and so on.
    while (temporary == null || temporary.exists()) {
      temporaryFilePath
        = JXConfiguration.TMP_OUTPUT_PATH + File.separator
            + "temporary_file_" + (num++) + ".fo";
      temporary = new File(temporaryFilePath);
    }
    // When the XML-to-FO step fails, rendering is skipped, ret stays false and only the deletion
    // below runs.
    if (super.xml2xml(inputPath, temporaryFilePath)) {
      BufferedOutputStream outputStream = null;
      Transformer transformer = null;
      Source source = null;
      Result result = null;
      try {
        System.gc();
        FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
        // Relative references resolve against the folder of the original input, not the temporary
        // folder that holds the FO file.
        foUserAgent.setBaseURL(FileUtility.getDirectoryUrlPath(inputPath)); //画像用にベースURIを指定
        setRendererOptions(foUserAgent);
        outputStream = new BufferedOutputStream(new FileOutputStream(new File(outputPath)));
        Fop fop = fopFactory.newFop("application/pdf", foUserAgent, outputStream);
        transformer = tFactory.newTransformer();
        transformer.setErrorListener(errorListener);
        errorListener.setVerbose(true);
        source = new StreamSource(temporary);
        result = new SAXResult(fop.getDefaultHandler());
        transformer.transform(source, result);
        ret = true;
      }
      catch (Throwable t) {
        setOccurrence(t);
      }
      finally {
        if (outputStream != null) {
          // An IOException on close is swallowed and does not change ret.
          try { outputStream.close(); } catch (IOException ioex) {}
        }
        if (fopFactory != null) {
          // The image cache is cleared after every rendering attempt, successful or not.
          fopFactory.getImageManager().getCache().clearCache();
        }
        outputStream = null;
        transformer = null;
        source = null;
        result = null;
      }
      
    }
    // temporary is always non-null after the name search, so the intermediate file is removed on
    // both the success and failure paths.
    if (temporary != null) {
      temporary.delete();
      temporary = null;
    }
    return ret;
  }
}
