/*
 * Wraps another DataObject and forwards each member to it, so a subclass overrides only what it
 * changes, as TransformDataObjectDecorator does with getObject. The delegate is never null and a
 * subclass can swap it through setDataObject. toString goes through the overridable size and
 * getObject, so it shows values as the subclass presents them.
 */
package ixrevel.io;

import java.util.Iterator;
import java.util.Objects;

/**
 * Forwards every member to the decorated data object; subclasses override what they change.
 */
public abstract class DataObjectDecorator implements DataObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Not final, so setDataObject can point the decorator at another record after construction.
	 */
	private DataObject dataObject;

	protected DataObjectDecorator(DataObject dataObject) {
		setDataObject(dataObject);
	}

	protected final DataObject delegate() {
		return dataObject;
	}

	/**
	 * Refuses null with a NullPointerException, so every forwarded call has a target; the
	 * constructor goes through here too.
	 */
	protected final void setDataObject(DataObject dataObject) {
		this.dataObject = Objects.requireNonNull(dataObject);
	}

	/**
	 * In strict mode an index past the decorator's size is refused; this decorator is lenient.
	 */
	protected boolean isStrict() {
		return false;
	}

	@Override
	public int size() {
		return dataObject.size();
	}

	@Override
	public Object getObject(int attributeIndex) {
		return dataObject.getObject(attributeIndex);
	}

	@Override
	public Object getObject(String attributeName) {
		return dataObject.getObject(attributeName);
	}

	@Override
	public void setObject(int attributeIndex, Object datum) {
		dataObject.setObject(attributeIndex, datum);
	}

	@Override
	public void setObject(String attributeName, Object datum) {
		dataObject.setObject(attributeName, datum);
	}

	@Override
	public boolean containsObject(int attributeIndex) {
		return dataObject.containsObject(attributeIndex);
	}

	@Override
	public boolean containsObject(String attributeName) {
		return dataObject.containsObject(attributeName);
	}

	@Override
	public int findObject(String attributeName) {
		return dataObject.findObject(attributeName);
	}

	@Override
	public void add(Object datum) {
		dataObject.add(datum);
	}

	@Override
	public DataObjectMetaData getMetaData() {
		return dataObject.getMetaData();
	}

	@Override
	public Iterator<Object> iterator() {
		return dataObject.iterator();
	}

	@Override
	public String toString() {
		// Built from size() and getObject(i) rather than the delegate's toString, so an override
		// of getObject shows here: values a and b give "[a, b]", and an empty record gives "[]".
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < size(); i++)
			text.append(i == 0 ? "" : ", ").append(getObject(i));
		return text.append(']').toString();
	}
}
