package ixrevel.io;

/**
 * What a data format needs to know from the one who makes it, by key (such as "SIZE").
 */
@FunctionalInterface
public interface DataFormatContext {
	/**
	 * @return The value of the key, or null if the context has none.
	 */
	Object get(String key);
}
