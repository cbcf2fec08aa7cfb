/*
 * Holds values in insertion order in a list and has no metadata, so a lookup by any name finds
 * nothing.
 */
package ixrevel.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The plain DataObject: a list of values without metadata, so names are never found.
 */
public final class SimpleDataObject implements DataObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty; only add appends, while setObject replaces, so an index at or past size throws
	 * IndexOutOfBoundsException from the list.
	 */
	private final List<Object> values = new ArrayList<>();

	@Override
	public int size() {
		return values.size();
	}

	@Override
	public Object getObject(int attributeIndex) {
		return values.get(attributeIndex);
	}

	/**
	 * findObject always gives -1, so getting or setting by any name throws
	 * IndexOutOfBoundsException from the list.
	 */
	@Override
	public Object getObject(String attributeName) {
		return getObject(findObject(attributeName));
	}

	@Override
	public void setObject(int attributeIndex, Object datum) {
		values.set(attributeIndex, datum);
	}

	@Override
	public void setObject(String attributeName, Object datum) {
		setObject(findObject(attributeName), datum);
	}

	@Override
	public boolean containsObject(int attributeIndex) {
		// Checks the range without touching the list, so the -1 from findObject yields false here
		// instead of an exception.
		return attributeIndex >= 0 && attributeIndex < values.size();
	}

	@Override
	public boolean containsObject(String attributeName) {
		return containsObject(findObject(attributeName));
	}

	@Override
	public int findObject(String attributeName) {
		return -1;
	}

	@Override
	public void add(Object datum) {
		values.add(datum);
	}

	@Override
	public DataObjectMetaData getMetaData() {
		return null;
	}

	@Override
	public Iterator<Object> iterator() {
		return values.iterator();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
