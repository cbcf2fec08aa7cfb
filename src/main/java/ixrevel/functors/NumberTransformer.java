package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

/**
 * <p>
 * This class parses the {@link java.lang.String} representation returned
 * by {@link java.lang.Object#toString()} of a given object.
 * {@link java.lang.Number} is returned if success.
 * </p>
 * <p>
 * You can customize the number format for this transformer.
 * </p>
*/
public class NumberTransformer extends AbstractNumberTransformer
        implements Transformer<Object, Number> {
    private static final NumberTransformer DEFAULT_INSTANCE =
            new NumberTransformer();

    protected NumberTransformer() {}

    protected NumberTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static NumberTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    @SuppressWarnings(value = { "boxing" })
    public Number transform(Object input) {
        // Any Number is returned as is, with no conversion.
        if (input instanceof Number) return (Number) input;

        String trimmedInput = trimmedStringValueOf(input);
        if (trimmedInput.isEmpty()) return null;

        ParsePosition tracker = new ParsePosition(0);
        Number number = getNumberFormat().parse(trimmedInput,
                tracker);
        // The whole text must be consumed, so "12abc" fails rather than giving 12.
        if ((tracker.getErrorIndex() != -1)
                || (tracker.getIndex() < trimmedInput.length()))
            throw new FunctorException("Failed to transform input object:\"" +
                    input + "\""); //$NON-NLS-1$ //$NON-NLS-2$

        return number;
    }
}
