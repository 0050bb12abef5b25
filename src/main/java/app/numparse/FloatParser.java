/*
 * Public entry point that parses a CharSequence range to a float. Both methods go through the
 * shared bitsParser instance, and the low 32 bits of its long result are read as the float's bit
 * pattern.
 */
package app.numparse;

public abstract class FloatParser {

    private static final DecimalFloatParser defaultParser = new DecimalFloatParser();
    private static final HexFloatParser hexParser         = new HexFloatParser();
    private static final BitsFloatParser bitsParser       = new BitsFloatParser();

    public static float parseFloat(CharSequence str) {
        return parseFloatRange(str, 0, str.length());
    }

    public static float parseFloatRange(CharSequence str, int offset, int length) {
        long bits = bitsParser.parseFloatValue(str, offset, length);
        return Float.intBitsToFloat((int)bits);
    }

}
