/*
 * Formats each message the formatter reports into one line and passes it to the shared
 * JXController. The two prefixes are read once, from the "line" group of the property depository,
 * when the listener is built.
 */
package evvovo.proc.fo.xf.jif;

import evvovo.JXController;
import evvovo.properties.JXPropertyDepository;

import jp.co.antenna.XfoJavaCtl.MessageListener;

public class JXXFjLogger implements MessageListener {
	
	private JXController controller;
	private String errorLevelPrefix;
	private String errorCodePrefix;
	
	public JXXFjLogger() {
		controller = JXController.getInstance();
		
		JXPropertyDepository propertyDepository =
				JXPropertyDepository.getInstance();
		
		errorLevelPrefix = propertyDepository.getString("line",
				"ah_formatter_error_level_prefix");
		errorCodePrefix = propertyDepository.getString("line",
				"ah_formatter_error_code_prefix");
	}
	
	/**
	 * Two spaces separate the parts, so level 2, code 100 and text "x" give levelPrefix+"2
	 * "+codePrefix+"100  x". Nothing is printed when no controller instance was available at
	 * construction.
	 */
	public void onMessage(int err_level, int err_code, String err_message) {
		String message = errorLevelPrefix
						+ err_level
						+ "  "
						+ errorCodePrefix
						+ err_code
						+ "  "
						+ err_message;
		
		if (controller != null) {
			controller.printMessage(message, false);
		}
	}
	
}
