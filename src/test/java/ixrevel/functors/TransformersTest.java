/*
 * Checks the transformers of this package on German-formatted input. Number transformers parse
 * grouped and decimal text and give null for blank input. They throw FunctorException on text they
 * cannot fully parse, on fractions for whole-number types and on values out of range, while date
 * transformers give null instead. The format transformers pick a number or date format by value
 * type and must stay correct when several threads share one instance, and the Groovy transformer
 * compiles its scripts under restrictions.
 */
package ixrevel.functors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.IntStream;

import org.apache.commons.collections4.FunctorException;
import org.codehaus.groovy.control.CompilationFailedException;
import org.junit.jupiter.api.Test;

class TransformersTest {
	/**
	 * Each thread gets its own format instance, since NumberFormat and SimpleDateFormat keep
	 * parsing state and are not thread-safe.
	 */
	private static final ThreadLocal<NumberFormat> GERMAN = ThreadLocal.withInitial(() -> NumberFormat.getInstance(Locale.GERMANY));
	private static final ThreadLocal<DateFormat> GERMAN_DATE = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd.MM.yyyy HH:mm"));

	@Test
	void numbersParseGermanTextAndRefuseBadText() {
		// Surrounding blanks are ignored, and the dots are German grouping separators.
		assertEquals(1234567, new IntegerTransformer(GERMAN).transform(" 1.234.567 "));
		assertEquals(1234.5, new DoubleTransformer(GERMAN).transform("1.234,5"));
		assertEquals(12L, new LongTransformer(GERMAN).transform("12"));
		assertEquals((byte) 7, new ByteTransformer(GERMAN).transform("7"));
		assertEquals(2.5f, new FloatTransformer(GERMAN).transform("2,5"));
		// Blank text gives null rather than an exception.
		assertNull(new IntegerTransformer(GERMAN).transform("  "));
		// Fractions are refused by the whole-number transformers, and so is trailing text.
		assertThrows(FunctorException.class, () -> new IntegerTransformer(GERMAN).transform("3,25"));
		assertThrows(FunctorException.class, () -> new LongTransformer(GERMAN).transform("7 kg"));
		assertThrows(FunctorException.class, () -> new DoubleTransformer(GERMAN).transform("abc"));
		assertThrows(FunctorException.class, () -> new NumberTransformer(GERMAN).transform("12abc"));
		// Whole numbers beyond the range are refused rather than wrapped.
		assertThrows(FunctorException.class, () -> new IntegerTransformer(GERMAN).transform("5.000.000.000"));
		assertThrows(FunctorException.class, () -> new ByteTransformer(GERMAN).transform("300"));
		// Text with no leading number fails too, not only text with a trailing rest.
		assertThrows(FunctorException.class, () -> new NumberTransformer(GERMAN).transform("abc"));
	}

	@Test
	void datesParseOrGiveNull() {
		Timestamp timestamp = new SQLTimestampTransformer(GERMAN_DATE).transform("24.12.2024 18:30");
		// The pattern has no seconds, so the timestamp prints zero seconds and a zero fraction.
		assertEquals("2024-12-24 18:30:00.0", timestamp.toString());
		assertEquals("2024-12-24", new SQLDateTransformer(GERMAN_DATE).transform("24.12.2024 00:00").toString());
		// A tab where the pattern has a blank still parses to the same instant.
		assertEquals(timestamp.getTime(), new DateTransformer(GERMAN_DATE).transform("24.12.2024\t18:30").getTime());
		// Unparseable dates give null, unlike the number transformers, which throw.
		assertNull(new DateTransformer(GERMAN_DATE).transform("kein Datum"));
		assertNull(new SQLTimestampTransformer(GERMAN_DATE).transform(null));
	}

	@Test
	void formattersFormatNumbersAndDates() throws Exception {
		StringFormatTransformer format = new StringFormatTransformer(new SimpleDateFormat("dd.MM.yyyy"),
			NumberFormat.getInstance(Locale.GERMANY));
		assertEquals("1.234,5", format.transform(1234.5));
		assertEquals("01.01.1970", format.transform(new java.util.Date(0)));
		assertNull(format.transform(null));
		// Text that is neither a number nor a date passes through unchanged.
		assertEquals("text", NumberFormatTransformer.instance().transform("text"));
		assertEquals("text", DateFormatTransformer.instance().transform("text"));

		// The shared instance formats dates of several threads at once, each its own.
		List<Callable<Boolean>> formatters = new ArrayList<>();
		// Four dates are used, at days 0, 1000, 2000 and 3000 after the epoch with 86,400,000 ms a
		// day. Each expected text is made first on this thread, and each task must reproduce it
		// 20,000 times, which interleaved use of one shared formatter would break.
		for (long day = 0; day < 4000; day += 1000) {
			java.util.Date date = new java.util.Date(day * 86_400_000L);
			String expected = StringFormatTransformer.instance().transform(date);
			formatters.add(() -> IntStream.range(0, 20_000).allMatch(i -> expected.equals(StringFormatTransformer.instance().transform(date))));
		}
		// One thread per task, so all four format at the same time.
		ExecutorService threads = Executors.newFixedThreadPool(formatters.size());
		// get rethrows any exception of a task and gives false if any of its results differed.
		for (Future<Boolean> formatted : threads.invokeAll(formatters))
			assertTrue(formatted.get());
		threads.shutdown();
	}

	@Test
	void groovyExpressionsRunRestricted() {
		GroovyScriptTransformer groovy = new GroovyScriptTransformer();
		// Before the first reset the transformer returns its input.
		assertEquals("unchanged", groovy.transform("unchanged"));
		// The script sees the input as x.
		groovy.reset("x.toUpperCase() + (2 * 3)");
		assertEquals("ABC6", groovy.transform("abc"));
		// With null input x.toUpperCase() fails, and the failure arrives as FunctorException.
		assertThrows(FunctorException.class, () -> groovy.transform(null));
		// Closures are refused, and a failed compilation drops the old script.
		assertThrows(CompilationFailedException.class, () -> groovy.reset("[1].collect { it }"));
		// With the old script dropped, the input passes through unchanged again.
		assertEquals("abc", groovy.transform("abc"));
		// System.exit is refused at compile time, so the script never runs.
		assertThrows(CompilationFailedException.class, () -> groovy.reset("System.exit(0)"));
	}
}
