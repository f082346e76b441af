/*
 * Renders one Velocity template into one output file, using string values collected by name in a
 * context that persists across runs. The caller sets the template path, output path, encoding and
 * values first. prepare then builds a fresh engine whose file loader is rooted at the template's
 * directory. process renders the template through that engine into the output file. Any failure is
 * recorded as the occurrence rather than thrown, and a failure recorded by prepare makes the
 * render step return false without touching any file.
 */
package evvovo.proc.velocity;

import evvovo.proc.JXAbstractProcess;
import evvovo.util.FileUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class JXVelocityProcess extends JXAbstractProcess {

  /**
   * Replaced on every prepare call; the instance made in the constructor is never initialized with
   * properties here.
   */
  private VelocityEngine vEngine;

  /**
   * Kept for the object's whole life, so values from earlier runs stay in place until they are
   * overwritten or removed.
   */
  private VelocityContext vContext;

  private String templatePath;

  private String outputPath;

  private String encoding = "UTF-8";

  public JXVelocityProcess() {
    vEngine = new VelocityEngine();
    vContext = new VelocityContext();
  }

  public void setInputValue(String inputName, String inputValue) {
    vContext.put(inputName, inputValue);
  }

  /**
   * Copies every entry, overwriting any name already present; each key and value is cast to
   * String, so a non-String entry throws ClassCastException partway through the loop.
   */
  public void setAll(Map map) {
    String inputName;
    String inputValue;
    for (Iterator i = map.keySet().iterator(); i.hasNext();) {
      inputName = (String) i.next();
      inputValue = (String) map.get(inputName);
      vContext.put(inputName, inputValue);
    }
  }

  public void removeInputValue(String inputName) {
    vContext.remove(inputName);
  }

  public void setTemplatePath(String templatePath) {
    this.templatePath = templatePath;
  }

  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  @Override
  protected void prepare() {
    // Clears any failure from an earlier run, so it cannot block this run's render step.
    setOccurrence(null);
    Properties properties = new Properties();

    properties.setProperty("resource.loader", "FILE");
    properties.setProperty("FILE.resource.loader.class",
        "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
    // The loader root is the template's directory, so executeVelocityProcess asks only for the bare
    // name. For example, "/t/page.vm" gives the root "/t" and the name "page.vm".
    properties.setProperty("FILE.resource.loader.path", FileUtility
        .getDirectoryPath(templatePath));
    properties.setProperty("FILE.resource.loader.cache", "true");

    // Templates are read and output is written with the same encoding, UTF-8 unless setEncoding
    // changed it.
    properties.setProperty("input.encoding", encoding);
    properties.setProperty("output.encoding", encoding);
    try {
      // An engine takes its properties only at its first init, so each run starts a new one.
      vEngine = new VelocityEngine();
      vEngine.init(properties);
    } catch (Exception e) {
      // Recording the failure here makes executeVelocityProcess return false at its first check.
      setOccurrence(e);
    }
  }

  @Override
  protected boolean process() {
    return executeVelocityProcess();
  }

  protected boolean executeVelocityProcess() {
    boolean ret = false;

    if (getOccurrence() != null) {
      return ret;
    }
    Template vTemplate;
    BufferedWriter writer = null;
    try {
      // Only the file name is passed because the loader root is already the template's directory.
      vTemplate = vEngine.getTemplate(FileUtility.getName(templatePath), encoding);

      File outputDir = new File(FileUtility.getDirectoryPath(outputPath));

      // mkdir creates only the last directory level. A plain file sitting at the directory's path
      // is deleted and replaced by a directory.
      if (!outputDir.exists()) {
        outputDir.mkdir();
      } else if (!outputDir.isDirectory()) {
        outputDir.delete();
        outputDir.mkdir();
      }

      // FileOutputStream replaces any existing output file.
      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), encoding));
      vTemplate.merge(vContext, writer);
      writer.flush();

      // Reached only after the merge and flush succeed, so true means the whole output was
      // written.
      ret = true;
    } catch (ResourceNotFoundException rnfe) {
      setOccurrence(rnfe);
    } catch (ParseErrorException pee) {
      setOccurrence(pee);
    } catch (Exception e) {
      setOccurrence(e);
    } finally {
      // A close failure is ignored, and the result already decided stands.
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
        }
      }
    }
    return ret;
  }

}
