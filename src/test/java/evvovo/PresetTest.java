/*
 * Edits the preset through the value panels of the main window's three tabs. Each change is
 * checked in the XSL-FO that the next conversion writes into a temporary folder, or in the preset
 * files that saving writes. The tests run in name order and build on each other: the A5 page and
 * the 12.0pt size set in b_ are still expected in c_, and the red colour chosen in d_ is expected
 * in the file that e_ saves. startProgram edits preset/standard.xml before the program starts so
 * that the program reads those edits.
 */
package evvovo;

import static evvovo.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evvovo.gui.JXFrame;
import evvovo.gui.panel.JXAppendableListValuePanel;
import evvovo.gui.panel.JXBorderValuePanel;
import evvovo.gui.panel.JXColorNameColorChooserPanel;
import evvovo.gui.panel.JXColorValuePanel;
import evvovo.gui.panel.JXComplexValuePanel;
import evvovo.gui.panel.JXFilePathValuePanel;
import evvovo.gui.panel.JXListValuePanel;
import evvovo.gui.panel.JXNumberValuePanel;
import evvovo.gui.panel.JXPasswordValuePanel;
import evvovo.gui.panel.JXStringValuePanel;
import evvovo.preset.JXPresetManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Editing, saving and loading the preset, and what its values do in the next conversion.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PresetTest {

	/**
	 * The first main window; every tab, conversion and save in this class goes through it.
	 */
	private static JFrame frame;

	/**
	 * Temporary folder that receives the FO outputs of the conversions.
	 */
	private static Path folder;

	@BeforeClass
	public static void startProgram() throws Exception {
		// Deleting conf/configuration.xml makes the program start with its default settings.
		resetConfiguration();
		// the margins may be given in mm or pt, and new margins have no template
		Path preset = Paths.get("preset", "standard.xml");
		// Offering "mm, pt" lets h_ switch the margin unit to pt. Because `.*` does not cross line
		// breaks, only template elements that fit on one line are removed, which leaves the new
		// margin item in h_ without a template.
		Files.write(preset, read(preset.toFile()).replace("unit=\"mm\"", "unit=\"mm, pt\"")
				.replaceAll("<template>.*</template>", "").getBytes(StandardCharsets.UTF_8));
		frame = start();
		folder = Files.createTempDirectory("preset");
	}

	/** The content of a tab of the preset, shown. */
	private static Component tab(int index) {
		// Selects the tab on the event thread before returning its content, so panels on that tab
		// are showing for isShowing checks.
		return ProgramDriver.tab(frame, index);
	}

	private static String xml2fo(String name) throws Exception {
		// Runs a conversion through the shared frame into the temporary folder; the tests search
		// the FO text it returns.
		return FoJobsTest.xml2fo(frame, folder, name);
	}

	private static String presetFile(String name) throws Exception {
		// Relative to the working directory, where the program keeps its preset folder.
		return read(new File("preset", name));
	}

	@Test
	public void a_theTabsShowAllNineValueKinds() {
		List<Class<?>> kinds = new ArrayList<>();
		// Only tabs 0 to 2 are searched; a kind found on several tabs is counted once.
		for (int i = 0; i < 3; i++) {
			Component content = tab(i);
			for (Class<?> kind : new Class<?>[] {JXNumberValuePanel.class, JXStringValuePanel.class,
					JXPasswordValuePanel.class, JXFilePathValuePanel.class, JXColorValuePanel.class,
					JXListValuePanel.class, JXBorderValuePanel.class, JXAppendableListValuePanel.class,
					JXComplexValuePanel.class}) {
				if (!findAll(content, kind).isEmpty() && !kinds.contains(kind)) {
					kinds.add(kind);
				}
			}
		}
		// Nine distinct kinds means each class in the list has at least one panel on some tab.
		assertEquals(9, kinds.size());
	}

	@Test
	public void b_changedValuesReachTheNextConversion() throws Exception {
		// select looks in every combo box of the tab and picks the first one that holds the item;
		// it fails if none does. A5 gives the 148mm by 210mm page checked below.
		select(tab(0), "A5");
		// This margin item gives the margin="10mm" expected below.
		select(tab(0), "狭い");
		Component text = tab(1);
		// Swing components are changed on the event thread through onEdt, which waits for the
		// change before the conversion starts.
		onEdt(() -> {
			// 点線, the third border item
			find(find(text, JXBorderValuePanel.class), JComboBox.class).setSelectedIndex(2);
			// The first spinner on tab 1; the value 12.0 appears in the FO as font-size="12.0pt".
			find(text, JSpinner.class).setValue(12.0);
			return null;
		});
		String fo = xml2fo("changed.fo");
		assertTrue(fo, fo.contains("font-size=\"12.0pt\""));
		assertTrue(fo, fo.contains("page-width=\"148mm\""));
		assertTrue(fo, fo.contains("page-height=\"210mm\""));
		assertTrue(fo, fo.contains("margin=\"10mm\""));
		assertTrue(fo, fo.contains("border-bottom=\"1pt dotted\""));
	}

	@Test
	public void c_getValuesFromPresetFillsOneStylesheetFromTwoDestinations() throws Exception {
		JXFrame jxFrame = (JXFrame) JXController.getInstance().getFrames().iterator().next();
		// Asks the preset manager directly, on the event thread, with "xsl-fo" and false. Besides
		// returning the option map, the call writes the XSLT stylesheets read below.
		HashMap<?, ?> settings = onEdt(() -> JXPresetManager.getInstance().getValuesFromPreset(jxFrame, "xsl-fo", false));
		assertEquals("PDF1.4", settings.get("application_ah_option_pdfver"));
		assertEquals("", settings.get("application_fop_option_o"));
		// The generated stylesheet is read from the program's temporary stylesheet folder, so it
		// reflects the preset values left by b_.
		String stylesheet = read(new File(JXConfiguration.TMP_XSLT_STYLESHEET_PATH, "common_attr_var.xsl"));
		// "page" and "text" both name common_attr_var.xsl
		assertTrue(stylesheet, stylesheet.contains("'148mm'"));
		assertTrue(stylesheet, stylesheet.contains("'12.0pt'"));
		assertTrue(stylesheet, stylesheet.contains("'fop'"));
	}

	@Test
	public void d_colourChooserWritesTheChosenColourInTheChosenFormat() throws Exception {
		Component text = tab(1);
		JSeparator separator = find(text, JSeparator.class);
		// The separator starts in the preset's colour, a teal with alpha 180, before the chooser
		// changes it.
		assertEquals(new Color(0, 128, 128, 180), separator.getBackground());

		// click does not wait, because the chooser is modal; dialog then polls until it shows.
		click(button(text, text("label", "change_color")));
		JDialog chooser = dialog(text("label", "color_chooser_title"));
		onEdt(() -> {
			JXColorNameColorChooserPanel names = find(chooser, JXColorNameColorChooserPanel.class);
			assertTrue(names.isShowing());
			// Choosing "red" in the list of colour names; the check below waits for no event, it
			// only finds a label that now reads "red".
			find(names, JList.class).setSelectedValue("red", true);
			return null;
		});
		assertTrue(onEdt(() -> {
			for (JLabel label : findAll(chooser, JLabel.class)) {
				if ("red".equals(label.getText())) {
					return true;
				}
			}
			return false;
		}));
		click(button(chooser, text("label", "alter_color_format")));
		// This is an input dialog, so the chosen format goes in as input value with OK; the name
		// card must then give way to another card, which the next wait detects.
		answer(optionPane(text("label", "color_format_selection")), "#ff0000", true);
		waitFor("rgb card", () -> find(chooser, JXColorNameColorChooserPanel.class).isShowing() ? null : Boolean.TRUE);
		click(button(chooser, text("label", "color_chooser_ok")));
		waitFor("chooser closed", () -> chooser.isShowing() ? null : Boolean.TRUE);
		String fo = xml2fo("red.fo");
		// The chosen colour reaches the FO in the format picked, "#ff0000".
		assertTrue(fo, fo.contains("color=\"#ff0000\""));
	}

	@Test
	public void e_savePresetWritesTheFile() throws Exception {
		Component text = tab(1);
		onEdt(() -> {
			// Every text field directly inside a string value panel gets the same text, so its
			// selected value can be found in the saved file.
			for (JTextField field : findAll(text, JTextField.class)) {
				if (field.getParent() instanceof JXStringValuePanel) {
					field.setText("Running head");
				}
			}
			return null;
		});
		// a save as whose file dialog is cancelled renames nothing
		click(frame, "save_as_preset");
		// A name is entered for the save-as, and then its file dialog is cancelled.
		answer(optionPane(text("label", "save_preset")), "Cancelled", true);
		JFileChooser chooser = waitFor("file dialog", () -> find(JFileChooser.class));
		onEdt(() -> {
			chooser.cancelSelection();
			return null;
		});
		// Plain save writes back to standard.xml; the success line in the log marks the end of the
		// write.
		click(frame, "save_preset");
		waitForLog(frame, text("line", "output_preset_success_2"));
		String preset = presetFile("standard.xml");
		// The name is still the original one, so the cancelled save-as did not rename the preset.
		assertTrue(preset, preset.contains("name=\"標準\""));
		assertTrue(preset, preset.contains("selected=\"Running head\""));
		// The colour chosen in d_ is saved with the preset.
		assertTrue(preset, preset.contains("selected=\"#ff0000\""));
	}

	@Test
	public void f_savePresetAsWritesItUnderTheNameAndLoadPresetListsIt() throws Exception {
		click(frame, "save_as_preset");
		answer(optionPane(text("label", "save_preset")), "My preset", true);
		// The file is chosen without an extension; the assertion below expects mine.xml, so the
		// program adds the suffix.
		chooseFile(new File("preset", "mine"));
		waitForLog(frame, text("line", "output_preset_success_2"));
		assertTrue(presetFile("mine.xml").contains("name=\"My preset\""));

		// Reloading reads the preset folder again; the list then holds the new preset's name.
		click(frame, "load_preset");
		waitForLog(frame, text("line", "reload_preset_success"));
		// The first JList in the frame is the preset list; its model is copied on the event
		// thread.
		List<Object> names = onEdt(() -> {
			List<Object> list = new ArrayList<>();
			JList<?> presets = find(frame, JList.class);
			for (int i = 0; i < presets.getModel().getSize(); i++) {
				list.add(presets.getModel().getElementAt(i));
			}
			return list;
		});
		assertTrue(names.toString(), names.contains("My preset"));
	}

	@Test
	public void g_theSubCategoryLinkOpensItsDescription() {
		Component text = tab(1);
		// The sub-category link is the button whose HTML text underlines 本文.
		AbstractButton link = onEdt(() -> {
			for (AbstractButton button : findAll(text, AbstractButton.class)) {
				if (button.getText().contains("<u>本文</u>")) {
					return button;
				}
			}
			return null;
		});
		click(link);
		// The description window's title is the bundle text wrapped around the sub-category name.
		String title = text("label", "description_title_1") + "本文" + text("label", "description_title_2");
		JFrame description = waitFor("description", () -> {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && title.equals(f.getTitle())) {
					return (JFrame) f;
				}
			}
			return null;
		});
		// The page loads after the window shows, so the editor text is polled on the event thread
		// until it holds "running title".
		waitFor("page", () -> onEdt(() -> find(description, JEditorPane.class).getText()).contains("running title") ? Boolean.TRUE : null);
		onEdt(() -> {
			// The window is disposed so that later lookups over all frames do not find it.
			description.dispose();
			return null;
		});
	}

	@Test
	public void h_theMarginListTakesOtherUnitsAndNewItems() throws Exception {
		Component page = tab(0);
		JXAppendableListValuePanel margins = find(page, JXAppendableListValuePanel.class);
		// Choosing the margin item makes its number panel the visible one, found below by
		// isShowing.
		select(margins, "狭い");
		JXNumberValuePanel shown = onEdt(() -> {
			for (JXNumberValuePanel number : findAll(margins, JXNumberValuePanel.class)) {
				if (number.isShowing()) {
					return number;
				}
			}
			return null;
		});
		// "pt" is offered because startProgram changed the unit list to "mm, pt"; the value 10
		// stays and the unit changes.
		select(shown, "pt");
		String fo = xml2fo("pt.fo");
		assertTrue(fo, fo.contains("margin=\"10pt\""));

		JComboBox<?> items = find(margins, JComboBox.class);
		for (String name : new String[] {"", "Wide"}) {
			// invokeLater, not onEdt: choosing the append entry opens a modal input dialog, and
			// invokeAndWait would hold the test thread until it closed, so answer could never run.
			SwingUtilities.invokeLater(() -> items.setSelectedItem(text("label", "append_item")));
			// The empty name goes first; it must append nothing, while "Wide" must add one item.
			answer(optionPane(text("label", "append_item_name")), name, true);
			// The selection leaves the append entry once the dialog is answered, so polling for
			// that keeps the loop from opening the next dialog too early.
			waitFor("item chosen", () -> onEdt(() -> items.getSelectedItem().equals(text("label", "append_item")) ? null : Boolean.TRUE));
		}
		// a blank name appends nothing; a name appends an item, without a template too
		List<Object> names = onEdt(() -> {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < items.getItemCount(); i++) {
				list.add(items.getItemAt(i));
			}
			return list;
		});
		// Six items in all, counting the one "Wide" added; the blank name added none.
		assertEquals(names.toString(), 6, names.size());
		assertEquals("Wide", onEdt(items::getSelectedItem));
	}
}
