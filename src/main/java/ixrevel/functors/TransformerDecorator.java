package ixrevel.functors;

import java.util.Objects;

import org.apache.commons.collections4.Transformer;

/**
 * Forwards every transformation to the decorated transformer; subclasses change what else it
 * shows, such as its toString.
 */
public class TransformerDecorator implements Transformer<Object, Object> {
	private final Transformer<Object, ?> decorated;

	public TransformerDecorator(Transformer<Object, ?> decorated) {
		// A null transformer fails here, at construction, rather than at the first transformation.
		this.decorated = Objects.requireNonNull(decorated);
	}

	@Override
	public Object transform(Object input) {
		return decorated.transform(input);
	}
}
