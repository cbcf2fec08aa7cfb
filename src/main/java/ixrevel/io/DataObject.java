package ixrevel.io;

import java.io.Serializable;

/**
 * A record: values by zero-based index, or by the attribute names of its metadata.
 */
public interface DataObject extends Serializable, Iterable<Object> {
	/**
	 * Indexes run from 0 to size() - 1.
	 */
	int size();

	Object getObject(int attributeIndex);

	Object getObject(String attributeName);

	void setObject(int attributeIndex, Object datum);

	void setObject(String attributeName, Object datum);

	boolean containsObject(int attributeIndex);

	boolean containsObject(String attributeName);

	/**
	 * @return The index of the attribute with this name, or -1 if there is none.
	 */
	int findObject(String attributeName);

	/**
	 * Appends; in SimpleDataObject the value gets index size().
	 */
	void add(Object datum);

	/**
	 * @return The metadata, or null if the object has none.
	 */
	DataObjectMetaData getMetaData();
}
