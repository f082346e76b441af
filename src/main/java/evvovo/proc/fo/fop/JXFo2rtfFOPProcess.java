/*
 * Converts the XSL-FO file at inputPath into an RTF file at outputPath with Apache FOP, using the
 * fopFactory, tFactory and errorListener inherited from JXAbstractFopProcess. An identity
 * transformer streams the FO document as SAX events into FOP's handler, which writes RTF through a
 * buffered file stream. Failures are recorded with setOccurrence and reported as a false return.
 */
package evvovo.proc.fo.fop;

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
 * FOP fo→rtf変換プロセス
 \*---------------------------------------------------------------------------*/
public class JXFo2rtfFOPProcess extends JXAbstractFopProcess {
  
  /** 処理を実行します。 \*----------------------------------------------------*/
  protected boolean process() {
    boolean ret = false;
    BufferedOutputStream outputStream = null;
    Transformer transformer = null;
    Source source = null;
    Result result = null;
    try {
      FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
      foUserAgent.setBaseURL(FileUtility.getDirectoryUrlPath(inputPath)); //画像用にベースURIを指定
      outputStream = new BufferedOutputStream(new FileOutputStream(new File(outputPath)));
      Fop fop = fopFactory.newFop("application/rtf", foUserAgent, outputStream);
      transformer = tFactory.newTransformer();
      transformer.setErrorListener(errorListener);
      errorListener.setVerbose(true);
      source = new StreamSource(new File(inputPath));
      // The transformer from newTransformer() has no stylesheet, so it passes the FO document
      // unchanged into FOP's default handler.
      result = new SAXResult(fop.getDefaultHandler());
      transformer.transform(source, result);
      ret = true;
    }
    catch (Throwable t) {
      setOccurrence(t);
    }
    finally {
      // Closing flushes the buffered RTF bytes; an IOException here is swallowed and does not
      // change ret.
      if (outputStream != null) {
        try { outputStream.close(); } catch (IOException ioex) {}
      }
      if (fopFactory != null) {
        // The factory's image cache is cleared after every run, successful or not, so images
        // loaded for this document are not kept.
        fopFactory.getImageManager().getCache().clearCache();
      }
      
      outputStream = null;
      transformer = null;
      source = null;
      result = null;
    }
    return ret;
  }
}
