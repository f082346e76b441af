/*
 * Runs xml2epub through the main window on a sample document and checks the resulting EPUB zip,
 * then checks that a missing image folder fails the job. Before starting, the class rewrites
 * preset/standard.xml so its image folder entry selects "my pictures", a symbolic link to an
 * images folder holding picture.png; afterwards it restores the file. Tests run in name order on
 * one shared frame and temp folder, and the second test changes the preset's image folder, so it
 * must run after the first.
 */
package evvovo;

import static evvovo.FoJobsTest.run;
import static evvovo.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * XML to EPUB: the stylesheets and templates filled from the preset, then the zip.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EpubTest {

	private static JFrame frame;

	private static Path folder;

	private static final Path PRESET = Paths.get("preset", "standard.xml");

	private static String preset;

	@BeforeClass
	public static void startProgram() throws Exception {
		resetConfiguration();
		// the preset names its image folder through a link whose name has a space
		preset = read(PRESET.toFile());
		// The group keeps everything from the attribute name up to the empty selected value inside
		// one tag, and only that empty value is replaced; without a match the preset is written
		// back unchanged.
		Files.write(PRESET, preset.replaceAll("(application_image_directory\"[^>]*)selected=\"\"", "$1selected=\"my pictures\"")
				.getBytes(StandardCharsets.UTF_8));
		resource("picture.png", Files.createDirectories(Paths.get("images")));
		// createSymbolicLink throws if "my pictures" already exists.
		Files.createSymbolicLink(Paths.get("my pictures"), Paths.get("images"));
		frame = start();
		folder = Files.createTempDirectory("epub");
	}

	@AfterClass
	public static void restorePreset() throws Exception {
		// Writes back the text read before the change, so later test classes see the original
		// preset.
		Files.write(PRESET, preset.getBytes(StandardCharsets.UTF_8));
	}

	/** Chooses the image folder of the preset with its change button. */
	private static void chooseImageFolder(File imageFolder) {
		// Uses the change_file_path button on the third tab, then answers the file chooser it
		// opens.
		click(button(tab(frame, 2), text("label", "change_file_path")));
		chooseFile(imageFolder);
	}

	private static String entry(ZipFile zip, String name) throws Exception {
		return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void a_xml2epubWritesTheBook() throws Exception {
		File epub = folder.resolve("book.epub").toFile();
		run(frame, "xml2epub", resource("sample.xml", folder), epub, "xml2epub_success");
		assertTrue(log(frame), log(frame).contains("OEBPS/content.opf"));
		try (ZipFile zip = new ZipFile(epub)) {
			List<String> names = new ArrayList<>();
			zip.stream().forEach(e -> names.add(e.getName()));
			// An EPUB zip must begin with an uncompressed mimetype entry, so the order and the
			// STORED method are both checked.
			assertEquals("mimetype", names.get(0));
			assertEquals(ZipEntry.STORED, zip.getEntry("mimetype").getMethod());
			assertEquals("application/epub+zip", entry(zip, "mimetype"));
			// The image must come from the linked folder whose name has a space.
			assertTrue(names.toString(), names.contains("OEBPS/image/picture.png"));
			assertTrue(entry(zip, "META-INF/container.xml").contains("OEBPS/content.opf"));
			String opf = entry(zip, "OEBPS/content.opf");
			assertTrue(opf, opf.contains("href=\"image/picture.png\""));
			assertTrue(opf, opf.contains("Sample book"));
			assertTrue(entry(zip, "OEBPS/toc.ncx").contains("Sample book"));
			assertTrue(entry(zip, "OEBPS/text.xhtml").contains("Second paragraph of text."));
			String css = entry(zip, "OEBPS/style.css");
			// The font size and colour must come from the preset's values.
			assertTrue(css, css.contains("font-size: 10.5pt;"));
			assertTrue(css, css.contains("color: black;"));
		}
	}

	@Test
	public void b_aMissingImageFolderFailsTheRun() throws Exception {
		// The folder must exist for the chooser to pick it, and is deleted afterwards so the job
		// finds it missing.
		File images = Files.createDirectories(folder.resolve("gone")).toFile();
		chooseImageFolder(images);
		images.delete();
		click(frame, "xml2epub");
		chooseFile(resource("sample.xml", folder));
		chooseFile(folder.resolve("failed.epub").toFile());
		// Waits for the job's failure line, then checks that the log names the missing folder.
		String log = waitForLog(frame, text("line", "xml2epub_failure"));
		assertTrue(log, log.contains(text("line", "zip_input_directory_not_found_1")));
		assertTrue(log, log.contains("gone"));
	}
}
