/*
 * Adds extra columns after those of the wrapped model. Each added column has one name and one
 * value that every row shows. Column indices below the wrapped model's column count are passed
 * through to it, while higher indices, minus that count, select an entry in columns. Adding,
 * removing or renaming a column fires a structure change, and writing an added cell fires a data
 * change because the value shows in every row. Serialisation is refused by writeObject.
 */
package ixrevel.ui.swing.table;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

public final class AppendixTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {

	/**
	 * Holds a single value for the whole column, not one per row.
	 */
	static final class Column {
		Object name;
		Object value;
	}

	private static final long serialVersionUID = 1L;

	private final List<Column> columns = new ArrayList<>();

	public AppendixTableModelDecorator() {
	}

	public AppendixTableModelDecorator(T tableModel) {
		super(tableModel);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	public final int getAddedColumnCount() {
		return columns.size();
	}

	/**
	 * Only compares with the wrapped column count; it does not check that the index is below
	 * getColumnCount.
	 */
	public boolean isAddedColumn(int column) {
		return column >= super.getColumnCount();
	}

	public int[] getAddedColumns() {
		int[] added = new int[columns.size()];
		
		// Example: 3 wrapped columns and 2 added columns give {3, 4}.
		for (int i = 0, offset = super.getColumnCount(); i < added.length; added[i++] = offset++);
		
		return added;
	}
	
	/**
	 * Spreadsheet-style letters: 0 gives A, 25 gives Z, and 26 goes through i = 26/26 - 1 = 0 to
	 * give AA; 27 gives AB.
	 */
	private static String buildColumnName(int column) {
		StringBuilder result = new StringBuilder();
		for (int i = column; i >= 0; i = i / 26 - 1) {
			result.append((char) ('A' + i % 26));
		}
		return result.reverse().toString();
	}

	public void addColumn() {
		// Named after the index the new column will get; with 3 wrapped columns and none added, it
		// is named D.
		addColumn(buildColumnName(getColumnCount()));
	}

	public int addColumn(Object columnName) {
		int columnIndex = getColumnCount();

		Column column = new Column();
		column.name = columnName;

		columns.add(column);
		fireTableStructureChanged();
		return columnIndex;
	}

	/**
	 * Indices of wrapped columns are rejected; an index past the last added column makes the list
	 * throw.
	 */
	public void removeColumn(int columnIndex) {
		int offset = super.getColumnCount();
		if (columnIndex < offset) {
			throw new IllegalArgumentException();
		}

		columns.remove(columnIndex - offset);
		fireTableStructureChanged();
	}

	public void removeAllColumns() {
		columns.clear();
		fireTableStructureChanged();
	}

	public void setColumnName(int columnIndex, Object columnName) {
		int offset = super.getColumnCount();
		if (columnIndex < offset) {
			throw new IllegalArgumentException();
		}

		columns.get(columnIndex - offset).name = columnName;
		fireTableStructureChanged();
	}

	@Override
	public int getColumnCount() {
		return super.getColumnCount() + getAddedColumnCount();
	}

	@Override
	public String getColumnName(int columnIndex) {
		int offset = super.getColumnCount();
		if (columnIndex < offset) {
			return super.getColumnName(columnIndex);
		}

		Object name = columns.get(columnIndex - offset).name;

		return name == null ? null : name.toString();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		int offset = super.getColumnCount();
		if (columnIndex < offset) {
			return super.getColumnClass(columnIndex);
		}

		// The class follows the runtime type of the current value and is Object while the value is
		// null, so changing the value can change the reported class.
		Object value = columns.get(columnIndex - offset).value;

		return value == null ? Object.class : value.getClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Added columns are editable in every row.
		return columnIndex >= super.getColumnCount() || (super.isCellEditable(rowIndex, columnIndex));
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		int offset = super.getColumnCount();
		return columnIndex < offset ? super.getValueAt(rowIndex, columnIndex)
				: columns.get(columnIndex - offset).value;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		int offset = super.getColumnCount();
		if (columnIndex < offset) {
			super.setValueAt(aValue, rowIndex, columnIndex);
		} else {
			Column column = columns.get(columnIndex - offset);
			column.value = aValue;
			fireTableDataChanged();
		}
	}
}
