/*
 * Adds input, output and stylesheet paths to the shared transform settings and provides xml2xml,
 * which applies the stylesheet to a source XML file. Subclasses call xml2xml from their process
 * step, so tFactory, errorListener and styleSheetFilePath must be set beforehand. With a null
 * result path the transformed text is kept in memory and exposed through getOutput. Otherwise it
 * is written to that file.
 */
package evvovo.proc.transform;

import evvovo.JXConfiguration;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public abstract class JXAbstractXsltProcess extends JXAbstractXmlProcess {
	
	protected String inputPath;
	protected String outputPath;
	protected Map outputOptions;
	
	protected String styleSheetFilePath;
	protected String output;
	
	
	public JXAbstractXsltProcess() {
		super();
	}
	
	
	public void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}
	
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	
	public void setOutOptions(Map outputOptions) {
		this.outputOptions = outputOptions;
	}
	
	public String getOutput() {
		return output;
	}
	
	
	public void setStyleSheetFilePath(String styleSheetFilePath) {
		this.styleSheetFilePath = styleSheetFilePath;
	}
	
	/**
	 * Returns true only after both the transform and the flush succeed. Any Throwable is passed to
	 * setOccurrence and false is returned, leaving output unchanged.
	 */
	protected boolean xml2xml(String sourceXmlFilePath, String resultXmlFilePath) {
		boolean ret = false;
		
		OutputStream os = null;
		BufferedOutputStream bs = null;
		Transformer transformer = null;
		
		StreamSource sSource_xml = null;
		StreamSource sSource_xsl = null;
		StreamResult sResult = null;
		
		JXConfiguration configuration = JXConfiguration.getInstance();
		
		try {
			if (resultXmlFilePath == null) {
				os = new ByteArrayOutputStream();
			} else {
				os = new FileOutputStream(resultXmlFilePath);
			}
			bs = new BufferedOutputStream(os);
			
			// With a DTD path configured, the source is read from an opened stream and the DTD
			// path becomes its system ID. Relative references such as the DTD are then resolved
			// against that path instead of the source file's location.
			if (configuration.isDtdFilePathEnable()) {
				sSource_xml = new StreamSource();
				sSource_xml.setInputStream(new FileInputStream(
						new File(sourceXmlFilePath)));
				sSource_xml.setSystemId(configuration.getDtdFilePath());
			} else {
				sSource_xml = new StreamSource(new File(sourceXmlFilePath));
			}
			
			sSource_xsl = new StreamSource(new File(styleSheetFilePath));
			
			sResult = new StreamResult(bs);
			
			transformer = tFactory.newTransformer(sSource_xsl);
			transformer.setErrorListener(errorListener);
			errorListener.setVerbose(true);
			transformer.setOutputProperty("encoding", encoding);
			// 不正なencodingが設定された場合は、エラーになる。
			
			if (indent == true) {
				transformer.setOutputProperty("indent", "yes");
			}
			
			transformer.transform(sSource_xml, sResult);
			
			bs.flush();
			
			if (resultXmlFilePath == null) {
				// Runs after flush, so every buffered byte has reached the array. The bytes are
				// decoded with the same encoding the transformer was told to write.
				output = ((ByteArrayOutputStream)os).toString(encoding);
			}
			
			ret = true;
			
		} catch (Throwable t) {
			setOccurrence(t);
		} finally {
			if (bs != null) {
				try {
					// Closing the buffered stream also closes the underlying file or byte stream.
					// A close failure is recorded but leaves ret as it was.
					bs.close();
				} catch (IOException ioe) {
					setOccurrence(ioe);
				}
			}
			
			bs = null;
			
			// The source stream opened for a configured DTD path is closed here.
			if (sSource_xml != null && sSource_xml.getInputStream() != null) {
				try {
					sSource_xml.getInputStream().close();
				} catch (IOException ioe) {
				}
			}
			transformer = null;
			sSource_xml = null;
			sSource_xsl = null;
			sResult = null;
		}
		
		return ret;
	}
}
