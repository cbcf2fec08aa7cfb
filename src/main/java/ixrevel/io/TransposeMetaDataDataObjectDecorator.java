/*
 * Lays a separately supplied meta data over a delegate data object: size, names and transformers
 * come from that meta data, while values still come from the delegate at the same index. Each read
 * passes the delegate's value through the attribute's transformer. Name lookups go through a
 * name-to-index map built once, on first use.
 */
package ixrevel.io;

import com.google.common.base.Suppliers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.functors.NOPTransformer;
import org.eclipse.collections.impl.map.mutable.primitive.ObjectIntHashMap;

public final class TransposeMetaDataDataObjectDecorator extends DataObjectDecorator {
	private static final long serialVersionUID = 1L;

	private DataObjectMetaData metaData = null;
	private transient Supplier<ObjectIntHashMap<String>> nameToIndexMapSupplier;

	public TransposeMetaDataDataObjectDecorator(DataObject dob, DataObjectMetaData metaData) {
		super(dob);
		this.metaData = Objects.requireNonNull(metaData, "Meta data must not be null.");
		nameToIndexMapSupplier = newNameToIndexMapSupplier();
	}

	public void reset(DataObject dob) {
		setDataObject(dob);
	}

	private Supplier<ObjectIntHashMap<String>> newNameToIndexMapSupplier() {
		return Suppliers.memoize(() -> {
			ObjectIntHashMap<String> nameToIndexMap = new ObjectIntHashMap<String>(
					(Objects.requireNonNull(metaData).getAttributeCount() << 2) + 1);
			int i = metaData.getAttributeCount();
			// Filling from the last index down lets lower indexes overwrite higher ones, so a
			// duplicated name maps to its first position; names a, b, a map a to 0 and b to 1.
			while (i-- > 0) {
				nameToIndexMap.put(metaData.getAttributeName(i), i);
			}
			return nameToIndexMap;
		});
	}

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		// The supplier is transient, so it must be recreated after deserialization or name lookups
		// would fail on a null supplier.
		nameToIndexMapSupplier = newNameToIndexMapSupplier();
	}

	@Override
	public Object getObject(int attributeIndex) {
		return getTransformer(attributeIndex).transform(delegate().getObject(attributeIndex));
	}

	@Override
	public Object getObject(String attributeName) {
		// An unknown name becomes index -1, which is passed on to getObject(int) unchanged.
		return getObject(getIndex(attributeName));
	}

	@Override
	public int size() {
		return metaData.getAttributeCount();
	}

	@Override
	public Iterator<Object> iterator() {
		return new Iterator<Object>() {
			int i;

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean hasNext() {
				return i < size();
			}

			@Override
			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return getObject(i++);
			}
		};
	}

	@Override
	public DataObjectMetaData getMetaData() {
		return metaData;
	}

	private Transformer<Object, Object> getTransformer(int attributeIndex) {
		Transformer<Object, Object> transformer = metaData.getTransformer(attributeIndex);
		// Attributes without a transformer use the no-op transformer, which returns the delegate's
		// value as it is.
		return (transformer == null) ? NOPTransformer.nopTransformer() : transformer;
	}

	// -1 if no attribute has this name
	private int getIndex(String attributeName) {
		return nameToIndexMapSupplier.get().getIfAbsent(attributeName, -1);
	}
}
