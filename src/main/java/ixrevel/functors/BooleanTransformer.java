package ixrevel.functors;

import org.apache.commons.collections4.Transformer;

/**
 * Converts any object to a Boolean: Booleans stay, blank text gives null, other text is true only
 * for "true" in any case.
 */
public class BooleanTransformer implements Transformer<Object, Boolean> {
	@Override
	public Boolean transform(Object input) {
		if (input instanceof Boolean) return (Boolean) input;
		String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
		// Blank text, like null, gives null; "TRUE" gives true, but "yes" or "1" give false.
		return trimmedInput.isEmpty() ? null : Boolean.valueOf(trimmedInput);
	}
}
