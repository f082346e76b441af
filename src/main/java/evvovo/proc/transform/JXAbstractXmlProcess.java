/*
 * Holds the transform settings shared by the XML processes. Callers must set the
 * TransformerFactory and JXErrorListener before processing, since subclasses use both without null
 * checks. Indentation and encoding default to off and UTF-8.
 */
package evvovo.proc.transform;

import evvovo.JXErrorListener;
import evvovo.proc.JXAbstractProcess;

import javax.xml.transform.TransformerFactory;

public abstract class JXAbstractXmlProcess extends JXAbstractProcess{
	
	protected TransformerFactory tFactory;
	protected JXErrorListener errorListener;
	
	protected boolean indent;
	protected String encoding;
	
	
	public JXAbstractXmlProcess() {
		indent = false;
		encoding = "UTF-8";
	}
	
	
	public void setTransformerFactory(TransformerFactory tFactory) {
			this.tFactory = tFactory;
		}
	
	public void setErrorListener(JXErrorListener errorListener) {
		this.errorListener = errorListener;
	}
	
	public void setIndent(boolean indent) {
		this.indent = indent;
	}
	
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
}
