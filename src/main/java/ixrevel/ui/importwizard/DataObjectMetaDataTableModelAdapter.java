package ixrevel.ui.importwizard;

import ixrevel.io.DataObjectMetaData;

import javax.swing.table.AbstractTableModel;

/**
 * A table model without rows whose columns are the attributes of the metadata, named by their
 * labels (or names, where a label is missing).
 */
final class DataObjectMetaDataTableModelAdapter extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final DataObjectMetaData metaData;

	DataObjectMetaDataTableModelAdapter(DataObjectMetaData metaData) {
		this.metaData = metaData;
	}

	@Override
	public int getRowCount() {
		// No rows, so a table never asks getValueAt; it only shows the column headers.
		return 0;
	}

	@Override
	public int getColumnCount() {
		return metaData.getAttributeCount();
	}

	@Override
	public String getColumnName(int column) {
		String label = metaData.getAttributeLabel(column);
		return label == null ? metaData.getAttributeName(column) : label;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		Class<?> attributeClass = metaData.getAttributeClass(column);
		// Object.class lets a table fall back to its default renderer.
		return attributeClass == null ? Object.class : attributeClass;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		throw new IndexOutOfBoundsException(rowIndex);
	}
}
