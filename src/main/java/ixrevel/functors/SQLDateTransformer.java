package ixrevel.functors;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class parses the {@link java.lang.String} representation returned
 * by {@link java.lang.Object#toString()} of a given object.
 * {@link java.sql.Date} is returned if success, null returned on failures.
 * </p>
 * <p>
 * You can customize the date format for this thransformer.
 * </p>
*/
public final class SQLDateTransformer extends AbstractDateTransformer
	implements Transformer<Object, Date> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SQLDateTransformer.class);

	private static final SQLDateTransformer DEFAULT_INSTANCE =
		new SQLDateTransformer();

	private SQLDateTransformer() {}

    public SQLDateTransformer(ThreadLocal<DateFormat> dateFormatter) {
        super(dateFormatter);
    }

	public static SQLDateTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public Date transform(Object input) {
        if (input instanceof Date) return (Date) input;
        // The millisecond value is kept as is, with no truncation to midnight.
        if (input instanceof java.util.Date)
            return new Date(((java.util.Date) input).getTime());

		String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
		// Blank or null input gives null.
		if (trimmedInput.isEmpty()) return null;

        try {
    		long time = getDateFormat().parse(trimmedInput).getTime();

    		return new Date(time);
        } catch (ParseException ignored) {
            LOGGER.debug("Ignored transformation failure for input: " + input, ignored);
        }

        return null;
	}
}
