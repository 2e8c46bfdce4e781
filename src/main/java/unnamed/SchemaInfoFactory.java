/*
 * A source of message schema information; CompositeInfoFactory asks several in turn.
 */
package unnamed;

public interface SchemaInfoFactory {
}
