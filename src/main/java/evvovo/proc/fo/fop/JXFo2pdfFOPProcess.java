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
 * JXFo2pdfFOPProcessは、Apache FOP(Formatting Objects Processor)を用いて、
 * XSL変換後FormattingObjectsより印刷用PDF成果物の生成処理を実装します。<br>
 * <br>
 */
public class JXFo2pdfFOPProcess extends JXAbstractFopProcess {

	/**
	 * このメソッドは、Apache FOPを用いてXSL変換後FormattingObjectsより
	 * PDF形式の成果物を生成する処理を実行します。<br>
	 * <br>
	 *
	 * @see evvovo.proc.transform.JXAbstractXsltProcess#process()
	 */
	@Override
	protected boolean process() {
		boolean ret = false;
		BufferedOutputStream bs = null;
		Transformer transformer = null;
		Source src = null;
		Result res = null;

		try {
			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			foUserAgent.setBaseURL(
					FileUtility.getDirectoryUrlPath(inputPath));
			// Renderer options are set on the user agent before newFop creates the renderer from
			// it.
			setRendererOptions(foUserAgent);

			// Setup output
			bs = new BufferedOutputStream(new FileOutputStream(new File(outputPath)));

			// Construct fop with desired output format
			Fop fop
				= fopFactory.newFop(
						"application/pdf",
						foUserAgent,
						bs);

			// Setup input for XSLT transformation
			transformer = tFactory.newTransformer();
			// The transformer has no stylesheet, so it copies the FO input unchanged into FOP's
			// handler.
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
			if (bs != null) {
				try {
					// The stream is closed on every path. A failure to close is ignored and leaves
					// ret as set above.
					bs.close();
				} catch (IOException e) {
					// クローズ時の例外は無視する
				}
			}

			if (fopFactory != null) {
				// The image cache is cleared on both success and failure.
				fopFactory.getImageManager().getCache().clearCache();
			}

			bs = null;
			transformer = null;
			src = null;
			res = null;
		}
		return ret;
	}
}
