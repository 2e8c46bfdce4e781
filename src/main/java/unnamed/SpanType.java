/*
 * Kinds of span a text range can carry: spoken verbatim, or in another language.
 */
package unnamed;

public enum SpanType {
    VERBATIM,
    LANGUAGE
}
