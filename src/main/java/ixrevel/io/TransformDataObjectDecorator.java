package ixrevel.io;

import org.apache.commons.collections4.Transformer;

/**
 * Presents each value of the delegate through the transformer of its index; an index without a
 * transformer, or with null, passes the value unchanged.
 */
public final class TransformDataObjectDecorator extends DataObjectDecorator {
	private static final long serialVersionUID = 1L;

	private final transient Transformer<Object, ?>[] transformers;

	public TransformDataObjectDecorator(DataObject dob, Transformer<Object, ?>[] transformers) {
		super(dob);
		// A copy, so later changes to the caller's array don't change this decorator.
		this.transformers = transformers.clone();
	}

	@Override
	public Object getObject(int attributeIndex) {
		Object value = super.getObject(attributeIndex);
		if (attributeIndex < transformers.length && transformers[attributeIndex] != null)
			return transformers[attributeIndex].transform(value);
		return value;
	}

	@Override
	public Object getObject(String attributeName) {
		// Needed, since the inherited version forwards to the delegate and would skip the
		// transformers.
		return getObject(findObject(attributeName));
	}
}
