/*
 * Schema information factory made of others, asked in array order.
 */
package unnamed;

public final class CompositeInfoFactory implements SchemaInfoFactory {
    public SchemaInfoFactory[] factories;
}
