/*
 * Stand-in for the Java interface of an XSL formatter (XfoJavaCtl.jar), a renderer that cannot be
 * had here. It holds only the members that the program calls.
 */
package jp.co.antenna.XfoJavaCtl;

/**
 * A failure of the formatter, with its error level and code.
 */
public class XfoException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorLevel;

	private final int errorCode;

	public XfoException(int errorLevel, int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorLevel = errorLevel;
		this.errorCode = errorCode;
	}

	public int getErrorLevel() {
		return errorLevel;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
