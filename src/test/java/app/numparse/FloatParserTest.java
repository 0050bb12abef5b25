/*
 * Tests FloatParser on decimal and hex text, including the specials NaN and Infinity and a list of
 * invalid strings. same compares exact bit patterns. nearest checks a parsed result against the
 * exact BigDecimal value of long random decimals. digits builds a 1 followed by zeros, so that
 * huge mantissas can meet exponents that cancel them. parseFloatRange is called with a start index
 * and a length.
 */
package app.numparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Random;

import org.junit.Test;

/** FloatParser.parseFloat / parseFloatRange: correctly rounded floats, specials and syntax errors. */
public class FloatParserTest {

    /**
     * Long inputs are cut to their first 20 characters plus their length, so failure messages stay
     * short.
     */
    private static String label(String text) {
        return text.length() <= 40 ? text : text.substring(0, 20) + "... (" + text.length() + " chars)";
    }

    /**
     * Comparing raw bits tells -0.0 from 0.0 and checks that the parser returns Float.NaN's exact
     * bits.
     */
    private static void same(float expected, String text) {
        assertEquals(label(text), Float.floatToRawIntBits(expected), Float.floatToRawIntBits(FloatParser.parseFloat(text)));
    }

    /** The result is a float nearest to the exact decimal value of text. */
    private static void nearest(String text) {
        float f = FloatParser.parseFloat(text);
        BigDecimal x = new BigDecimal(text);
        BigDecimal error = x.subtract(new BigDecimal(f)).abs();
        assertTrue(label(text), error.compareTo(x.subtract(new BigDecimal(Math.nextUp(f))).abs()) <= 0);
        assertTrue(label(text), error.compareTo(x.subtract(new BigDecimal(Math.nextDown(f))).abs()) <= 0);
    }

    /**
     * digits('1', 3) gives "1000", i.e. 10 to the power zeros.
     */
    private static String digits(char first, int zeros) {
        StringBuilder text = new StringBuilder().append(first);
        for (int i = 0; i < zeros; i++) {
            text.append('0');
        }
        return text.toString();
    }

    @Test
    public void decimal() {
        same(1.5f, "1.5");
        same(-1.0e-4f, "-0.1e-3");
        same(2.5f, " 2.5 ");
        same(0.1f, "0.1");
        same(-0.0f, "-0");
        same(100f, "1E2");
        same(3.4028235e38f, "3.4028235e38");
        same(Float.POSITIVE_INFINITY, "3.5e38");
        same(Float.MIN_VALUE, "1e-45");
        same(0f, "7e-46");
        same(12.5f, "1.25e1f");
        // Start 2 and length 4 cover "12.5".
        assertEquals(12.5f, FloatParser.parseFloatRange("ab12.5cd", 2, 4), 0f);
    }

    @Test
    public void longDigitStringsAreCorrectlyRounded() {
        // Halfway between 1 and the next float rounds to even; any digit past 19 decides otherwise.
        same(1.0f, "1.000000059604644775390625");
        same(Math.nextUp(1.0f), "1.00000005960464477539062500000000001");
        same(Math.nextDown(1.0f), "0.99999997019767761230468749999999999");
        // A fixed seed makes the 300 inputs the same on every run.
        Random random = new Random(11);
        for (int n = 0; n < 300; n++) {
            StringBuilder text = new StringBuilder();
            int length = 20 + random.nextInt(80);
            for (int i = 0; i < length; i++) {
                text.append((char) ('0' + random.nextInt(10)));
            }
            // Text becomes d.ddd…eN with N from -45 to 37, so the value stays below the largest
            // float.
            text.insert(1, '.').append('e').append(random.nextInt(83) - 45);
            nearest(text.toString());
        }
        // Thousands of digits with an exponent beyond them.
        nearest(digits('1', 3010) + "e-3050");
        same(1.0f, digits('1', 11000) + "e-11000");
        // 10^1100 times 10^-10240 is 1e-9140, far below the smallest float.
        same(0f, digits('1', 1100) + "e-10240");
        // Start 1 and length 32 take "1234567890123456789012345678e-20", about 1.2345679e7; the
        // leading 9 and trailing x are outside the range.
        assertEquals(1.2345679e7f, FloatParser.parseFloatRange("91234567890123456789012345678e-20x", 1, 32), 0f);
    }

    @Test
    public void hexAndSpecials() {
        same(3.0f, "0x1.8p1");
        same(-0.09375f, "-0X1.8P-4");
        same(Float.MIN_VALUE, "0x1p-149");
        // 2^-150 is half of MIN_VALUE, and ties-to-even rounds it to 0.
        same(0f, "0x1p-150");
        // The 25th significant bit rounds the mantissa up to 2^128, which overflows.
        same(Float.POSITIVE_INFINITY, "0x1.ffffffp127");
        same(Math.nextUp(1.0f), "0x1.000001000000000000001p0");
        // 16^3000 is 2^12000, cancelled by p-12000.
        same(1.0f, "0x" + digits('1', 3000) + "p-12000");
        same(Float.NaN, "NaN");
        same(Float.POSITIVE_INFINITY, "+Infinity");
        same(Float.NEGATIVE_INFINITY, " -Infinity ");
    }

    @Test
    public void badSyntaxThrows() {
        for (String text : new String[] {"", " ", "1..2", "0x1.8", "+", "-", ".", "1e", "1e+", "0x", "0xp1",
                "1.5x", "1 2", "--1", "Inf", "NaNx", "Infinity1", "1,5"}) {
            try {
                FloatParser.parseFloat(text);
                fail(text);
            } catch (NumberFormatException expected) {
                // the wanted outcome
            }
        }
    }
}
