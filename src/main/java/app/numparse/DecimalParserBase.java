/*
 * Empty abstract class that extends NumberParserBase and adds nothing.
 */
package app.numparse;

abstract class DecimalParserBase extends NumberParserBase {
}
