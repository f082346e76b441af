/*
 * Converts an XML file to PDF in two stages. The inherited xml2xml applies the configured
 * stylesheet and writes an FO file into the temporary output directory, and an XfoObj then formats
 * that file into outputPath. The temporary directory is cleared first, and the FO file is deleted
 * at the end whatever the outcome. true is returned only when both stages succeed.
 */
package evvovo.proc.fo.xf.jif;

import evvovo.JXConfiguration;
import evvovo.proc.transform.JXXsltProcess;
import evvovo.properties.JXPropertyDepository;
import evvovo.util.FileUtility;

import java.io.File;

import jp.co.antenna.XfoJavaCtl.XfoException;
import jp.co.antenna.XfoJavaCtl.XfoObj;

public class JXXml2pdfXFjProcess extends JXXsltProcess {
	
	protected boolean process() {
		boolean ret = false;
		
		FileUtility.clearDirectory(
				JXConfiguration.TMP_OUTPUT_PATH);
		
		File temporary = null;
		String temporaryFilePath = "";
		
		int num = 0;
		
		// Picks the first unused name temporary_file_N.fo, counting from 0. After the directory
		// was cleared this is normally temporary_file_0.fo. The loop runs at least once because
		// temporary starts as null.
		while (temporary == null || temporary.exists()) {
			temporaryFilePath = JXConfiguration.TMP_OUTPUT_PATH
			+ File.separator
			+ "temporary_file_"
			+ num++
			+ ".fo";
			
			temporary = new File(temporaryFilePath);
		}
		
		// If the transform fails, the formatter is never created and ret stays false; xml2xml has
		// already recorded the failure.
		if (super.xml2xml(inputPath, temporaryFilePath) == true) {
			XfoObj axfo = null;
			
			try {
				
				axfo = new XfoObj();
				
				JXXFjLogger logger = new JXXFjLogger();
				axfo.setMessageListener(logger);
				
				axfo.setDocumentURI(temporaryFilePath);
				axfo.setOutputFilePath(outputPath);
				axfo.setExitLevel(4);
				axfo.execute();
				
				ret = true;
			} catch (Throwable t) {
				setOccurrence(t);
			} finally {
				// Finalize the formatter
				if (axfo != null) {
					try {
						axfo.releaseObjectEx();
					} catch( XfoException xfo_excp ) {
						JXPropertyDepository propertyDepository =
								JXPropertyDepository.getInstance();
						String errorLevelPrefix = propertyDepository.getString(
								"line", "ah_formatter_error_level_prefix");
						String errorCodePrefix = propertyDepository.getString(
								"line", "ah_formatter_error_code_prefix");
						System.out.println(	errorLevelPrefix
								+ xfo_excp.getErrorLevel()
								+ "\n"
								+ errorCodePrefix
								+ xfo_excp.getErrorCode()
								+ "\n"
								+ xfo_excp.getErrorMessage() );
					}
				}
			}
		}
		
		// The naming loop always assigns temporary, so this always runs. delete() returns false
		// without error if xml2xml never created the file.
		if (temporary != null) {
			temporary.delete();
			temporary = null;
		}
		
		return ret;
	}
	
}
