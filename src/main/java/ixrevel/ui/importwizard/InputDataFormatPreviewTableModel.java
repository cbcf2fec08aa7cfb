package ixrevel.ui.importwizard;

import ixrevel.io.DataObject;
import ixrevel.io.DataObjectMetaData;
import ixrevel.io.InputDataFormat;
import ixrevel.io.SimpleDataObjectMetaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The first records of an input format as a table: a row a record, a column a field, the widest
 * record giving the column count. With a header row, the first record names the columns and is no
 * row; without one, the columns are named A, B, C... With line numbers, a first column counts the
 * rows from 1.
 */
class InputDataFormatPreviewTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Counts data rows only; a header row is read on top of these.
	 */
	private final int maxRows;
	/** The number of line number columns, 0 or 1. */
	int lineno;
	private boolean headerRow;
	private transient List<DataObject> rows = new ArrayList<>();
	private transient DataObjectMetaData header;
	private int fieldCount;

	InputDataFormatPreviewTableModel(int maxRows) {
		this(maxRows, false);
	}

	InputDataFormatPreviewTableModel(int maxRows, boolean lineno) {
		this.maxRows = maxRows;
		setLineno(lineno);
	}

	final void setLineno(boolean lineno) {
		this.lineno = lineno ? 1 : 0;
	}

	final void setHeaderRow(boolean headerRow) {
		this.headerRow = headerRow;
	}

	/**
	 * Reads up to maxRows records (and the header row) from the format.
	 */
	void updateData(InputDataFormat format) throws IOException {
		List<DataObject> read = new ArrayList<>();
		DataObjectMetaData readHeader = null;
		int readFieldCount = 0;
		DataObject dob;
		// The header record does not count towards maxRows.
		while (read.size() < maxRows && (dob = format.read()) != null) {
			if (headerRow && readHeader == null)
				readHeader = SimpleDataObjectMetaData.forDataObject(dob);
			else
				read.add(dob);
			// A header record widens the column count like a data record.
			readFieldCount = Math.max(readFieldCount, dob.size());
		}
		// Any header, old or new, forces a structure change, because the names may differ even
		// when the count does not.
		boolean structureChanged = readFieldCount != fieldCount || readHeader != null || header != null;
		rows = read;
		header = readHeader;
		fieldCount = readFieldCount;
		if (structureChanged)
			fireTableStructureChanged();
		else
			fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return lineno + fieldCount;
	}

	@Override
	public String getColumnName(int column) {
		if (column < lineno)
			return "";
		int field = column - lineno;
		if (header != null && field < header.getAttributeCount())
			return header.getAttributeName(field);
		// Letters are counted from the first field, so the line number column does not shift them:
		// field 0 is "A".
		return super.getColumnName(field);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex < lineno)
			return rowIndex + 1;
		DataObject row = rows.get(rowIndex);
		int field = columnIndex - lineno;
		// Fields that a short record lacks show as null.
		return field < row.size() ? row.getObject(field) : null;
	}
}
