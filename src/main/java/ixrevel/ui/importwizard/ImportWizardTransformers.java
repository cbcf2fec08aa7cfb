/*
 * Builds the per-column transformers of the import wizard from profile properties whose keys end
 * in the column index. makeColumnTypeTransformer reads "type" plus the index and picks a date
 * parser, a number parser or the pass-through transformer. makeColumnValueTransformer reads
 * "transform" plus the index and picks a Groovy expression, a dictionary lookup or the
 * pass-through transformer. Both return null when their key is missing. Each transformer's
 * toString yields a short display label.
 */
package ixrevel.ui.importwizard;

import com.google.common.base.Strings;

import ixrevel.functors.DateTransformer;
import ixrevel.functors.GroovyScriptTransformer;
import ixrevel.functors.NumberTransformer;
import ixrevel.functors.TransformerDecorator;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.functors.MapTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ImportWizardTransformers
{
	private static final Logger logger = LoggerFactory.getLogger(ImportWizardTransformers.class);

	private ImportWizardTransformers()
	{
	}

	/**
	 * Example: with type3=N the separators of column 3 are read and a number parser is built. Any
	 * other non-null value, such as "S", falls through to the pass-through transformer.
	 */
	static Transformer<Object, ?> makeColumnTypeTransformer(Properties properties, final int columnIndex)
	{
		final String type = properties.getProperty("type" + columnIndex);
		if (type == null)
			return null;
		if ("D".equals(type)) {
			String datePattern = TypeWizardPanel.readDatePattern(properties, columnIndex);
			return ToDateTransformer.newToDateTransformer(datePattern);
		}
		if ("N".equals(type)) {
			String groupingSeparator = TypeWizardPanel.readGroupingSeparator(properties, columnIndex);
			String decimalSeparator = TypeWizardPanel.readDecimalSeparator(properties, columnIndex);
			return ToNumberTransformer.newToNumberTransformer(groupingSeparator, decimalSeparator);
		}
		return TypeWizardPanel.PASS_THROUGH_TRANSFORMER;
	}

	/**
	 * Its label is the date pattern, so a column header can show the expected format.
	 */
	private static final class ToDateTransformer extends DateTransformer
	{

		private ToDateTransformer(String datePattern)
		{
			super(makeDateFormatter(datePattern));
		}

		static ToDateTransformer newToDateTransformer(String datePattern)
		{
			return new ToDateTransformer(datePattern);
		}

		@Override
		public String toString()
		{
			// "Datum" is the fallback label when the held format is not a SimpleDateFormat and so
			// has no pattern to show.
			return getDateFormat() instanceof SimpleDateFormat
			? ((SimpleDateFormat)getDateFormat()).toPattern() : "Datum";
		}

		/**
		 * SimpleDateFormat keeps parse state in fields and is not thread-safe, so each thread
		 * lazily gets its own instance built from the same pattern.
		 */
		private static ThreadLocal<DateFormat> makeDateFormatter(final String pattern)
		{
			return ThreadLocal.<DateFormat> withInitial(() -> new SimpleDateFormat(pattern));
		}
	}

	private static final class ToNumberTransformer extends NumberTransformer
	{
		private static final Logger logger = LoggerFactory.getLogger(ToNumberTransformer.class);

		/**
		 * True when the decimal separator is null or empty; parsed values are then cut down to
		 * whole numbers in transform.
		 */
		boolean nonFractional;

		private ToNumberTransformer(String groupingSeparator, final String decimalSeparator,
			final DecimalFormatSymbols symbols)
		{
			super(makeDecimalFormatter(groupingSeparator, decimalSeparator, symbols));
			nonFractional = Strings.isNullOrEmpty(decimalSeparator);
		}

		static ToNumberTransformer newToNumberTransformer(String groupingSeparator, String decimalSeparator)
		{
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			// A separator of any length other than one is ignored here, so the grouping separator
			// of the default symbols stays in effect.
			if (groupingSeparator.length() == 1) {
				symbols.setGroupingSeparator(groupingSeparator.charAt(0));
			}
			// Example: an empty decimal separator falls back to the first character of
			// DEFAULT_DECIMAL_SEPARATOR, so the symbols always hold some decimal character.
			symbols.setDecimalSeparator(decimalSeparator.length() == 1 ? decimalSeparator.charAt(0)
				: TypeWizardPanel.DEFAULT_DECIMAL_SEPARATOR.charAt(0));
			return new ToNumberTransformer(groupingSeparator, decimalSeparator, symbols);
		}

		@Override
		public Number transform(Object input)
		{
			// A FunctorException from the parent transform is logged at debug level and turned
			// into null, so an unparsable cell yields no value and the import goes on.
			try {
				final Number transformedInput = super.transform(input);
				return nonFractional ? toNonFractionalNumber(transformedInput) : transformedInput;
			}
			catch (FunctorException ignored) {
				logger.debug("ignored exception by intention", ignored);
			}
			return null;
		}

		/**
		 * Integer and Long pass unchanged. Any other Number is truncated by longValue, e.g. a
		 * Double 12.7 becomes the Long 12.
		 */
		private static Number toNonFractionalNumber(Number number)
		{
			if (number == null)
				return null;
			if (number instanceof Integer || number instanceof Long)
				return number;
			return number.longValue();
		}

		@Override
		public String toString()
		{
			return "Numerisch";
		}

		private static ThreadLocal<NumberFormat> makeDecimalFormatter(final String groupingSeparator,
			final String decimalSeparator, final DecimalFormatSymbols symbols)
		{
			// Each thread gets its own DecimalFormat. With no decimal separator, parsing stops at
			// the decimal character and reads only the integer part. Grouping is on only for a
			// one-character grouping separator.
			return ThreadLocal.<NumberFormat> withInitial(() -> {
				DecimalFormat decimalFormat = new DecimalFormat();
				if (Strings.isNullOrEmpty(decimalSeparator))
					decimalFormat.setParseIntegerOnly(true);
				decimalFormat.setDecimalFormatSymbols(symbols);
				decimalFormat.setGroupingUsed(groupingSeparator.length() == 1);
				decimalFormat.setDecimalSeparatorAlwaysShown(decimalSeparator.length() == 1);
				decimalFormat.setMinimumFractionDigits(decimalSeparator.length() == 1 ? 1 : 0);
				return decimalFormat;
			});
		}
	}

	static Transformer<Object, Object> makeColumnValueTransformer(final Properties props, final int columnIndex,
		DictionaryLoader<?, ?> dictionaryLoader)
	{
		final String transformation = props.getProperty("transform" + columnIndex);
		if (transformation == null)
			return null;

		// The expression is compiled by reset. Any exception there yields a pass-through labelled
		// "(Formelfehler)" instead of failing the wizard.
		if ("E".equals(transformation)) {
			final String expression = TransformWizardPanel.readExpression(props, columnIndex);
			try {
				GroovyScriptTransformer groovyScriptTransformer = new GroovyScriptTransformer();
				groovyScriptTransformer.reset(expression);
				return ToStringTransformerDecorator.of(groovyScriptTransformer, expression);
			}
			catch (Exception failure) {
				logger.debug("Formelfehler", failure);
				return ToStringTransformerDecorator
					.of(TransformWizardPanel.PASS_THROUGH_TRANSFORMER, "(Formelfehler)");
			}
		}

		if ("D".equals(transformation)) {
			// requireNonNull throws right here if no dictionary could be read for the column.
			final Dictionary<?, ?> dictionary = Objects.requireNonNull(TransformWizardPanel.readDictionary(props,
				columnIndex, dictionaryLoader));
			// MapTransformer looks each input up as a key in the dictionary's map.
			Transformer<?, ?> dictionaryTransformer = MapTransformer.mapTransformer(dictionary.getMap());
			String dictionaryTitle = TransformWizardPanel.maskDictionaryTitle(dictionary.getTitle());
			return ToStringTransformerDecorator.of(dictionaryTransformer, dictionaryTitle);
		}

		return TransformWizardPanel.PASS_THROUGH_TRANSFORMER;
	}

	/**
	 * Wraps another transformer only to give it a fixed label as its toString.
	 */
	private static final class ToStringTransformerDecorator extends TransformerDecorator
	{
		private final String toStringValue;

		private ToStringTransformerDecorator(Transformer<Object, ?> transformerToDecorate,
			String toStringValue)
		{
			super(transformerToDecorate);
			this.toStringValue = toStringValue;
		}

		/**
		 * The raw parameter lets typed transformers such as the Transformer<?, ?> of a dictionary
		 * reach the constructor, through an unchecked conversion.
		 */
		static ToStringTransformerDecorator of(Transformer transformerToDecorate, String toStringValue)
		{
			return new ToStringTransformerDecorator(transformerToDecorate, toStringValue);
		}

		@Override
		public String toString()
		{
			return this.toStringValue;
		}
	}
}
