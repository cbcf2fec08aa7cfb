/*
 * Collects per-attribute meta data (name, label, value class, mandatory flag, default value and
 * transformer) in an ordered list and answers index-based queries against it. Attributes are
 * appended through a chain of addAttributeMetaData overloads, so an attribute's index is its
 * insertion position. forDataObject derives names from the values of an existing data object.
 * equals and hashCode compare the type plus each attribute record in order.
 */
package ixrevel.io;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.Transformer;

public final class SimpleDataObjectMetaData implements DataObjectMetaData {
	private static final long serialVersionUID = 1L;

	private Object type;
	/**
	 * Holds the attribute records in index order; only addAttributeMetaData appends to it.
	 */
	private final List<AttributeMetaData> attributes = new ArrayList<AttributeMetaData>();

	/**
	 * Each value's toString becomes a name with the same label, class String, not mandatory and no
	 * default or transformer, and a null value becomes the empty name. For example, values "id",
	 * null, 42 give names "id", "", "42" at indexes 0 to 2.
	 */
	public static DataObjectMetaData forDataObject(DataObject dataObject) {
		SimpleDataObjectMetaData meta = new SimpleDataObjectMetaData();
		int size = dataObject.size();
		for (int i = 0; i < size; i++) {
			Object object = dataObject.getObject(i);
			String name = (object == null) ? "" : object.toString();
			meta.addAttributeMetaData(name);
		}
		return meta;
	}

	/**
	 * The overloads form a chain, each supplying one default and calling the next: label equals
	 * name, class String, mandatory false, default value null, transformer null.
	 */
	public void addAttributeMetaData(String name) {
		addAttributeMetaData(name, name);
	}

	public void addAttributeMetaData(String name, String label) {
		addAttributeMetaData(name, label, String.class);
	}

	public void addAttributeMetaData(String name, String label, Class<?> clazz) {
		addAttributeMetaData(name, label, clazz, false);
	}

	public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory) {
		addAttributeMetaData(name, label, clazz, mandatory, null);
	}

	public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory,
			Object defaultValue) {
		addAttributeMetaData(name, label, clazz, mandatory, defaultValue, null);
	}

	public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory,
			Object defaultValue, Transformer<Object, Object> transformer) {
		// Every call creates a fresh record, so adding the same name twice leaves two entries at
		// different indexes.
		AttributeMetaData meta = new AttributeMetaData();
		meta.name = name;
		meta.label = label;
		meta.clazz = clazz;
		meta.mandatory = mandatory;
		meta.defaultValue = defaultValue;
		meta.transformer = transformer;

		attributes.add(meta);
	}

	@Override
	public Object getType() {
		return type;
	}

	@Override
	public int getAttributeCount() {
		return attributes.size();
	}

	@Override
	public String getAttributeName(int attributeIndex) {
		String attributeName = null;

		// Indexes outside 0 to getAttributeCount()-1 make List.get throw
		// IndexOutOfBoundsException, and the other getters behave the same way.
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			attributeName = attributeMetaData.name;
		}

		return attributeName;
	}

	@Override
	public String getAttributeLabel(int attributeIndex) {
		String attributeLabel = null;

		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			attributeLabel = attributeMetaData.label;
		}

		return attributeLabel;
	}

	@Override
	public Class<?> getAttributeClass(int attributeIndex) {
		Class<?> attributeClass = null;

		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			attributeClass = attributeMetaData.clazz;
		}

		return attributeClass;
	}

	@Override
	public boolean isMandatory(int attributeIndex) {
		boolean mandatory = false;

		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			mandatory = attributeMetaData.mandatory;
		}

		return mandatory;
	}

	@Override
	public Optional<Object> getDefaultValue(int attributeIndex) {
		Object defaultValue = null;

		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			defaultValue = attributeMetaData.defaultValue;
		}

		// An attribute without a default value gives an empty Optional rather than null.
		return Optional.ofNullable(defaultValue);
	}

	@Override
	public Transformer<Object, Object> getTransformer(int attributeIndex) {
		Transformer<Object, Object> transformer = null;

		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
		if (attributeMetaData != null) {
			transformer = attributeMetaData.transformer;
		}

		return transformer;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if ((other == null) || (other.getClass() != this.getClass())) {
			return false;
		}
		SimpleDataObjectMetaData that = (SimpleDataObjectMetaData) other;
		// Type is compared through that.getType(), and two null types count as equal.
		if (this.type == null ? that.getType() != null : !this.type.equals(that.getType())) {
			return false;
		}

		int count = this.getAttributeCount();
		if (count != that.getAttributeCount()) {
			return false;
		}

		// Attributes are compared position by position, so the same records in a different order
		// are unequal.
		for (int i = 0; i < count; i++) {
			if (!Objects.equals(this.getAttributeName(i), that.getAttributeName(i))
					|| !Objects.equals(this.getAttributeLabel(i), that.getAttributeLabel(i))
					|| !Objects.equals(this.getAttributeClass(i), that.getAttributeClass(i))
					|| !(this.isMandatory(i) == that.isMandatory(i))) {
				return false;
			}
			// Optional.equals compares the contained defaults, and transformers are compared with
			// their own equals.
			if (!Objects.equals(this.getDefaultValue(i), that.getDefaultValue(i))
					|| !Objects.equals(this.getTransformer(i), that.getTransformer(i))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		// A null type seeds the hash with 1. The list hash folds in each record's hash, which
		// covers the same fields as equals, so equal instances hash alike.
		int hashCode = (this.type == null) ? 1 : this.type.hashCode();
		hashCode = 31 * hashCode + this.attributes.hashCode();
		return hashCode;
	}

	@Override
	public String toString() {
		// Only the attribute list is printed; the type is left out.
		return MoreObjects.toStringHelper(this).add("attributes", attributes).toString();
	}

	/**
	 * Plain mutable record for one attribute, filled field by field in addAttributeMetaData.
	 */
	static class AttributeMetaData {

		String name;
		String label;
		Class<?> clazz;
		boolean mandatory;

		Object defaultValue;
		Transformer<Object, Object> transformer;

		@Override
		public boolean equals(Object other) {
			if (other == this) {
				return true;
			} else if ((other == null) || (other.getClass() != this.getClass())) {
				return false;
			}

			AttributeMetaData that = (AttributeMetaData) other;

			if (!Objects.equals(this.name, that.name) || !Objects.equals(this.label, that.label)
					|| !Objects.equals(this.clazz, that.clazz) || (this.mandatory != that.mandatory)) {
				return false;
			}
			if (!Objects.equals(this.defaultValue, that.defaultValue)
					|| !Objects.equals(this.transformer, that.transformer)) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			// A null name seeds 1 while other null fields add 0, matching the null-tolerant
			// Objects.equals checks in equals.
			int hashCode = (this.name == null) ? 1 : this.name.hashCode();
			hashCode = 31 * hashCode + ((label == null) ? 0 : label.hashCode());
			hashCode = 31 * hashCode + ((clazz == null) ? 0 : clazz.hashCode());
			hashCode = 31 * hashCode + (mandatory ? 1 : 0);
			hashCode = 31 * hashCode + ((defaultValue == null) ? 0 : defaultValue.hashCode());
			hashCode = 31 * hashCode + ((transformer == null) ? 0 : transformer.hashCode());
			return hashCode;
		}

		@Override
		public String toString() {
			// Prints only the name and mandatory flag; label, class, default and transformer are
			// omitted.
			return MoreObjects.toStringHelper(this).add("name", name).add("mandatory", mandatory).toString();
		}
	}
}
