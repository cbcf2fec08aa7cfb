/*
 * Converts an arbitrary object to a Long. Long inputs pass through, other Numbers are narrowed by
 * longValue, and blank text yields null. Other text is parsed by the base class's number format
 * and must be fully consumed and whole. Any rejection is retried with Long.valueOf, and if that
 * fails too, it is thrown as a FunctorException with the format failure as its cause.
 */
package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

public final class LongTransformer extends AbstractNumberTransformer
	implements Transformer<Object, Long> {
	private static final LongTransformer DEFAULT_INSTANCE =
		new LongTransformer();

	private LongTransformer() {}

    LongTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

	public static LongTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public Long transform(Object input) {
		if (input instanceof Long) return (Long) input;
		if (input instanceof Number) return ((Number) input).longValue();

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

			// For "2.5" the parse gives a Double whose longValue 2 differs, so the text goes to
			// Long.valueOf, which also rejects it.
			if (number instanceof Double
				&& !number.equals((double) number.longValue()))
				throw new NumberFormatException("Significant fractional digits encountered:\"" +
                    input + "\""); //$NON-NLS-2$ //$NON-NLS-1$

			return number.longValue();
		} catch (NumberFormatException numberFormatException) {
			try {
				return Long.valueOf(trimmedInput);
			} catch (Exception failure) {
				failure.initCause(numberFormatException);

				throw new FunctorException(failure);
			}
		}

	}
}
