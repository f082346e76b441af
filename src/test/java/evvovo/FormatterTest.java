/*
 * Drives the outside XSL formatter in both processor types: type 1 through run.sh in the
 * configured folder, and type 2 through the Java interface. Before the program starts, the class
 * saves type 1 with a copy of run.sh in a folder named "xsl formatter". Tests then run in name
 * order on one frame: XML and FO to PDF from the command line, a folder without run.sh, and
 * finally type 2 on the stubs folder. The later tests change the saved configuration while the
 * program runs and rely on it being read for the next job.
 */
package evvovo;

import static evvovo.FoJobsTest.pdfText;
import static evvovo.FoJobsTest.run;
import static evvovo.ProgramDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.JFrame;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The outside XSL formatter through its stand-ins: the command line (type 1) and the Java
 * interface (type 2).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormatterTest {

	/**
	 * An absolute path, which the type 2 test later sets as the formatter folder unchanged.
	 */
	private static final String STUB = new File("stubs", "xslformatter").getAbsolutePath();

	private static JFrame frame;

	private static Path folder;

	@BeforeClass
	public static void startProgram() throws Exception {
		resetConfiguration();
		// the command line runs from a copy of the stand-in in a folder whose name has a space
		Path spaced = Files.createDirectories(Paths.get("stubs", "xsl formatter"));
		// COPY_ATTRIBUTES carries the file's attributes over, which on a POSIX file system include
		// the execute permission the copy needs to run.
		Files.copy(Paths.get(STUB, "run.sh"), spaced.resolve("run.sh"), StandardCopyOption.COPY_ATTRIBUTES);
		configure(1, spaced.toAbsolutePath().toString());
		frame = start();
		folder = Files.createTempDirectory("formatter");
	}

	/**
	 * Saves the processor type and folder together, so the next job started from the menu sees
	 * both.
	 */
	private static void configure(int type, String directory) {
		JXConfiguration configuration = JXConfiguration.getInstance();
		configuration.setFormattingObjectsProcessorType(type);
		configuration.setXslFormatterDirectory(directory);
		configuration.saveConfiguration();
	}

	@Test
	public void a_commandLineFormatsXmlWithThePresetsOptions() throws Exception {
		File pdf = folder.resolve("xml.pdf").toFile();
		// Copied into the same folder as sample.xml; the check below finds the image only if the
		// formatter resolves it from there.
		resource("picture.png", folder);
		run(frame, "xml2pdf", resource("sample.xml", folder), pdf, "xml2pdf_success");
		assertTrue(pdfText(pdf).contains("Sample book"));
		// the image beside the sample is found through -base
		try (PDDocument document = PDDocument.load(pdf)) {
			PDResources resources = document.getPage(0).getResources();
			boolean image = false;
			for (COSName name : resources.getXObjectNames()) {
				// Any image XObject on the first page is enough to set the flag.
				image |= resources.isImageXObject(name);
			}
			assertTrue(image);
		}
		String log = log(frame);
		assertTrue(log, log.contains("run.sh: formatting"));
		// application_ah_option_pdfver of the preset reaches the command line
		assertTrue(log, log.contains("run.sh: ignoring -pdfver"));
		// The option's value must reach the command line as well as its name.
		assertTrue(log, log.contains("run.sh: ignoring PDF1.4"));
	}

	@Test
	public void b_commandLineFormatsFo() throws Exception {
		File pdf = folder.resolve("fo.pdf").toFile();
		run(frame, "fo2pdf", resource("sample.fo", folder), pdf, "fo2pdf_success");
		assertTrue(pdfText(pdf).contains("Formatted sample text"));
	}

	@Test
	public void c_aFolderWithoutRunShFailsAndShowsTheCommand() throws Exception {
		// A fresh temp folder, so it surely holds no run.sh.
		String empty = Files.createTempDirectory("no-formatter").toString();
		configure(1, empty);
		File pdf = folder.resolve("none.pdf").toFile();
		run(frame, "fo2pdf", resource("sample.fo", folder), pdf, "fo2pdf_failure");
		// The logged command has the folder in single quotes followed by the separator and "run.sh
		// -d ", which shows how the path with its spaces is quoted.
		String log = waitForLog(frame, text("line", "ah_formatter_command") + "'" + empty + "'" + File.separator + "run.sh -d ");
		// File.length is 0 for a missing file, so this passes whether the PDF was never written or
		// left empty.
		assertFalse(log, pdf.length() > 0);
		// the shell's own message is the formatter's output
		assertTrue(log, log.contains(empty + File.separator + "run.sh: not found"));
	}

	@Test
	public void d_javaInterfaceFormatsXmlAndFoAndReportsToTheListener() throws Exception {
		// Switches the running program to the Java interface without restarting it.
		configure(2, STUB);
		File xmlPdf = folder.resolve("java-xml.pdf").toFile();
		run(frame, "xml2pdf", resource("sample.xml", folder), xmlPdf, "xml2pdf_success");
		assertTrue(pdfText(xmlPdf).contains("Sample book"));
		// The listener's report must appear with error level 1 after its prefix.
		assertTrue(log(frame).contains(text("line", "ah_formatter_error_level_prefix") + "1"));
		File foPdf = folder.resolve("java-fo.pdf").toFile();
		run(frame, "fo2pdf", resource("sample.fo", folder), foPdf, "fo2pdf_success");
		assertTrue(pdfText(foPdf).contains("Formatted sample text"));
	}
}
