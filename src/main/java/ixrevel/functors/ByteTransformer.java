/*
 * Converts an arbitrary object to a Byte. Byte inputs pass through and other Numbers are narrowed.
 * Anything else becomes trimmed text, which the private helper parses with the base class's number
 * format. If that helper rejects the text, transformOnException retries it with Byte.valueOf.
 * Blank text yields null, and text that both parsers reject ends in a FunctorException.
 */
package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

public final class ByteTransformer extends AbstractNumberTransformer
	implements Transformer<Object, Byte> {
	private static final ByteTransformer DEFAULT_INSTANCE =
		new ByteTransformer();

	private ByteTransformer() {}

    ByteTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

	public static ByteTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public Byte transform(Object input) {
		if (input instanceof Byte) return (Byte) input;
		// Narrowing here wraps instead of refusing, so an Integer 300 becomes 44, unlike the text
		// path.
		if (input instanceof Number) return ((Number) input).byteValue();

		String trimmedInput = trimmedStringValueOf(input);
		if (trimmedInput.isEmpty()) return null;

		try {
			return transform(trimmedInput, input);
		} catch (NumberFormatException nfe) {
			return transformOnException(trimmedInput, nfe);
		}
	}

	private Byte transform(String trimmedInput,
		Object input) {
		ParsePosition tracker = new ParsePosition(0);
		Number number = getNumberFormat().parse(trimmedInput,
				tracker);
		// The whole trimmed text must be consumed, so "12abc" stops at index 2 and is refused.
		if ((tracker.getErrorIndex() != -1)
			|| (tracker.getIndex() < trimmedInput.length()))
			throw new NumberFormatException("Failed to transform input object:\"" +
                input + "\""); //$NON-NLS-2$ //$NON-NLS-1$

		// A parsed Double must be whole: "12.5" gives byteValue 12, and 12.0 differs from 12.5, so
		// it is refused.
		if (number instanceof Double
			&& !number.equals((double) number.byteValue()))
			throw new NumberFormatException("Significant fractional digits encountered:\"" +
                input + "\""); //$NON-NLS-2$ //$NON-NLS-1$

		// A whole value beyond the byte range is refused rather than wrapped.
		if (number.longValue() != number.byteValue())
			throw new NumberFormatException("Value out of range:\"" +
                input + "\""); //$NON-NLS-2$ //$NON-NLS-1$

		return number.byteValue();
	}

	private static Byte transformOnException(String trimmedInput,
		NumberFormatException nfe) {
		try {
			// This is a second try with the plain Java parser; if it also fails, its exception
			// takes the format failure as its cause.
			return Byte.valueOf(trimmedInput);
		} catch (NumberFormatException failure) {
			throw new FunctorException(failure.initCause(nfe));
		}
	}
}
