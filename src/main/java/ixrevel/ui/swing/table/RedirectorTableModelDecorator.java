/*
 * Shows each wrapped row several times, once per redirection, where a redirection maps every
 * column of this model to a wrapped column index or to -1 for an empty cell. Rows are interleaved:
 * with n redirections, row r shows wrapped row r / n through redirection r % n. Column names and
 * count come only from columnNames, not from the wrapped model. Until both setColumnNames and
 * setRedirections have been called, there are no columns or no rows.
 */
package ixrevel.ui.swing.table;

import javax.swing.table.TableModel;

public class RedirectorTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {

	private static final long serialVersionUID = 1L;

	protected Object[] columnNames;
	/**
	 * Each inner array may be shorter than columnNames; columns past its end read as -1.
	 */
	protected int[][] redirections;

	public RedirectorTableModelDecorator() {
	}

	public RedirectorTableModelDecorator(T tableModel) {
		super(tableModel);
	}

	public void setColumnNames(Object[] columnNames) {
		this.columnNames = columnNames.clone();
		fireTableStructureChanged();
	}

	public void setRedirections(int[][] redirections) {
		// Clones only the outer array, so the inner arrays stay shared with the caller.
		this.redirections = redirections.clone();
		fireTableDataChanged();
	}

	/**
	 * Returns -1 when there are no redirections, when the redirection index is out of range, or
	 * when the column lies beyond that redirection's array.
	 */
	public int convertColumnIndexToWrapped(int redirectionIndex, int columnIndex) {
		int mappedIndex = -1;
		if (this.redirections != null // has redirections
				&& redirectionIndex < this.redirections.length // is valid redirection index
				&& columnIndex < this.redirections[redirectionIndex].length) { // is valid column in redirection
			mappedIndex = this.redirections[redirectionIndex][columnIndex];
		}
		return mappedIndex;
	}

	@Override
	public int getRowCount() {
		// Example: 4 wrapped rows and 3 redirections give 12 rows; no redirections give none.
		return redirections == null ? 0 : super.getRowCount() * redirections.length;
	}

	@Override
	public int getColumnCount() {
		return columnNames == null ? 0 : columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex >= getColumnCount()) {
			throw new IllegalArgumentException();
		}

		Object value = columnNames[columnIndex];
		return value == null ? null : value.toString();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex >= getColumnCount()) {
			throw new IllegalArgumentException();
		}

		// The class is taken from the first redirection only; with {{0, -1}, {2, 1}}, column 1
		// reports Object even though the second redirection maps it to wrapped column 1.
		int mappedColumnIndex = convertColumnIndexToWrapped(0, columnIndex);

		return mappedColumnIndex == -1 // == -1 null column
				? Object.class // -> any object is valid
				: super.getColumnClass(mappedColumnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex >= getColumnCount()) {
			throw new IllegalArgumentException();
		}

		// Example with 3 redirections: row 7 shows wrapped row 2 through redirection 1.
		int sourceRowIndex = rowIndex / redirections.length;
		int redirectionIndex = rowIndex % redirections.length;

		int mappedColumnIndex = convertColumnIndexToWrapped(redirectionIndex, columnIndex);

		return mappedColumnIndex == -1 // == -1 null column
				? false // -> not editable
				: super.isCellEditable(sourceRowIndex, mappedColumnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex >= getColumnCount()) {
			throw new IllegalArgumentException();
		}

		int sourceRowIndex = rowIndex / redirections.length;
		int redirectionIndex = rowIndex % redirections.length;

		int mappedColumnIndex = convertColumnIndexToWrapped(redirectionIndex, columnIndex);

		return mappedColumnIndex == -1 // == -1 null column
				? null
				: super.getValueAt(sourceRowIndex, mappedColumnIndex);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex >= getColumnCount()) {
			throw new IllegalArgumentException();
		}

		int sourceRowIndex = rowIndex / redirections.length;
		int redirectionIndex = rowIndex % redirections.length;

		int mappedColumnIndex = convertColumnIndexToWrapped(redirectionIndex, columnIndex);

		// Writes to cells mapped to -1 are dropped without notice.
		if (mappedColumnIndex != -1) {
			super.setValueAt(aValue, sourceRowIndex, mappedColumnIndex);
		}
	}
}
