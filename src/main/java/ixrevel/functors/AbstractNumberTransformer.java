package ixrevel.functors;

import java.text.NumberFormat;
import java.util.Objects;

/**
 * Base of the transformers that parse or format numbers. Each thread uses its own NumberFormat,
 * since the formats are not thread-safe; without a format given, the platform's default is used.
 */
public abstract class AbstractNumberTransformer {
	private final ThreadLocal<NumberFormat> numberFormatter;

	protected AbstractNumberTransformer() {
		// Made lazily per thread from the default locale's general number format.
		this(ThreadLocal.withInitial(NumberFormat::getInstance));
	}

	protected AbstractNumberTransformer(ThreadLocal<NumberFormat> numberFormatter) {
		this.numberFormatter = Objects.requireNonNull(numberFormatter);
	}

	public NumberFormat getNumberFormat() {
		// The calling thread's own format; keep it on this thread.
		return numberFormatter.get();
	}

	/**
	 * The trimmed text of the given object; null gives the empty string.
	 */
	public static String trimmedStringValueOf(Object input) {
		// Example: "  12,5 " gives "12,5"; trim drops leading and trailing spaces and control
		// characters.
		return (input == null) ? "" : String.valueOf(input).trim();
	}
}
