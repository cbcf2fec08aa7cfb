package ixrevel.functors;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class parses the {@link java.lang.String} representation returned
 * by {@link java.lang.Object#toString()} of a given object.
 * {@link java.sql.Timestamp} is returned if success, null returned on failures.
 * </p>
 * <p>
 * You can customize the date format for this thransformer.
 * </p>
*/
public final class SQLTimestampTransformer extends AbstractDateTransformer
        implements Transformer<Object, Timestamp> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SQLTimestampTransformer.class);

    private static final SQLTimestampTransformer DEFAULT_INSTANCE =
            new SQLTimestampTransformer();

    private SQLTimestampTransformer() {}

    public SQLTimestampTransformer(ThreadLocal<DateFormat> dateFormatter) {
        super(dateFormatter);
    }

    public static SQLTimestampTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Timestamp transform(Object input) {
        if (input instanceof Timestamp) return (Timestamp) input;
        // The time is taken from getTime, so nanosecond precision is never recovered.
        if (input instanceof Date) return new Timestamp(((Date) input).getTime());

        String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        // Empty or null input gives null before any parsing.
        if (trimmedInput.isEmpty()) return null;

        try {
            return new Timestamp(getDateFormat().parse(trimmedInput).getTime());
        } catch (ParseException ignored) {
            LOGGER.debug("Ignored transformation failure for input: " + input, ignored);
        }

        return null;
    }
}
