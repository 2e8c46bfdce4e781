/*
 * The single protobuf schema support object; reading INSTANCE loads it.
 */
package unnamed;

public final class SchemaSupport {
    public static final SchemaSupport INSTANCE = new SchemaSupport();

    private SchemaSupport() {
    }
}
