/*
 * Tests the Swing models: a combo box model with null separators that can never be selected, a
 * list selection model that ignores changes while disabled, and table model decorators. The table
 * decorators add columns, map target columns onto source columns while multiplying rows, convert
 * values per column, and pass events on from the wrapped model.
 */
package ixrevel.ui.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixrevel.functors.IntegerTransformer;
import ixrevel.ui.swing.table.AppendixTableModelDecorator;
import ixrevel.ui.swing.table.RedirectorTableModelDecorator;
import ixrevel.ui.swing.table.TableModelDecorator;
import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.TransformerUtils;

import org.junit.jupiter.api.Test;

class SwingModelsTest {
	@Test
	void separatorsCannotBeSelected() {
		// Null entries are separators; the first element starts selected.
		SeparatorFeaturedComboBoxModel model = new SeparatorFeaturedComboBoxModel(new Object[] { "a", null, "b", null });
		assertEquals("a", model.getSelectedItem().toString());
		model.setSelectedItem(model.getElementAt(1));
		assertEquals("b", model.getSelectedItem().toString());
		// A separator at the end has no neighbour to move to.
		model.setSelectedItem(model.getElementAt(3));
		assertEquals("b", model.getSelectedItem().toString());
		model.setSelectedItem(model.getElementAt(1));
		assertEquals("a", model.getSelectedItem().toString());
	}

	/**
	 * Removing the last entry must fire a single contentsChanged, and the selection must already
	 * be null when the listener reads it.
	 */
	@Test
	void removingTheOnlySelectedEntryClearsTheSelection() {
		SeparatorFeaturedComboBoxModel model = new SeparatorFeaturedComboBoxModel(new Object[] { "allein" });
		List<Object> selections = new ArrayList<>();
		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent event) {
			}

			@Override
			public void intervalRemoved(ListDataEvent event) {
			}

			@Override
			public void contentsChanged(ListDataEvent event) {
				selections.add(model.getSelectedItem());
			}
		});
		model.removeElementAt(0);
		assertEquals(0, model.getSize());
		assertNull(model.getSelectedItem());
		assertEquals(1, selections.size());
		assertNull(selections.get(0));
	}

	@Test
	void disabledSelectionModelKeepsItsSelection() {
		// While disabled, both setSelectionInterval and clearSelection are ignored, so rows 1 to 2
		// stay selected.
		DisableableListSelectionModel selection = new DisableableListSelectionModel();
		selection.setSelectionInterval(1, 2);
		selection.setDisabled(true);
		selection.setSelectionInterval(4, 4);
		selection.clearSelection();
		assertTrue(selection.isSelectedIndex(2));
		assertFalse(selection.isSelectedIndex(4));
	}

	@Test
	void appendixAndRedirectorDecorateATable() {
		DefaultTableModel table = new DefaultTableModel(new Object[][] { { "1", "x" }, { "2", "y" } }, new Object[] { "n", "s" });
		AppendixTableModelDecorator<DefaultTableModel> appendix = new AppendixTableModelDecorator<>(table);
		// The added column gets index 2 and the name "C". A value set in row 1 is read back from
		// row 0 too, and only added columns may be removed, so removing column 0 throws.
		appendix.addColumn();
		appendix.setValueAt("k", 1, 2);
		assertEquals("C", appendix.getColumnName(2));
		assertEquals("k", appendix.getValueAt(0, 2));
		assertArrayEquals(new int[] { 2 }, appendix.getAddedColumns());
		assertThrows(IllegalArgumentException.class, () -> appendix.removeColumn(0));

		RedirectorTableModelDecorator<AppendixTableModelDecorator<DefaultTableModel>> redirector = new RedirectorTableModelDecorator<>(appendix);
		redirector.setColumnNames(new Object[] { "Ziel1", "Ziel2" });
		// Each inner array gives the source columns for the two target columns, and -1 means none.
		// Row r takes source row r / 2 and inner array r % 2, so 2 source rows give 4 rows. Row 2
		// is source row 1 with column 1, which is "y". Row 3 is source row 1 with column 0, which
		// is "2", while its second target column has no source, so it is null and not editable.
		redirector.setRedirections(new int[][] { { 1, 2 }, { 0, -1 } });
		assertEquals(4, redirector.getRowCount());
		assertEquals("y", redirector.getValueAt(2, 0));
		assertEquals("2", redirector.getValueAt(3, 0));
		assertNull(redirector.getValueAt(3, 1));
		assertFalse(redirector.isCellEditable(3, 1));

		TransformerTableModelDecorator<DefaultTableModel> transformer = new TransformerTableModelDecorator<>(table);
		// Turns the string "2" into the Integer 2. Both columns then report Object, even the one
		// with no transformer.
		transformer.setTransformer(0, IntegerTransformer.instance());
		assertEquals(2, transformer.getValueAt(1, 0));
		assertEquals(Object.class, transformer.getColumnClass(0));
		assertEquals(Object.class, transformer.getColumnClass(1));
	}

	@Test
	void listenersMoveToTheNewWrappedModel() {
		DefaultTableModel first = new DefaultTableModel(1, 1);
		DefaultTableModel second = new DefaultTableModel(1, 1);
		TableModelDecorator<DefaultTableModel> decorator = new TableModelDecorator<>(first);
		List<Object> sources = new ArrayList<>();
		decorator.addTableModelListener(event -> sources.add(event.getSource()));
		decorator.setTableModel(second);
		// Discards whatever setTableModel itself fired, so only the two edits below count. The
		// edit of the old model no longer arrives, and the event from the new one keeps that model
		// as its source.
		sources.clear();
		first.setValueAt("alt", 0, 0);
		second.setValueAt("neu", 0, 0);
		assertEquals(List.of(second), sources);
	}

	@Test
	void setTransformersReplacesTheTransformersSetBefore() {
		DefaultTableModel table = new DefaultTableModel(new Object[][] { { "a", "b", "c" } }, new Object[] { "x", "y", "z" });
		TransformerTableModelDecorator<DefaultTableModel> transformer = new TransformerTableModelDecorator<>(table);
		transformer.setTransformers(new Transformer<?, ?>[] {
			TransformerUtils.constantTransformer("A"), TransformerUtils.constantTransformer("B") });
		// The second call replaces the whole array: column 0 becomes "C", and columns 1 and 2 show
		// their plain values because "B" is gone.
		transformer.setTransformers(new Transformer<?, ?>[] { TransformerUtils.constantTransformer("C") });
		assertEquals("C", transformer.getValueAt(0, 0));
		assertEquals("b", transformer.getValueAt(0, 1));
		assertEquals("c", transformer.getValueAt(0, 2));
	}
}
