package ixrevel.functors;

import java.util.Date;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class transforms the value of a arbitrary object to
 * its {@link java.lang.String} representation.
 * </p>
 * <p>
 * You can customize the date format for this transformer.
 * </p>
*/
public final class DateFormatTransformer extends AbstractDateTransformer
	implements Transformer<Object, String> {
	private static final Logger LOGGER = LoggerFactory.getLogger(DateFormatTransformer.class);

	private static final DateFormatTransformer DEFAULT_INSTANCE =
		new DateFormatTransformer();

	private DateFormatTransformer() {}

	public static DateFormatTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public String transform(Object input) {
		// Dates are formatted; a failed format is only logged, and the input falls through to
		// String.valueOf.
		if (input instanceof Date)
			try {
				return getDateFormat().format(input);
			} catch (Exception ignored) {
                LOGGER.debug("Ignored transformation failure for input: " + input, ignored);
            }

		// Null stays null instead of becoming the text "null".
		return (input == null) ? null : String.valueOf(input);
	}
}
