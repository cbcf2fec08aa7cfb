/*
 * Presents a delegate data object through an index map: attribute i of this view reads the
 * delegate's attribute mappings[i], and entries of -1 read as null. Size, iteration and an inner
 * meta data view all follow the same array, so values and their names stay aligned. Indexes past
 * the array end are rejected only in strict mode; otherwise they read as absent, like unmapped
 * ones.
 */
package ixrevel.io;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.Transformer;

public final class TransposeDataObjectDecorator extends DataObjectDecorator {
	private static final long serialVersionUID = 1L;

	// mappings[i] is the delegate's index for attribute i, or -1 if unmapped
	private int[] mappings;
	private RedirectedDataObjectMetaData metaData;

	public TransposeDataObjectDecorator(DataObject dob, int[] mappings) {
		super(dob);
		setMappings(mappings);
	}

	public final void setMappings(int[] mappings) {
		// The array is copied in and out, so callers cannot change the mapping without calling
		// setMappings.
		this.mappings = Objects.requireNonNull(mappings, "Mapping must not be null.").clone();
	}

	public final int[] getMappings() {
		return mappings.clone();
	}

	/**
	 * Swaps only the delegate; the current mappings keep applying to the new object.
	 */
	public void reset(DataObject dob) {
		setDataObject(dob);
	}

	@Override
	public Object getObject(int attributeIndex) {
		// With mappings {2, -1, 0}, index 0 reads delegate index 2, index 1 gives null and index 2
		// reads delegate index 0. Index 5 gives null unless strict mode makes rangeCheck throw.
		rangeCheck(attributeIndex);

		Object attribute = null;
		if (attributeIndex < mappings.length) {
			int redirectionIndex = mappings[attributeIndex];
			if (redirectionIndex != -1) {
				attribute = delegate().getObject(redirectionIndex);
			}
		}
		return attribute;
	}

	@Override
	public boolean containsObject(int attributeIndex) {
		rangeCheck(attributeIndex);

		if (attributeIndex < mappings.length) {
			int redirectionIndex = mappings[attributeIndex];
			if (redirectionIndex != -1) {
				return delegate().containsObject(redirectionIndex);
			}
		}
		return false;
	}

	@Override
	public int size() {
		// Counts mapped and unmapped slots alike, independent of the delegate's size.
		return mappings.length;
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
				// Reads the current array on every call, so a setMappings call during iteration
				// changes where the iteration stops.
				return i < mappings.length;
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
		// While the metaData field is null, each call builds a new wrapper over the delegate's
		// current meta data, so it follows a delegate swapped in by reset.
		return metaData == null ? new RedirectedDataObjectMetaData(delegate().getMetaData()) : metaData;
	}

	private void rangeCheck(int attributeIndex) {
		// Negative indexes always fail; indexes at or past the array length fail only when
		// isStrict() is true.
		if ((attributeIndex >= 0) && (!isStrict() || (attributeIndex < mappings.length))) {
			return;
		}
		throw new NoSuchElementException("Index: " + attributeIndex + ", Size: " + mappings.length);
	}

	/**
	 * As an inner class it reads the enclosing decorator's mappings field live and applies the
	 * same redirection to names, labels, classes, flags, defaults and transformers.
	 */
	private class RedirectedDataObjectMetaData extends DataObjectMetaDataDecorator {
		private static final long serialVersionUID = 1L;

		public RedirectedDataObjectMetaData(final DataObjectMetaData metaData) {
			super(metaData);
		}

		@Override
		public int getAttributeCount() {
			// Reports the mapped width rather than the wrapped meta data's count.
			return mappings.length;
		}

		@Override
		public String getAttributeName(int attributeIndex) {
			rangeCheck(attributeIndex);
			String attributeName = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					attributeName = super.getAttributeName(redirectionIndex);
				}
			}
			return attributeName;
		}

		@Override
		public String getAttributeLabel(int attributeIndex) {
			rangeCheck(attributeIndex);
			String attributeLabel = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					attributeLabel = super.getAttributeLabel(redirectionIndex);
				}
			}
			return attributeLabel;
		}

		@Override
		public Class<?> getAttributeClass(int attributeIndex) {
			rangeCheck(attributeIndex);
			Class<?> attributeClass = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					attributeClass = super.getAttributeClass(redirectionIndex);
				}
			}
			return attributeClass;
		}

		@Override
		public boolean isMandatory(int attributeIndex) {
			rangeCheck(attributeIndex);
			boolean mandatory = false;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					mandatory = super.isMandatory(redirectionIndex);
				}
			}
			return mandatory;
		}

		@Override
		public Optional<Object> getDefaultValue(int attributeIndex) {
			rangeCheck(attributeIndex);
			Object defaultValue = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					// The wrapped Optional is unwrapped and rewrapped so that unmapped and
					// out-of-range slots also give an empty Optional.
					defaultValue = super.getDefaultValue(redirectionIndex).orElse(null);
				}
			}
			return Optional.ofNullable(defaultValue);
		}

		@Override
		public Transformer<Object, Object> getTransformer(int attributeIndex) {
			rangeCheck(attributeIndex);
			Transformer<Object, Object> transformer = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];
				if (redirectionIndex != -1) {
					transformer = super.getTransformer(redirectionIndex);
				}
			}
			return transformer;
		}
	}
}
