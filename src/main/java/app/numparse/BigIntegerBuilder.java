package app.numparse;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Fixed-size big-endian array of 32-bit words. The last word is least significant, and
 * firstNonzero is the highest word in use.
 */
class BigIntegerBuilder {

    private final int wordCount;
    private final int[] words;
    private int firstNonzero;

    /**
     * Allocates a zero BigIntegerBuilder with room for the specified number of bits.
     */

    public BigIntegerBuilder(long numBits) {

        if (numBits <= 0 || numBits >= Integer.MAX_VALUE)
            throw new IllegalArgumentException("numBits=" + numBits);

        // Rounds up to 64-bit units, adds one spare unit, then counts in 32-bit words. For
        // example, 100 bits give 6 words. The spare keeps the top bit clear for toBigInteger.
        wordCount = ((int)((numBits + 63) >>> 6) + 1) << 1;

        words = new int[wordCount];
        firstNonzero = wordCount;

    }

    private int getWord(final int i) {
        return words[i];
    }

    private void setWord(final int i, final int word) {
        words[i] = word;
    }

    /*\
    	Add a single unsigned int word to the current BigIntegerBuilder number.
    \*/

    public void addInt(int x) {

        if (x == 0)
            return;

        int i = wordCount - 1;
        long sum = (long)x & 0xffffffffL;
        // The carry ripples toward index 0 with no bound check, so the capacity must suffice.
        while (sum != 0) {
            sum += (long)getWord(i) & 0xffffffffL;
            setWord(i, (int)sum);
            sum >>>= 32;

            i--;
        }
        firstNonzero = Math.min(firstNonzero, i+1);

    }

    /*\
    	Multiplies the current number by x and then adds y.
    \*/

    public void multiplyAddInt(int x, int y) {

        final long multiplicand = (long)x & 0xffffffffL;

        long product;
        int i;

        // y enters as the starting carry. On a zero value the loop is skipped and y lands in the
        // last word.
        long carry = y;
        for (i = wordCount-1; i >= firstNonzero; i--) {
            product = ((long)getWord(i) & 0xffffffffL) * multiplicand + carry;
            setWord(i, (int)product);
            carry = product >>> 32;
        }
        // x and y fit in 32 bits, so the final carry fits in a single word.
        if (carry != 0L) {
            setWord(i, (int)carry);
            firstNonzero = i;
        }

    }

    /*\
    	Returns a BigInteger from a Builder instance
    \*/

    public BigInteger toBigInteger() {
        // ByteBuffer writes big-endian, matching BigInteger's two's-complement byte order.
        // words[0] must have its top bit clear for a non-negative result.
        byte[] bytes = new byte[words.length << 2];
        IntBuffer buf = ByteBuffer.wrap(bytes).asIntBuffer();
        for (int i = 0; i < words.length; i++)
            buf.put(i, words[i]);
        return new BigInteger(bytes);
    }

}
