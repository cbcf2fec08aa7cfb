/*
 * Wraps other metadata and forwards each member to it unchanged, so a subclass overrides only the
 * attributes it alters and inherits the rest.
 */
package ixrevel.io;

import java.util.Optional;

import org.apache.commons.collections4.Transformer;

/**
 * Forwards every member to the decorated metadata; subclasses override what they change.
 */
public class DataObjectMetaDataDecorator implements DataObjectMetaData {
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike DataObjectDecorator, the constructor does not check for null; a null metadata shows
	 * up only as a NullPointerException on the first member called.
	 */
	private final DataObjectMetaData metaData;

	public DataObjectMetaDataDecorator(DataObjectMetaData metaData) {
		this.metaData = metaData;
	}

	@Override
	public Object getType() {
		return metaData.getType();
	}

	@Override
	public int getAttributeCount() {
		return metaData.getAttributeCount();
	}

	@Override
	public String getAttributeName(int attributeIndex) {
		return metaData.getAttributeName(attributeIndex);
	}

	@Override
	public String getAttributeLabel(int attributeIndex) {
		return metaData.getAttributeLabel(attributeIndex);
	}

	@Override
	public Class<?> getAttributeClass(int attributeIndex) {
		return metaData.getAttributeClass(attributeIndex);
	}

	@Override
	public boolean isMandatory(int attributeIndex) {
		return metaData.isMandatory(attributeIndex);
	}

	@Override
	public Optional<Object> getDefaultValue(int attributeIndex) {
		return metaData.getDefaultValue(attributeIndex);
	}

	@Override
	public Transformer<Object, Object> getTransformer(int attributeIndex) {
		return metaData.getTransformer(attributeIndex);
	}
}
