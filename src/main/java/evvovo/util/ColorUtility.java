package evvovo.util;

import evvovo.CMYKColorValues;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts colours between RGB and CMYK, and between CMYKColorValues and the colour texts that the
 * presets and the XSL-FO stylesheets use. The format types are 0 (colour name), 10 (#rrggbb), 11
 * (rgb(r,g,b)), 12 (rgb(r%,g%,b%)), 20 (cmyk(c,m,y,k) in 0-1), 21 (cmyk(c%,m%,y%,k%)), 30
 * (rgb-icc(r,g,b,#CMYK,c,m,y,k)) and 31 (rgb-icc(r%,g%,b%,#CMYK,c,m,y,k)).
 */
public class ColorUtility {

	/**
	 * The colour names offered by the colour name card (the colour keywords of CSS2 and XSL 1.1).
	 */
	public static final String[] colorNameTable = {
		"aqua", "black", "blue", "fuchsia", "gray", "green", "lime", "maroon",
		"navy", "olive", "purple", "red", "silver", "teal", "white", "yellow"
	};

	/**
	 * The colours of colorNameTable, index by index.
	 */
	private static final Color[] colorTable = {
		new Color(0x00ffff), new Color(0x000000), new Color(0x0000ff), new Color(0xff00ff),
		new Color(0x808080), new Color(0x008000), new Color(0x00ff00), new Color(0x800000),
		new Color(0x000080), new Color(0x808000), new Color(0x800080), new Color(0xff0000),
		new Color(0xc0c0c0), new Color(0x008080), new Color(0xffffff), new Color(0xffff00)
	};

	/**
	 * The alpha value of a partly transparent colour.
	 */
	private static final int TRANSPARENT_ALPHA = 180;

	private ColorUtility() {
	}

	/**
	 * Converts C, M, Y, K (0.0 - 1.0) to R, G, B (0.0 - 1.0). Values out of range are clamped, and
	 * the given array is not changed.
	 */
	public static float[] cmyk2rgb(float[] cmyk) {
		float k = clamp(cmyk[3]);
		return new float[] {
			(1 - clamp(cmyk[0])) * (1 - k),
			(1 - clamp(cmyk[1])) * (1 - k),
			(1 - clamp(cmyk[2])) * (1 - k)
		};
	}

	/**
	 * Converts R, G, B (0.0 - 1.0) to C, M, Y, K (0.0 - 1.0), the inverse of cmyk2rgb.
	 */
	public static float[] rgb2cmyk(float[] rgb) {
		float r = clamp(rgb[0]);
		float g = clamp(rgb[1]);
		float b = clamp(rgb[2]);
		float k = 1 - Math.max(r, Math.max(g, b));
		if (k >= 1) {
			return new float[] {0, 0, 0, 1};
		}
		return new float[] {(1 - r - k) / (1 - k), (1 - g - k) / (1 - k), (1 - b - k) / (1 - k), k};
	}

	/**
	 * Returns the text of the colour in the format type of the values. For type 0 it is the name of
	 * the colour, or null when no name has that colour; an unknown type gives #rrggbb.
	 */
	public static String getColorString(CMYKColorValues values) {
		Color color = values.getColor();
		float[] cmyk = values.getColorValues();
		switch (values.getColorFormatType()) {
		case 0:
			for (int i = 0; i < colorTable.length; i++) {
				if (colorTable[i].getRGB() == color.getRGB()) {
					return colorNameTable[i];
				}
			}
			return null;
		case 11:
			return "rgb(" + rgbList(color, false) + ")";
		case 12:
			return "rgb(" + rgbList(color, true) + ")";
		case 20:
			return "cmyk(" + cmykList(cmyk, false) + ")";
		case 21:
			return "cmyk(" + cmykList(cmyk, true) + ")";
		case 30:
		case 31:
			// The RGB fallback is taken from the written CMYK values, so the text reads back the
			// same.
			float[] written = new float[4];
			for (int i = 0; i < 4; i++) {
				written[i] = Float.parseFloat(format(cmyk[i], 3));
			}
			float[] rgb = cmyk2rgb(written);
			return "rgb-icc(" + rgbList(new Color(rgb[0], rgb[1], rgb[2]), values.getColorFormatType() == 31)
				+ ",#CMYK," + cmykList(cmyk, false) + ")";
		default:
			return "#" + Integer.toHexString(0x1000000 | (color.getRGB() & 0xffffff)).substring(1);
		}
	}

	/**
	 * Reads a colour text as getColorString writes it, with the format type of its notation. An
	 * empty, absent or unreadable text gives the default CMYK values.
	 */
	public static CMYKColorValues getCMYKColorValues(String colorString, float[] defaultCmyk) {
		String text = (colorString == null) ? "" : colorString.trim().toLowerCase();
		try {
			for (int i = 0; i < colorNameTable.length; i++) {
				if (colorNameTable[i].equals(text)) {
					return new CMYKColorValues(colorTable[i], 0, defaultCmyk);
				}
			}
			if (text.matches("#[0-9a-f]{6}")) {
				return new CMYKColorValues(new Color(Integer.parseInt(text.substring(1), 16)), 10, defaultCmyk);
			}
			int open = text.indexOf('(');
			if (open < 0 || !text.endsWith(")")) {
				return new CMYKColorValues(defaultCmyk);
			}
			String function = text.substring(0, open);
			String[] args = text.substring(open + 1, text.length() - 1).split(",");
			if (function.equals("rgb") && args.length == 3) {
				boolean percent = args[0].trim().endsWith("%");
				return new CMYKColorValues(new Color(rgbValue(args[0], percent), rgbValue(args[1], percent),
					rgbValue(args[2], percent)), percent ? 12 : 11, defaultCmyk);
			}
			if (function.equals("cmyk") && args.length == 4) {
				boolean percent = args[0].trim().endsWith("%");
				return cmykValues(args, 0, percent, percent ? 21 : 20, defaultCmyk);
			}
			if (function.equals("rgb-icc") && args.length == 8 && args[3].trim().equals("#cmyk")) {
				return cmykValues(args, 4, false, args[0].trim().endsWith("%") ? 31 : 30, defaultCmyk);
			}
		} catch (RuntimeException e) {
			// an unreadable number or a value out of range gives the defaults
		}
		return new CMYKColorValues(defaultCmyk);
	}

	/**
	 * Returns the colour with a partial alpha value.
	 */
	public static Color getTransparentColor(Color color) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), TRANSPARENT_ALPHA);
	}

	private static CMYKColorValues cmykValues(String[] args, int offset, boolean percent, int type,
			float[] defaultCmyk) {
		float[] cmyk = new float[4];
		for (int i = 0; i < 4; i++) {
			String arg = args[offset + i].trim();
			if (percent) {
				cmyk[i] = Float.parseFloat(arg.substring(0, arg.length() - 1)) / 100f;
			} else {
				cmyk[i] = Float.parseFloat(arg);
			}
		}
		return new CMYKColorValues(cmyk[0], cmyk[1], cmyk[2], cmyk[3], type, defaultCmyk);
	}

	private static int rgbValue(String arg, boolean percent) {
		String text = arg.trim();
		if (percent) {
			return Math.round(Float.parseFloat(text.substring(0, text.length() - 1)) * 2.55f);
		}
		return Integer.parseInt(text);
	}

	private static String rgbList(Color color, boolean percent) {
		if (percent) {
			return percent(color.getRed() / 255f) + "," + percent(color.getGreen() / 255f) + ","
				+ percent(color.getBlue() / 255f);
		}
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	private static String cmykList(float[] cmyk, boolean percent) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			if (i > 0) {
				builder.append(",");
			}
			builder.append(percent ? percent(cmyk[i]) : format(cmyk[i], 3));
		}
		return builder.toString();
	}

	private static String percent(float value) {
		return format(value * 100f, 1) + "%";
	}

	private static String format(float value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP)
			.stripTrailingZeros().toPlainString();
	}

	private static float clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}
}
