/*
 * Checks ColorUtility's CMYK and RGB arithmetic. It also checks that each notation written by
 * getColorString reads back through getCMYKColorValues with the same format type and the same
 * text, and that texts it cannot read fall back to the given default CMYK values.
 */
package evvovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import evvovo.util.ColorUtility;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The colour conversions and the colour texts of the presets.
 */
public class ColorUtilityTest {

	private static final int[] TYPES = {0, 10, 11, 12, 20, 21, 30, 31};

	/**
	 * Distinct values, so a result equal to them can only have come from the fallback.
	 */
	private static final float[] DEFAULTS = {0.1f, 0.2f, 0.3f, 0.4f};

	@Test
	public void cmykAndRgbConvertBothWays() {
		assertArrayEquals(new float[] {1, 1, 1}, ColorUtility.cmyk2rgb(new float[] {0, 0, 0, 0}), 0);
		assertArrayEquals(new float[] {0, 1, 1}, ColorUtility.cmyk2rgb(new float[] {1, 0, 0, 0}), 0);
		assertArrayEquals(new float[] {0, 0, 0, 1}, ColorUtility.rgb2cmyk(new float[] {0, 0, 0}), 0);
		// The Color float constructor throws for components outside 0 to 1, so building it checks
		// that 2 and -1 are clamped; the next assert checks that the input array was left
		// unchanged.
		float[] given = {2, -1, 0.5f, Float.NaN};
		new Color(ColorUtility.cmyk2rgb(given)[0], ColorUtility.cmyk2rgb(given)[1], ColorUtility.cmyk2rgb(given)[2]);
		assertArrayEquals(new float[] {2, -1, 0.5f, Float.NaN}, given, 0);
		// The step 0x0b0d07 samples 24 colours, from 0 to 23 steps, with the three channels
		// changing at different rates.
		for (int rgb = 0; rgb < 0x1000000; rgb += 0x0b0d07) {
			Color color = new Color(rgb);
			float[] back = ColorUtility.cmyk2rgb(ColorUtility.rgb2cmyk(color.getRGBColorComponents(null)));
			assertEquals(color, new Color(back[0], back[1], back[2]));
		}
	}

	@Test
	public void everyNotationReadsBackAsTheSameText() {
		// Red, teal and white have names, while 0x123456 and 0xfedcba do not; for those two, type
		// 0 gives null and is skipped.
		Color[] colors = {Color.red, new Color(0x008080), new Color(0x123456), new Color(0xfedcba), Color.white};
		for (Color color : colors) {
			Set<String> texts = new HashSet<>();
			for (int type : TYPES) {
				String text = ColorUtility.getColorString(new CMYKColorValues(color, type, DEFAULTS));
				if (type == 0 && text == null) {
					continue;
				}
				assertFalse(text, text.contains("'"));
				CMYKColorValues read = ColorUtility.getCMYKColorValues(text, DEFAULTS);
				assertEquals(text, type, read.getColorFormatType());
				assertEquals(text, ColorUtility.getColorString(read));
				// For one colour, no two format types may produce the same text.
				assertTrue(text, texts.add(text));
			}
		}
	}

	@Test
	public void anUnreadableTextGivesTheDefaultsAndAnUnnamedColourNoName() {
		// "rgb(300,0,0)" fails in the Color constructor, "cmyk(a,b,c,d)" fails in number parsing,
		// "#12345" has five digits and no parenthesis, and "rgb(1,2)" has too few arguments.
		for (String text : new String[] {null, "", "nonsense", "rgb(300,0,0)", "cmyk(a,b,c,d)", "#12345", "rgb(1,2)"}) {
			assertArrayEquals(text, DEFAULTS, ColorUtility.getCMYKColorValues(text, DEFAULTS).getColorValues(), 0);
		}
		assertNull(ColorUtility.getColorString(new CMYKColorValues(new Color(0x123456), 0, DEFAULTS)));
		// Type -1 matches no case, so the default #rrggbb branch is used.
		assertEquals("#123456", ColorUtility.getColorString(new CMYKColorValues(new Color(0x123456), -1, DEFAULTS)));
	}
}
