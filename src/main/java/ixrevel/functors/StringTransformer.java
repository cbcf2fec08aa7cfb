package ixrevel.functors;

import org.apache.commons.collections4.Transformer;

/**
 * Converts any object to its String; null stays null.
 */
public class StringTransformer implements Transformer<Object, String> {
	@Override
	public String transform(Object input) {
		// String.valueOf would turn null into the text "null"; this keeps null.
		return (input == null) ? null : input.toString();
	}
}
