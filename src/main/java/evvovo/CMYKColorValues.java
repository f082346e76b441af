package evvovo;

import evvovo.util.ColorUtility;

import java.awt.Color;

/**
 * This class supports CMYK colors values.
 */
public class CMYKColorValues implements Cloneable {

    // CMYK color values
    private int colorFormatType;
    private Color color;
    private float cyan;
    private float magenta;
    private float yellow;
    private float black;


    /**
     * Constructs a CMYKColorValues object set default values.
     */
    public CMYKColorValues() {
        // All four values are in range here, so the fallback array is never used.
        this(0, 0, 0, 0, -1, new float[] {0, 0, 0, 0});
    }


    /**
     * Constructs a CMYKColorValues object set default values.
     *
     * @param defaultValues
     *            default CMYK values (range 0.0 - 1.0)
     */
    public CMYKColorValues(float[] defaultValues) {
        // The same array supplies both the requested values and the fallback, so it needs at least
        // four entries.
        this(defaultValues[0], defaultValues[1], defaultValues[2], defaultValues[3],
                -1, defaultValues);
    }


    /**
     * Constructs a CMYKColorValues object set default values.
     *
     * @param colorFormatType
     *            type number for color format
     * @param defaultValues
     *            default CMYK values (range 0.0 - 1.0)
     */
    public CMYKColorValues(int colorFormatType, float[] defaultValues) {
        this(defaultValues[0], defaultValues[1], defaultValues[2], defaultValues[3],
                colorFormatType, defaultValues);
    }


    /**
     * Constructs a CMYKColorValues object.
     *
     * @param cyan
     *            cyan value (range 0.0 - 1.0)
     * @param magenta
     *            magenta value (range 0.0 - 1.0)
     * @param yellow
     *            yellow value (range 0.0 - 1.0)
     * @param black
     *            black value (range 0.0 - 1.0)
     * @param colorFormatType
     *            type number for color format
     * @param defaultValues
     *            default CMYK values (range 0.0 - 1.0)
     */
    public CMYKColorValues(float cyan, float magenta, float yellow, float black,
            int colorFormatType, float[] defaultValues) {
        // The given values are kept only if all four lie in 0.0 - 1.0. NaN fails every comparison,
        // so it also selects the defaults. The RGB color is always derived from the stored CMYK
        // values.
        float[] colorValues = new float[4];
        if (!(cyan >= 0 && cyan <= 1 && magenta >= 0 && magenta <= 1
                && yellow >= 0 && yellow <= 1 && black >= 0 && black <= 1)) {
            // The defaults are taken without a range check.
            colorValues = defaultValues;
        }else{
            colorValues[0] = cyan;
            colorValues[1] = magenta;
            colorValues[2] = yellow;
            colorValues[3] = black;
        }
        this.cyan = colorValues[0];
        this.magenta = colorValues[1];
        this.yellow = colorValues[2];
        this.black = colorValues[3];
        this.colorFormatType = colorFormatType;
        float[] rgbColor = ColorUtility.cmyk2rgb(colorValues);
        this.color = new Color(rgbColor[0], rgbColor[1], rgbColor[2]);
    }


    /**
     * Constructs a CMYKColorValues object.
     *
     * @param color
     *            RGB region color
     * @param colorFormatType
     *            type number for color format
     * @param defaultValues
     *            default CMYK values (range 0.0 - 1.0)
     */
    public CMYKColorValues(Color color, int colorFormatType, float[] defaultValues) {
        // If the result is null, the CMYK fields come from the defaults while color keeps the
        // given RGB value.
        float[] colorValues = ColorUtility.rgb2cmyk(color.getRGBColorComponents(null));
        if (colorValues == null) {
            colorValues = defaultValues;
        }
        this.cyan = colorValues[0];
        this.magenta = colorValues[1];
        this.yellow = colorValues[2];
        this.black = colorValues[3];
        this.colorFormatType = colorFormatType;
        this.color = color;
    }


    /**
     * Returns CMYK color values.
     *
     * @return float array of CMYK color values
     */
    public float[] getColorValues() {
        // Returns a new array on each call, so callers cannot change the fields through it.
        return new float[] {cyan, magenta, yellow, black};
    }


    /**
     * Returns type number for color format.
     *
     * @return type number for color format
     */
    public int getColorFormatType() {
        return colorFormatType;
    }


    /**
     * Set type number for color format.
     *
     * @param colorFormatType
     *            type number for color format
     */
    public void setColorFormatType(int colorFormatType) {
        this.colorFormatType = colorFormatType;
    }


    /**
     * Returns RGB color object.
     *
     * @return
     *         RGB color object
     */
    public Color getColor() {
        return color;
    }


    /**
     * Creates and returns a copy of this CMYKColorValues object.
     *
     * @return
     *         a copy of this CMYKColorValues object
     */
    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy, so the RGB color stays the one stored, not one recomputed from
        // CMYK. CloneNotSupportedException is never thrown here.
        return super.clone();
    }

}
