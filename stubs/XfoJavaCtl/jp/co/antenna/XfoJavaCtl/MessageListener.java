/*
 * Stand-in for the Java interface of an XSL formatter (XfoJavaCtl.jar), a renderer that cannot be
 * had here. It holds only the members that the program calls.
 */
package jp.co.antenna.XfoJavaCtl;

/**
 * Receives the messages of the formatter.
 */
public interface MessageListener {

	void onMessage(int errLevel, int errCode, String errMessage);
}
