/*
 * Converts an arbitrary object to a Double. Numbers are widened directly and blank text yields
 * null. Other text is parsed by the base class's number format, which must consume every
 * character. When the format rejects the text, Double.valueOf gets a second try. A
 * FunctorException carrying both failures is raised only if both reject the text.
 */
package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DoubleTransformer extends AbstractNumberTransformer
        implements Transformer<Object, Double> {
    private static final Logger logger = LoggerFactory.getLogger(DoubleTransformer.class);

    private static final DoubleTransformer DEFAULT_INSTANCE =
            new DoubleTransformer();

    private DoubleTransformer() {}

    DoubleTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static DoubleTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Double transform(Object input) {
        if (input instanceof Double) return (Double) input;
        if (input instanceof Number) return ((Number) input).doubleValue();

        String trimmedInput = trimmedStringValueOf(input);
        if (trimmedInput.isEmpty()) return null;

        try {
            ParsePosition tracker = new ParsePosition(0);
            Number number = getNumberFormat().parse(trimmedInput,
                    tracker);
            // Stopping before the end counts as failure. With a format that halts at the exponent,
            // "1e5" stops at index 1 and falls through to Double.valueOf, which returns 100000.0.
            if ((tracker.getErrorIndex() != -1)
                    || (tracker.getIndex() < trimmedInput.length()))
                throw new NumberFormatException("Failed to transform input object:\"" +
                        input + "\""); //$NON-NLS-2$ //$NON-NLS-1$

            return (number instanceof Double)
                    ? (Double) number : Double.valueOf(number.doubleValue());
        } catch (NumberFormatException nfe) {
            // The format failure is logged only at debug level, since the fallback may still
            // succeed.
            logger.atDebug().setCause(nfe).log();

            try {
                return Double.valueOf(trimmedInput);
            } catch (NumberFormatException failure) {
                throw new FunctorException(failure.initCause(nfe));
            }
        }
    }
}
