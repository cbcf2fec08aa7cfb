/*
 * Converts an arbitrary object to a Float. Float inputs pass through, other Numbers are narrowed
 * with floatValue, and blank text yields null. Other text goes through the base class's number
 * format. If the format refuses the text or leaves characters unread, Float.valueOf gets a second
 * try. A FunctorException is thrown only when both reject the text.
 */
package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FloatTransformer extends AbstractNumberTransformer
        implements Transformer<Object, Float> {
    private static final Logger logger = LoggerFactory.getLogger(FloatTransformer.class);

    private static final FloatTransformer DEFAULT_INSTANCE =
            new FloatTransformer();

    private FloatTransformer() {}

    FloatTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static FloatTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Float transform(Object input) {
        if (input instanceof Float) return (Float) input;
        if (input instanceof Number) return ((Number) input).floatValue();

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

            // Any parsed Number is accepted and narrowed, so fractions are kept and precision may
            // drop; a parsed double 0.1 becomes the nearest float.
            return number.floatValue();
        } catch (NumberFormatException nfe) {
            logger.atDebug().setCause(nfe).log();

            try {
                // Float.valueOf also accepts forms the format may not, such as the trailing "f" in
                // "2.5f".
                return Float.valueOf(trimmedInput);
            } catch (NumberFormatException failure) {
                throw new FunctorException(failure.initCause(nfe));
            }
        }
    }
}
