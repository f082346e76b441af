/*
 * Scans every Java source under src/main/java for literal getString calls on the label, line and
 * menu bundles. It then checks that each key found resolves in both the Japanese and the English
 * bundle, and that no two menu keys share one text within a language.
 */
package evvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every bundle key that the code reads is there in Japanese and in English.
 */
public class BundleTest {

	/**
	 * Group 1 is the bundle name and group 2 the key; only string literals match, so keys built at
	 * run time go unchecked.
	 */
	private static final Pattern GET_STRING = Pattern.compile("getString\\(\\s*\"(label|line|menu)\"\\s*,\\s*\"(\\w+)\"\\s*\\)");

	@Test
	public void everyKeyTheCodeReadsIsInBothLanguages() throws IOException {
		Set<String> keys = new HashSet<>();
		Path sources = Paths.get(System.getProperty("basedir", "../.."), "src", "main", "java");
		try (Stream<Path> files = Files.walk(sources)) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher matcher = GET_STRING.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
				while (matcher.find()) {
					keys.add(matcher.group(1) + " " + matcher.group(2));
				}
			}
		}
		// Guards against a wrong source path or pattern, which would find no keys and let the
		// loops below pass with nothing checked.
		assertTrue(keys.size() > 200);
		for (Locale locale : new Locale[] {new Locale("ja", "JP"), new Locale("en", "US")}) {
			for (String key : keys) {
				String[] parts = key.split(" ");
				ResourceBundle bundle = ResourceBundle.getBundle("evvovo.properties." + parts[0], locale);
				// getBundle falls back to another locale's bundle when one is missing, so this
				// catches a missing translation that containsKey alone would let through.
				assertEquals(key, locale.getLanguage(), bundle.getLocale().getLanguage());
				assertTrue(locale + " " + key, bundle.containsKey(parts[1]));
			}
			ResourceBundle menu = ResourceBundle.getBundle("evvovo.properties.menu", locale);
			Set<String> texts = new HashSet<>();
			for (String key : menu.keySet()) {
				// Set.add returns false on a repeat, so two menu items with the same text fail
				// here.
				assertTrue(locale + " menu text of " + key, texts.add(menu.getString(key)));
			}
		}
	}
}
