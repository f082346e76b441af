/*
 * Saves a configuration with English and a stylesheet folder that does not exist, then starts the
 * program through Main.main. It checks that a warning naming the missing folder comes first, that
 * the Settings dialog follows, and that the menu and language choice are English.
 */
package evvovo;

import static evvovo.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * A start with a saved configuration: English, and a stylesheet folder that does not exist.
 */
public class ConfiguredStartTest {

	@Test
	public void theWindowsAreEnglishAndAMissingFolderIsWarnedOfBeforeSettingsOpen() {
		resetConfiguration();
		JXConfiguration configuration = JXConfiguration.getInstance();
		configuration.setLanguage("en");
		configuration.setStyleSheetDirectory4xslFo(new File("missing-stylesheets").getAbsolutePath());
		configuration.saveConfiguration();
		trapExit();
		Main.main(new String[0]);

		JOptionPane warning = optionPane("The files or folders of these settings were not found:");
		assertTrue(String.valueOf(warning.getMessage()).contains("XSL-FO stylesheet folder"));
		answer(warning, JOptionPane.OK_OPTION, false);

		JDialog settings = dialog("Settings");
		JFrame frame = mainFrames().get(0);
		assertEquals("File", onEdt(() -> frame.getJMenuBar().getMenu(0).getText()));
		assertEquals("English", onEdt(() -> {
			// The dialog can hold several combo boxes; the one whose last item is English is taken
			// as the language choice.
			for (JComboBox<?> box : findAll(settings, JComboBox.class)) {
				if ("English".equals(box.getItemAt(box.getItemCount() - 1))) {
					return box.getSelectedItem();
				}
			}
			return null;
		}));
		close(settings);
		// Waits until the dialog has actually stopped showing before the test ends.
		waitFor("settings closed", () -> settings.isShowing() ? null : Boolean.TRUE);
	}
}
