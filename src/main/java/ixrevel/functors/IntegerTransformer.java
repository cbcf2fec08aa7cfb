/*
 * Converts an arbitrary object to an Integer. Integer inputs pass through, other Numbers are
 * narrowed by intValue, and blank text yields null. Other text is parsed by the base class's
 * number format and must be fully consumed, whole and within int range. Any breach is retried with
 * Integer.valueOf. If that also fails, a FunctorException carrying both failures is thrown.
 */
package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IntegerTransformer extends AbstractNumberTransformer
        implements Transformer<Object, Integer> {
    private static final Logger logger = LoggerFactory.getLogger(IntegerTransformer.class);

    private static final IntegerTransformer DEFAULT_INSTANCE =
            new IntegerTransformer();

    private IntegerTransformer() {}

    IntegerTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static IntegerTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Integer transform(Object input) {
        if (input instanceof Integer) return (Integer) input;
        // This narrowing wraps without a range check, so a Long 3000000000 becomes -1294967296.
        if (input instanceof Number) return ((Number) input).intValue();

        String trimmedInput = trimmedStringValueOf(input);
        if (trimmedInput.isEmpty()) return null;

        try {
            ParsePosition tracker = new ParsePosition(0);
            Number number = getNumberFormat().parse(trimmedInput,
                    tracker);
            if ((tracker.getErrorIndex() != -1)
                    || (tracker.getIndex() < trimmedInput.length()))
                throw new NumberFormatException("Failed to transform input object:\"" +
                        input + "\""); //$NON-NLS-2$ //$NON-NLS-1$

            // Fractional values are refused: "7.5" yields intValue 7, and 7.0 differs from 7.5, so
            // the text falls through to the fallback and fails there too.
            if (number instanceof Double
                    && !number.equals((double) number.intValue()))
                throw new NumberFormatException("Significant fractional digits encountered:\"" +
                        input + "\""); //$NON-NLS-2$ //$NON-NLS-1$

            // A whole value beyond the int range is refused rather than wrapped.
            if (number.longValue() != number.intValue())
                throw new NumberFormatException("Value out of range:\"" +
                        input + "\""); //$NON-NLS-2$ //$NON-NLS-1$

            return number.intValue();
        } catch (NumberFormatException nfe) {
            // The failure is logged only at debug level, as Integer.valueOf may still accept the
            // text.
            logger.atDebug().setCause(nfe).log();

            try {
                return Integer.valueOf(trimmedInput);
            } catch (NumberFormatException failure) {
                throw new FunctorException(failure.initCause(nfe));
            }
        }
    }
}
