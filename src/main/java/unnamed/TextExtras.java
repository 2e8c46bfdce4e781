/*
 * The spans that go with a text, in the order they are applied.
 */
package unnamed;

import java.util.ArrayList;

public final class TextExtras extends ArrayList<SpanInfo> {
}
