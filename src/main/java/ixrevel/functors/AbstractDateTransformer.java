package ixrevel.functors;

import java.text.DateFormat;
import java.util.Objects;

/**
 * Base of the transformers that parse or format dates. Each thread uses its own DateFormat,
 * since the formats are not thread-safe; without a format given, the platform's default is used.
 */
public abstract class AbstractDateTransformer {
	/**
	 * Each thread gets its own format on first use, since a DateFormat must not be shared between
	 * threads.
	 */
	private final ThreadLocal<DateFormat> dateFormatter;

	protected AbstractDateTransformer() {
		// Made lazily per thread, with the default locale's short date and time style.
		this(ThreadLocal.withInitial(DateFormat::getInstance));
	}

	protected AbstractDateTransformer(ThreadLocal<DateFormat> dateFormatter) {
		this.dateFormatter = Objects.requireNonNull(dateFormatter);
	}

	public DateFormat getDateFormat() {
		// The calling thread's own format; keep it on this thread.
		return dateFormatter.get();
	}
}
