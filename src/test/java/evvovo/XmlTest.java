/*
 * Switches on XML to XML in the saved configuration before the program starts, then checks that
 * the Settings window offers its tab and that the job writes XML as the preset says. b_ expects
 * indented UTF-8 output. c_ changes tab 2 of the preset to Shift_JIS and to no indent, then
 * converts a fresh copy of sample.xml. Both conversions write into a temporary folder.
 */
package evvovo;

import static evvovo.FoJobsTest.run;
import static evvovo.ProgramDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * XML to XML, offered when xml2xmlAvairable is true in conf/configuration.xml.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XmlTest {

	private static JFrame frame;

	private static Path folder;

	@BeforeClass
	public static void startProgram() throws Exception {
		// The flag is set on the reset configuration and saved before start, so the program reads
		// it when it starts.
		resetConfiguration();
		JXConfiguration configuration = JXConfiguration.getInstance();
		configuration.setXml2xmlAvairable(true);
		configuration.saveConfiguration();
		frame = start();
		folder = Files.createTempDirectory("xml");
	}

	@Test
	public void a_settingsShowTheXmlTab() {
		click(frame, "config");
		JDialog dialog = dialog(text("label", "configuration_title"));
		// indexOfTab gives -1 when no tab has the title.
		boolean xmlTab = onEdt(() -> find(dialog, JTabbedPane.class).indexOfTab(text("label", "tab_xml")) >= 0);
		// The dialog is closed before the assertion, so a failing check does not leave it open for
		// later tests.
		close(dialog);
		waitFor("settings closed", () -> dialog.isShowing() ? null : Boolean.TRUE);
		assertTrue(xmlTab);
	}

	@Test
	public void b_xml2xmlWritesIndentedXmlInThePresetsEncoding() throws Exception {
		File out = folder.resolve("indented.xml").toFile();
		// Copies sample.xml from the test resources into the temporary folder and runs the xml2xml
		// job on it, passing the success key that ends the wait.
		run(frame, "xml2xml", resource("sample.xml", folder), out, "xml2xml_success");
		String content = read(out);
		assertTrue(content, content.contains("encoding=\"UTF-8\""));
		// Any indent of three or two spaces, or a tab, before <head> counts as indented.
		assertTrue(content, content.contains("\n   <head>") || content.contains("\n  <head>") || content.contains("\n\t<head>"));
		assertTrue(content, content.contains("This sample was made with Evvovo."));
	}

	@Test
	public void c_indentOffAndAnotherEncodingFollowThePreset() throws Exception {
		// Tab 2 holds the XML options; the encoding and the indent switch are set through its
		// combo boxes.
		select(tab(frame, 2), "Shift_JIS");
		select(tab(frame, 2), "いいえ");
		File out = folder.resolve("flat.xml").toFile();
		run(frame, "xml2xml", resource("sample.xml", folder), out, "xml2xml_success");
		// The file is decoded as Shift_JIS, the encoding the preset now asks for.
		String content = new String(Files.readAllBytes(out.toPath()), Charset.forName("Shift_JIS"));
		assertTrue(content, content.contains("encoding=\"Shift_JIS\""));
		// Line breaks before the <doc element, such as after the XML declaration, are allowed; any
		// break from <doc onward fails the check.
		assertFalse(content, content.contains("\n") && content.substring(content.indexOf("<doc")).contains("\n"));
	}
}
