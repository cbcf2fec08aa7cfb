package ixrevel.functors;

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
 * {@link java.util.Date} is returned if success, null returned on failures.
 * </p>
 * <p>
 * You can customize the date format for this thransformer.
 * </p>
*/
public class DateTransformer extends AbstractDateTransformer
        implements Transformer<Object, Date> {
    private static final Logger logger = LoggerFactory.getLogger(DateTransformer.class);

    private static final DateTransformer DEFAULT_INSTANCE =
            new DateTransformer();

    private DateTransformer() {}

    public DateTransformer(ThreadLocal<DateFormat> dateFormatter) {
        super(dateFormatter);
    }

    public static DateTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Unlike the number transformers, a date that fails to parse gives null and is only logged at
     * debug level.
     */
    @Override
    public Date transform(Object input) {
        if (input instanceof Date) return (Date) input;

        String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        if (trimmedInput.isEmpty()) return null;

        try {
            // Tabs become spaces first, so a tab between the date and the time parses like a
            // space.
            return getDateFormat().parse(trimmedInput.replace('\t', ' '));
        } catch (ParseException tolerate) {
            logger.atDebug().setCause(tolerate).log();
        }

        return null;
    }
}
