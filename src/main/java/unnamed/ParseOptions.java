/*
 * Options of one subtitle parse call. The bitmap subtitle parsers read none, so it carries no
 * values.
 */
package unnamed;

public final class ParseOptions {
}
