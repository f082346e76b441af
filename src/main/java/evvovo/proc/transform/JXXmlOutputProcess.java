/*
 * Serialises a DOM Document to outputPath with an identity transform, keeping the previous file as
 * a backup until the write is known to have succeeded. process delegates to outputXmlDocument, and
 * prepare does nothing. An existing non-empty target is first renamed aside and the new content is
 * written. On success the backup is deleted; on failure the new output is removed and the backup
 * renamed back. Exceptions are printed as stack traces rather than rethrown, and the boolean
 * result reports success.
 */
package evvovo.proc.transform;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class JXXmlOutputProcess extends JXAbstractXmlProcess {
	
	private Document inputDocument;
	protected String outputPath;
	
	
	public void setInputDocument(Document inputDocument) {
		this.inputDocument = inputDocument;
	}
	
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	
	
	
	protected void prepare() {
		
	}
	
	protected boolean process() {
		return outputXmlDocument(inputDocument, outputPath);
	}
	
	private boolean outputXmlDocument(Document document, String path) {
		boolean result = false;
		boolean renameResult = true;
		
		String backUpFilePath = null;
		
		BufferedOutputStream bs = null;
		
		Transformer transformer = null;
		
		try {
			Node root = document.getDocumentElement();
			
			// A document without a root element writes nothing and returns false, leaving any
			// existing file untouched.
			if (root != null) {
				//----- バックアップ処理開始 -----
				File backUpFile = new File(path);
				String ext = ".bak";
				int suffix = 1;
				
				// Backup names start at path.bak and then try path_2.bak, path_3.bak and so on.
				// For example, if out.xml.bak already exists, out.xml moves to out.xml_2.bak. A
				// missing or empty target gets no backup, and backUpFilePath stays null.
				if (backUpFile.exists() && backUpFile.length() > 0) {
					backUpFilePath = path + ext;
					
					File backUpDestFile = new File(backUpFilePath);
					
					while (backUpDestFile.exists()) {
						suffix++;
						backUpFilePath = path + "_" + suffix + ext;
						backUpDestFile = new File(backUpFilePath);
					}
					
					renameResult = backUpFile.renameTo(backUpDestFile);
					
					backUpFile = null;
					backUpDestFile = null;
				}
				//----- バックアップ処理終了 -----
				
				
				if (renameResult == true) {
					bs = new BufferedOutputStream(
							new FileOutputStream(path));
					DOMSource dSource = new DOMSource(root);
					
					StreamResult sResult = new StreamResult(bs);
					
					// newTransformer() without a stylesheet copies the DOM unchanged, so only the
					// encoding and indent properties shape the output.
					transformer = tFactory.newTransformer();
					transformer.setErrorListener(errorListener);
					errorListener.setVerbose(true);
					transformer.setOutputProperty("encoding", encoding);
					// 不正なencodingが設定された場合は、エラーになる。
					
					if (indent == true) {
						transformer.setOutputProperty("indent", "yes");
					}
					
					transformer.transform(dSource, sResult);
					
					bs.flush();
					
					result = true;
				}
			}
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bs != null) {
					bs.close();
				}
				
				if (result == true) {
					if (backUpFilePath != null) {
						new File(backUpFilePath).delete();
					}
				} else {
					// Only remove the output if it was actually (re)written
					if (bs != null && new File(path).exists()) {
						new File(path).delete();
					}
					// Restore the backup only if one was made
					if (backUpFilePath != null && renameResult == true) {
						new File(backUpFilePath).renameTo(new File(path));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			transformer = null;
		}
		
		return result;
	}
}
