/*
 * Opens the Settings window of the shared main window. a_ changes a choice and leaves with Cancel,
 * then with the close box, and checks that the saved configuration keeps the default SAXON
 * processor. b_ changes the XSLT processor, FO processor, language and preset folder and confirms
 * with OK. It then checks the stored configuration, the log lines, the reloaded preset list, the
 * disabled RTF job and one conversion. b_ changes the configuration for the rest of the run, so it
 * comes last in name order.
 */
package evvovo;

import static evvovo.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Settings window: OK saves and applies the settings, Cancel and the close box change nothing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

	/**
	 * The main window whose config menu opens the Settings window in both tests.
	 */
	private static JFrame frame;

	/**
	 * Temporary folder for the copied preset folder and the conversion output.
	 */
	private static Path folder;

	@BeforeClass
	public static void startProgram() throws Exception {
		// Starting from default settings makes SAXON the expected processor in a_.
		resetConfiguration();
		frame = start();
		folder = Files.createTempDirectory("settings");
	}

	private static JDialog openSettings() {
		// The click returns at once, and dialog then polls for the window by its title.
		click(frame, "config");
		return dialog(text("label", "configuration_title"));
	}

	@Test
	public void a_cancelAndTheCloseBoxChangeNothing() {
		JDialog dialog = openSettings();
		onEdt(() -> {
			// doClick runs on the event thread inside onEdt, so the radio button is changed before
			// Cancel is queued.
			button(dialog, text("label", "xslt_processor_xalan")).doClick();
			return null;
		});
		click(button(dialog, text("label", "configuration_cancel")));
		waitFor("settings closed", () -> dialog.isShowing() ? null : Boolean.TRUE);
		// Cancel kept the processor that was in force before the dialog opened.
		assertEquals(JXConfiguration.SAXON, JXConfiguration.getInstance().getXSLTProcessor());

		JDialog again = openSettings();
		// Reopening shows SAXON still selected, so Cancel did not carry the Xalan choice into the
		// dialog.
		assertTrue(onEdt(() -> button(again, text("label", "xslt_processor_saxon")).isSelected()));
		onEdt(() -> {
			button(again, text("label", "xslt_processor_xalan")).doClick();
			return null;
		});
		// The close box is sent as WINDOW_CLOSING and must behave like Cancel.
		close(again);
		waitFor("settings closed", () -> again.isShowing() ? null : Boolean.TRUE);
		assertEquals(JXConfiguration.SAXON, JXConfiguration.getInstance().getXSLTProcessor());
	}

	@Test
	public void b_okSavesAndAppliesTheSettings() throws Exception {
		Path presets = Files.createDirectories(folder.resolve("presets"));
		String preset = read(new File("preset", "standard.xml"));
		// A copy of the standard preset under a new name in a folder of its own, so the reload can
		// be checked by the first name in the list.
		Files.write(presets.resolve("copied.xml"), preset.replace("name=\"標準\"", "name=\"Copied\"").getBytes(StandardCharsets.UTF_8));

		JDialog dialog = openSettings();
		onEdt(() -> {
			button(dialog, text("label", "xslt_processor_xalan")).doClick();
			button(dialog, text("label", "fo_processor_ah_formatter")).doClick();
			for (JComboBox<?> box : findAll(dialog, JComboBox.class)) {
				// The language box is recognised by its last item being the English label; index 1
				// gives the "en" checked after OK.
				if (text("label", "language_en").equals(box.getItemAt(box.getItemCount() - 1))) {
					box.setSelectedIndex(1);
				}
			}
			return null;
		});
		List<AbstractButton> choose = onEdt(() -> {
			List<AbstractButton> buttons = findAll(dialog, AbstractButton.class);
			// Keeps only the buttons labelled select_directory_or_file; the last of them, in tree
			// order, chooses the preset folder.
			buttons.removeIf(b -> !text("label", "select_directory_or_file").equals(b.getText()));
			return buttons;
		});
		click(choose.get(choose.size() - 1));
		chooseFile(presets.toFile());
		click(button(dialog, text("label", "configuration_ok")));
		waitFor("settings closed", () -> dialog.isShowing() ? null : Boolean.TRUE);

		JXConfiguration configuration = JXConfiguration.getInstance();
		assertEquals(JXConfiguration.XALAN, configuration.getXSLTProcessor());
		assertEquals("en", configuration.getLanguage());
		assertEquals(1, configuration.getFormattingObjectsProcessorType());
		// The stored preset folder is compared as a canonical path, the form in which it is
		// checked.
		assertEquals(presets.toFile().getCanonicalPath(), configuration.getPresetDirectory());
		waitForLog(frame, text("line", "transformer_factory_impl") + "org.apache.xalan");
		waitForLog(frame, text("line", "reload_preset_success"));
		// The new folder holds only the copied preset, so its name is first in the reloaded list.
		assertEquals("Copied", onEdt(() -> find(frame, JList.class).getModel().getElementAt(0)));
		// With the FO processor type set to 1, the RTF job in the menu is disabled.
		assertFalse(onEdt(() -> menuItem(frame, "fo2rtf").isEnabled()));

		// A conversion run after OK shows the chosen FO processor in its output.
		assertTrue(FoJobsTest.xml2fo(frame, folder, "xalan.fo").contains("FO processor: ah_formatter"));
	}
}
