package ixrevel.functors;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class transforms the value of a arbitrary object to
 * its {@link java.lang.String} representation.
 * </p>
 * <p>
 * You can customize the number format for this transformer.
 * </p>
*/
public final class NumberFormatTransformer extends AbstractNumberTransformer
	implements Transformer<Object, String> {
    /**
     * Formats numbers with the shared NumberFormat; anything else becomes its String.valueOf text.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(
		NumberFormatTransformer.class);

	private static final NumberFormatTransformer DEFAULT_INSTANCE =
		new NumberFormatTransformer();

	private NumberFormatTransformer() {}

	public static NumberFormatTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public String transform(Object input) {
		if (input instanceof Number)
			try {
				return getNumberFormat().format(input);
			} catch (IllegalArgumentException ignored) {
                LOGGER.debug("Ignored transformation failure for input: " + input,
                    ignored);
            }

		// Null input stays null rather than the text "null".
		return (input == null) ? null : String.valueOf(input);
	}
}
