/*
 * Stand-in for the Java interface of an XSL formatter (XfoJavaCtl.jar), a renderer that cannot be
 * had here. It holds only the members that the program calls, and hands the FO document to
 * Apache FOP, which writes the PDF.
 */
package jp.co.antenna.XfoJavaCtl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;

/**
 * Formats an FO document into a PDF file.
 */
public class XfoObj {

	/** The error level of a failed formatting. */
	private static final int ERROR_LEVEL = 4;

	private MessageListener messageListener;

	private String documentURI;

	private String outputFilePath;

	private int exitLevel = ERROR_LEVEL;

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public void setDocumentURI(String documentURI) {
		this.documentURI = documentURI;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	public void setExitLevel(int exitLevel) {
		this.exitLevel = exitLevel;
	}

	/**
	 * Formats the document into the output file and tells the listener what was done.
	 *
	 * @throws XfoException when the document cannot be formatted
	 */
	public void execute() throws XfoException {
		File document = new File(String.valueOf(documentURI));
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFilePath))) {
			FopFactory fopFactory = FopFactory.newInstance();
			FOUserAgent userAgent = fopFactory.newFOUserAgent();
			userAgent.setBaseURL(document.getAbsoluteFile().getParentFile().toURI().toURL().toString());
			Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, userAgent, out);
			TransformerFactory.newInstance().newTransformer().transform(
					new StreamSource(document), new SAXResult(fop.getDefaultHandler()));
		} catch (Exception e) {
			XfoException exception = new XfoException(ERROR_LEVEL, 1, e.toString());
			message(exception.getErrorLevel(), exception.getErrorCode(), exception.getErrorMessage());
			if (ERROR_LEVEL >= exitLevel) {
				throw exception;
			}
			return;
		}
		message(1, 0, document + " -> " + outputFilePath);
	}

	/**
	 * Releases the formatter.
	 *
	 * @throws XfoException never here
	 */
	public void releaseObjectEx() throws XfoException {
		messageListener = null;
	}

	private void message(int level, int code, String text) {
		if (messageListener != null) {
			messageListener.onMessage(level, code, text);
		}
	}
}
