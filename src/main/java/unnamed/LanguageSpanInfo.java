/*
 * A span marking a text range as written in the language of the given BCP 47 tag.
 */
package unnamed;

public final class LanguageSpanInfo extends SpanInfo {
    public final String languageTag;

    public LanguageSpanInfo(int start, int end, String languageTag) {
        super(SpanType.LANGUAGE, start, end);
        this.languageTag = languageTag;
    }
}
