/*
 * Describes a record's attributes by zero-based position (name, label, class, mandatory flag,
 * default and transformer), plus one type for the whole.
 */
package ixrevel.io;

import java.io.Serializable;
import java.util.Optional;

import org.apache.commons.collections4.Transformer;

/**
 * Describes the attributes of a DataObject by position.
 */
public interface DataObjectMetaData extends Serializable {
	Object getType();

	int getAttributeCount();

	String getAttributeName(int attributeIndex);

	String getAttributeLabel(int attributeIndex);

	Class<?> getAttributeClass(int attributeIndex);

	boolean isMandatory(int attributeIndex);

	/**
	 * Empty when the attribute has no default, as in SimpleTableModelDataObjectMetaData.
	 */
	Optional<Object> getDefaultValue(int attributeIndex);

	Transformer<Object, Object> getTransformer(int attributeIndex);
}
