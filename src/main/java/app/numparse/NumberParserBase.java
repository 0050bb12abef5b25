/*
 * Empty abstract class extending DigitTable; DecimalParserBase and FloatingParser inherit through
 * it.
 */
package app.numparse;

abstract class NumberParserBase extends DigitTable {
}
