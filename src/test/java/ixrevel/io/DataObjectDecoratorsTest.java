/*
 * Tests the DataObject decorators stacked on each other. An expand decorator appends attributes
 * after the base values, and a transform decorator applies one transformer per index. A transpose
 * decorator reads each index from the base index given by an int array, with -1 for none, and a
 * metadata decorator attaches target metadata and applies its transformers. Range checks and
 * metadata built from a header row are covered too.
 */
package ixrevel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixrevel.functors.IntegerTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.collections4.Transformer;
import org.junit.jupiter.api.Test;

class DataObjectDecoratorsTest {

	/**
	 * Builds a plain record with the values at indexes 0, 1 and so on, in order.
	 */
	private static DataObject record(Object... values) {
		DataObject dob = new SimpleDataObject();
		for (Object value : values)
			dob.add(value);
		return dob;
	}

	@Test
	void chainExpandsTransformsRedirectsAndTransposes() {
		ExpandDataObjectDecorator expanded = new ExpandDataObjectDecorator(record(" 42 ", "Meier"));
		// addAttribute returns the new attribute's index, here 2 after the two base values.
		expanded.setObject(expanded.addAttribute("Land"), "DE");
		Transformer<String, String> trim = String::trim;
		// Index 0 is trimmed, and the null entry leaves index 1 unchanged.
		TransformDataObjectDecorator transformed = new TransformDataObjectDecorator(expanded,
			new Transformer[] { trim, null });
		// Output 0 reads "Meier" from index 1, output 1 the trimmed "42" from index 0, output 2
		// "DE" from index 2, and output 3 has no source.
		TransposeDataObjectDecorator redirected = new TransposeDataObjectDecorator(transformed, new int[] { 1, 0, 2, -1 });
		SimpleDataObjectMetaData target = new SimpleDataObjectMetaData();
		target.addAttributeMetaData("Name");
		// The metadata transformer of Alter turns the trimmed "42" into the Integer 42, so it runs
		// on the output of the transform decorator below it.
		target.addAttributeMetaData("Alter", "Alter", Integer.class, true, null, (Transformer) IntegerTransformer.instance());
		target.addAttributeMetaData("Land");
		target.addAttributeMetaData("Leer");
		TransposeMetaDataDataObjectDecorator transposed = new TransposeMetaDataDataObjectDecorator(redirected, target);

		List<Object> values = new ArrayList<>();
		transposed.forEach(values::add);
		assertEquals(List.of("Meier", 42, "DE"), values.subList(0, 3));
		// Checked apart, because List.of rejects null elements.
		assertNull(values.get(3));
		assertEquals(42, transposed.getObject("Alter"));
		assertEquals(target, transposed.getMetaData());

		// The expanded attribute follows the new base length when the input changes.
		expanded.reset(record("7", "Schulz"));
		assertEquals(List.of("Schulz", 7, "DE"), List.of(transposed.getObject(0), transposed.getObject(1), transposed.getObject(2)));
		// After the reset the base has two values again, so Land stays at index 2.
		assertEquals(2, expanded.findObject("Land"));
		assertEquals("DE", expanded.getObject("Land"));
	}

	@Test
	void expandRefusesBaseIndexesAndAppending() {
		ExpandDataObjectDecorator expanded = new ExpandDataObjectDecorator(record("a", "b"));
		// The attribute added without a name sits at index 2 and is found by the name "C".
		expanded.addAttribute();
		assertEquals(3, expanded.size());
		assertEquals(2, expanded.findObject("C"));
		// Past the last added attribute nothing is contained.
		assertFalse(expanded.isAddedAttribute(3));
		assertFalse(expanded.containsObject(3));
		// Index 1 belongs to the base record, which the decorator does not remove, and add is not
		// supported.
		assertThrows(IllegalArgumentException.class, () -> expanded.removeAttribute(1));
		assertThrows(UnsupportedOperationException.class, () -> expanded.add("x"));
		// The offset puts the added attributes right after base index 0, so the size becomes 1 + 1
		// = 2 and index 1 is the added one.
		expanded.setOffset(1);
		assertEquals(2, expanded.size());
		assertTrue(expanded.isAddedAttribute(1));
		expanded.removeAllAttributes();
		assertFalse(expanded.containsObject(1));
	}

	@Test
	void transposeChecksRangesAndRedirectsMetaData() {
		SimpleDataObjectMetaData source = new SimpleDataObjectMetaData();
		source.addAttributeMetaData("a");
		source.addAttributeMetaData("b", "B", Integer.class, true);
		DataObject dob = new TransposeMetaDataDataObjectDecorator(record("1", "2"), source);
		TransposeDataObjectDecorator redirected = new TransposeDataObjectDecorator(dob, new int[] { 1, -1 });

		assertEquals("2", redirected.getObject(0));
		assertFalse(redirected.containsObject(1));
		// Past the mapping is lenient, a negative index is not.
		assertNull(redirected.getObject(5));
		assertThrows(NoSuchElementException.class, () -> redirected.getObject(-1));
		DataObjectMetaData metaData = redirected.getMetaData();
		// The redirected metadata has one entry per mapping element. Entry 0 is source attribute b
		// with its mandatory flag, and the unmapped entry 1 has no name and an empty default.
		assertEquals(2, metaData.getAttributeCount());
		assertEquals("b", metaData.getAttributeName(0));
		assertTrue(metaData.isMandatory(0));
		assertNull(metaData.getAttributeName(1));
		assertTrue(metaData.getDefaultValue(1).isEmpty());
	}

	@Test
	void metaDataForHeaderRow() {
		// Each value of the header row becomes an attribute name; the null value gets an empty
		// label and the String class, and there are only two attributes.
		DataObjectMetaData metaData = SimpleDataObjectMetaData.forDataObject(record("id", null));
		assertEquals("id", metaData.getAttributeName(0));
		assertEquals("", metaData.getAttributeLabel(1));
		assertEquals(String.class, metaData.getAttributeClass(1));
		assertThrows(IndexOutOfBoundsException.class, () -> metaData.getAttributeName(2));
	}
}
