package evvovo.proc.fo.fop;

import evvovo.JXController;

import org.apache.commons.logging.Log;

/**
 * Hands the messages of Apache FOP to the log of the active frame. Main names this class as the
 * commons-logging Log implementation before any FOP class loads. Info, warn, error and fatal are
 * on; debug and trace are off.
 */
public class JXFOPLogger implements Log {

	/**
	 * commons-logging calls this constructor with the name of the logging class.
	 *
	 * @param name the name of the log
	 */
	public JXFOPLogger(String name) {
	}

	public boolean isTraceEnabled() {
		return false;
	}

	public boolean isDebugEnabled() {
		return false;
	}

	public boolean isInfoEnabled() {
		return true;
	}

	public boolean isWarnEnabled() {
		return true;
	}

	public boolean isErrorEnabled() {
		return true;
	}

	public boolean isFatalEnabled() {
		return true;
	}

	public void trace(Object message) {
	}

	public void trace(Object message, Throwable t) {
	}

	public void debug(Object message) {
	}

	public void debug(Object message, Throwable t) {
	}

	public void info(Object message) {
		print(message, null);
	}

	public void info(Object message, Throwable t) {
		print(message, t);
	}

	public void warn(Object message) {
		print(message, null);
	}

	public void warn(Object message, Throwable t) {
		print(message, t);
	}

	public void error(Object message) {
		print(message, null);
	}

	public void error(Object message, Throwable t) {
		print(message, t);
	}

	public void fatal(Object message) {
		print(message, null);
	}

	public void fatal(Object message, Throwable t) {
		print(message, t);
	}

	/*
	 * Prints the message, and the throwable if there is one, in the log of the active frame.
	 */
	private void print(Object message, Throwable t) {
		JXController controller = JXController.getInstance();
		controller.printMessage(String.valueOf(message), false);
		if (t != null) {
			controller.printMessage(t, false);
		}
	}
}
