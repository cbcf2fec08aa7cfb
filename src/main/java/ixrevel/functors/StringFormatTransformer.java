package ixrevel.functors;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.collections4.Transformer;

/**
 * <p>
 * This class transforms the value of a arbitrary object to
 * its {@link java.lang.String} representation.
 * </p>
 * <p>
 * You can customize the number format and the date fomat for
 * this transformer.
 * </p>
*/
public final class StringFormatTransformer implements Transformer<Object, String> {
    private static final StringFormatTransformer DEFAULT_INSTANCE =
            new StringFormatTransformer();

    private final DateFormat dateFormat;
    private final NumberFormat numberFormat;

    private StringFormatTransformer() {
        // The default instance clones the platform formats so it never shares state with other
        // users of them.
        this((DateFormat) DateFormat.getInstance().clone(), (NumberFormat) NumberFormat.getInstance().clone());
    }

    public StringFormatTransformer(NumberFormat numberFormat) {
        // This constructor does not clone, so the returned DateFormat is shared with other callers
        // of getInstance.
        this(DateFormat.getInstance(), numberFormat);
    }

    public StringFormatTransformer(DateFormat dateFormat, NumberFormat numberFormat) {
        // Both formats are required; null is rejected at construction.
        this.dateFormat = Objects.requireNonNull(dateFormat);
        this.numberFormat = Objects.requireNonNull(numberFormat);
    }

    public static StringFormatTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public synchronized String transform(Object input) {
        // Date is checked before Number; the formats are not thread-safe, so this method is
        // synchronized for the shared instance.
        if (input instanceof Date) return this.dateFormat.format(input);
        if (input instanceof Number) return this.numberFormat.format(input);

        return (input == null) ? null : input.toString();
    }
}
