package evvovo.proc.fo.fop;

import evvovo.util.FileUtility;

import java.io.File;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;

/**
 * JXFo2awtFOPProcessは、Apache FOP(Formatting Objects Processor)を用いて、
 * XSL変換後FormattingObjectsよりAWTプレビュー表示を行う処理を実装します。<br>
 * <br>
 */
public class JXFo2awtFOPProcess extends JXAbstractFopProcess {

	/**
	 * このメソッドは、Apache FOPを用いてXSL変換後FormattingObjectsより
	 * AWTプレビューを生成する処理を実行します。<br>
	 * <br>
	 *
	 * @see evvovo.proc.transform.JXAbstractXsltProcess#process()
	 */
	@Override
	protected boolean process() {
		boolean ret = false;
		Transformer transformer = null;
		Source src = null;
		Result res = null;

		try {
			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			// Relative references in the FO resolve against the directory of the input file. No
			// renderer options are applied, so encryption and PDF profiles do not affect the
			// preview.
			foUserAgent.setBaseURL(FileUtility.getDirectoryUrlPath(inputPath));

			// Setup Fop
			Fop fop = fopFactory.newFop(
					"application/X-fop-awt-preview",
					foUserAgent);

			// Setup input and output for XSLT transformation
			transformer = tFactory.newTransformer();
			// The transformer is created without a stylesheet, so it copies the FO input unchanged
			// into FOP's handler.
			transformer.setErrorListener(errorListener);
			errorListener.setVerbose(true);
			src = new StreamSource(new File(inputPath));

			// Resulting SAX events must be piped through to FOP
			res = new SAXResult(fop.getDefaultHandler());

			// Start XSLT transformation and FOP processing
			transformer.transform(src, res);
			ret = true;
		} catch (Throwable t) {
			// Errors as well as exceptions end in false, with the cause recorded.
			setOccurrence(t);
		} finally {
			if (fopFactory != null) {
				// The image cache is cleared on both success and failure.
				fopFactory.getImageManager().getCache().clearCache();
			}
			transformer = null;
			src = null;
			res = null;
		}
		return ret;
	}
}
