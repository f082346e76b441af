/*
 * Applies the inherited stylesheet transform from inputPath to outputPath; preparation does
 * nothing.
 */
package evvovo.proc.transform;

public class JXXsltProcess extends JXAbstractXsltProcess {
	
	protected void prepare() {
		
	}
	
	
	protected boolean process() {
		return super.xml2xml(inputPath, outputPath);
	}

}
