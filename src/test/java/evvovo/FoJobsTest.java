package evvovo;

import static evvovo.ProgramDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JPasswordField;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The XSL-FO jobs with Apache FOP: XML to XSL-FO, XML to PDF, FO to PDF, FO to RTF and the preview.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FoJobsTest {

	private static JFrame frame;

	private static Path folder;

	@BeforeClass
	public static void startProgram() throws Exception {
		resetConfiguration();
		frame = start();
		folder = Files.createTempDirectory("fo-jobs");
	}

	/** Reads the text of a PDF. */
	static String pdfText(File pdf) throws Exception {
		try (PDDocument document = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(document);
		}
	}

	/** Runs a job from the menu with an input and an output file and waits for its end. */
	static void run(JFrame frame, String job, File input, File output, String endKey) {
		click(frame, job);
		chooseFile(input);
		if (output != null) {
			chooseFile(output);
		}
		waitForLog(frame, text("line", endKey));
	}

	/** Runs XML to XSL-FO on the sample document and returns the FO. */
	static String xml2fo(JFrame frame, Path folder, String name) throws Exception {
		File fo = folder.resolve(name).toFile();
		run(frame, "xml2fo", resource("sample.xml", folder), fo, "xml2fo_success");
		return read(fo);
	}

	@Test
	public void a_xml2foWritesTheFoWithThePresetValues() throws Exception {
		String content = xml2fo(frame, folder, "out.fo");
		assertTrue(content, content.contains("fo:root"));
		assertTrue(content, content.contains("font-size=\"10.5pt\""));
		assertTrue(content, content.contains("page-width=\"210mm\""));
		assertTrue(content, content.contains("FO processor: fop"));
		// the entity comes from schema/dtd/jepax09.dtd, which the DTD setting resolves
		assertTrue(content, content.contains("This sample was made with Evvovo."));
	}

	@Test
	public void b_xml2pdfWritesAnEncryptedPdfWhenThePresetHasAnOwnerPassword() throws Exception {
		File plain = folder.resolve("plain.pdf").toFile();
		run(frame, "xml2pdf", resource("sample.xml", folder), plain, "xml2pdf_success");
		String text = pdfText(plain);
		assertTrue(text, text.contains("Sample book"));
		// the Japanese is set in IPAGothic, which FOP finds through conf/fop.xconf
		assertTrue(text, text.contains("見本"));
		assertTrue(text, text.contains("Second paragraph of text."));
		assertFalse(new String(Files.readAllBytes(plain.toPath()), StandardCharsets.ISO_8859_1).contains("/Encrypt"));

		JPasswordField password = find(tab(frame, 2), JPasswordField.class);
		onEdt(() -> {
			password.setText("owner-secret");
			return null;
		});
		assertTrue(password.isShowing());
		File encrypted = folder.resolve("encrypted.pdf").toFile();
		run(frame, "xml2pdf", resource("sample.xml", folder), encrypted, "xml2pdf_success");
		assertTrue(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.ISO_8859_1).contains("/Encrypt"));
		try (PDDocument document = PDDocument.load(encrypted)) {
			assertTrue(document.isEncrypted());
		}
	}

	@Test
	public void c_fo2pdfFormatsTheFoAndShowsFopsMessagesInTheLog() throws Exception {
		File pdf = folder.resolve("fo.pdf").toFile();
		run(frame, "fo2pdf", resource("sample.fo", folder), pdf, "fo2pdf_success");
		assertTrue(pdfText(pdf).contains("Formatted sample text"));
		// FOP reports the missing image through JXFOPLogger
		assertTrue(log(frame), log(frame).contains("missing-picture.png"));
	}

	@Test
	public void d_fo2rtfWritesRtf() throws Exception {
		File rtf = folder.resolve("out.rtf").toFile();
		run(frame, "fo2rtf", resource("sample.fo", folder), rtf, "fo2rtf_success");
		String content = read(rtf);
		assertTrue(content.startsWith("{\\rtf1"));
		assertTrue(content, content.contains("Formatted sample text"));
	}

	@Test
	public void e_fo2awtOpensFopsPreviewWindow() throws Exception {
		run(frame, "fo2awt", resource("sample.fo", folder), null, "fo2awt_success");
		Frame preview = waitFor("preview window", () -> {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && f.getClass().getName().startsWith("org.apache.fop")) {
					return f;
				}
			}
			return null;
		});
		onEdt(() -> {
			preview.dispose();
			return null;
		});
	}
}
