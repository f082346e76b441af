/*
 * Renders an FO document from inputPath into the file at outputPath through an XfoObj, with
 * formatter messages sent to a JXXFjLogger. process returns true only when execute() completes
 * without throwing. Any Throwable goes to setOccurrence and false is returned. The formatter
 * object is released in finally whether or not formatting succeeded.
 */
package evvovo.proc.fo.xf.jif;

import evvovo.proc.fo.xf.JXAbstractXFProcess;
import evvovo.properties.JXPropertyDepository;

import jp.co.antenna.XfoJavaCtl.XfoException;
import jp.co.antenna.XfoJavaCtl.XfoObj;

public class JXFo2pdfXFjProcess extends JXAbstractXFProcess {
	
	protected boolean process() {
		boolean ret = false;
		XfoObj axfo = null;
		
		try {
			axfo = new XfoObj();
			
			JXXFjLogger logger = new JXXFjLogger();
			axfo.setMessageListener(logger);
			
			axfo.setDocumentURI(inputPath);
			axfo.setOutputFilePath(outputPath);
			axfo.setExitLevel(4);
			axfo.execute();
			
			ret = true;
		} catch (Throwable t) {
			setOccurrence(t);
		} finally {
			if (axfo != null) {
				try {
					// Finalize the formatter
					axfo.releaseObjectEx();
				} catch (XfoException xfo_excp) {
					// A failed release cannot change the result, so it is only printed to standard
					// output, using the prefixes from the property depository.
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
		
		return ret;
	}
}
