/*
 * Checks the start-up check for a lib folder. The test points user.dir at a new empty temporary
 * folder, starts the program, acknowledges the lib_directory_not_found warning with OK and expects
 * the exit status 1. The finally block restores user.dir so that later tests run in the real
 * working directory again.
 */
package evvovo;

import static evvovo.ProgramDriver.*;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Without a lib folder in the working directory the program warns and ends with status 1.
 */
public class LibMissingTest {

	@Test
	public void aMissingLibFolderIsWarnedOfAndEndsTheProgram() throws Exception {
		String workingDirectory = System.getProperty("user.dir");
		System.setProperty("user.dir", Files.createTempDirectory("no-lib").toString());
		try {
			trapExit();
			Main.main(new String[0]);
			answer(optionPane(text("label", "lib_directory_not_found")), JOptionPane.OK_OPTION, false);
			// exitStatus stays null until trapExit's security manager records the status of a
			// System.exit called from evvovo.Main or an evvovo.JX class, so the wait ends only
			// when the program tries to end.
			waitFor("exit", () -> exitStatus);
			assertEquals(Integer.valueOf(1), exitStatus);
		} finally {
			System.setProperty("user.dir", workingDirectory);
		}
	}
}
