/*
 * Schema information factory without descriptors, by kind: INSTANCE (kind 0) is the basic factory
 * placed first, kind 1 the fallback used when the descriptor-based factory cannot be loaded.
 */
package unnamed;

public final class BasicInfoFactory implements SchemaInfoFactory {
    public static final BasicInfoFactory INSTANCE = new BasicInfoFactory(0);

    public final int kind;

    public BasicInfoFactory(int kind) {
        this.kind = kind;
    }
}
