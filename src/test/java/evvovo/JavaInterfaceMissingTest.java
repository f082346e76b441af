/*
 * Moves lib/XfoJavaCtl.jar aside and starts the program with processor type 2. It checks that
 * xml2pdf and fo2pdf each log the missing-jar message and that no file chooser opens; the finally
 * block moves the jar back even when an assertion fails.
 */
package evvovo;

import static evvovo.ProgramDriver.*;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.junit.Test;

/**
 * Without lib/XfoJavaCtl.jar a type-2 run stops before it asks for a file.
 */
public class JavaInterfaceMissingTest {

	@Test
	public void aType2RunWithoutTheJarStopsWithItsMessage() throws Exception {
		File jar = new File("lib", "XfoJavaCtl.jar");
		File aside = new File("XfoJavaCtl.jar.aside");
		Files.move(jar.toPath(), aside.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			resetConfiguration();
			JXConfiguration configuration = JXConfiguration.getInstance();
			configuration.setFormattingObjectsProcessorType(2);
			configuration.saveConfiguration();
			JFrame frame = start();
			click(frame, "xml2pdf");
			waitForLog(frame, text("line", "xfo_java_ctl_not_found"));
			click(frame, "fo2pdf");
			// With a limit of -1, split keeps trailing empty parts, so two occurrences of the
			// message give exactly three parts.
			waitFor("second message", () -> log(frame).split(text("line", "xfo_java_ctl_not_found"), -1).length == 3 ? Boolean.TRUE : null);
			// Both jobs must stop before asking for a file, so no chooser may be found.
			assertNull(find(JFileChooser.class));
		} finally {
			Files.move(aside.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
