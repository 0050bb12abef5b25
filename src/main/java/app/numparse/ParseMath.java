package app.numparse;

abstract class ParseMath {

    /**
     * Bits that hold any value of the given number of decimal digits (3402/1024 > log2(10)).
     */
    static long bitsNeeded(int digitCount) {
        return ((long)digitCount * 3402 >>> 10) + 1;
    }

    static int midpoint(int start, int end) {
        return (start + end) >>> 1;
    }

}
