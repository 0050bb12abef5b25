/*
 * Static BigInteger multiplication helper shared within this package.
 */
package app.numparse;

import java.math.BigInteger;

abstract class BigIntegerMath {

    static BigInteger multiply(BigInteger a, BigInteger b) {
        return a.multiply(b);
    }

}
