/*
 * Passes every TableModel call to the wrapped model in tableModel, and serves as the base that
 * subclasses override, calling super to reach the wrapped data. Each listener is registered both
 * here and on the wrapped model, so it gets the wrapped model's own events as well as the events
 * this decorator fires. setTableModel must have been called, directly or through the one-argument
 * constructor, before any method that reads the wrapped model is used.
 */
package ixrevel.ui.swing.table;

import java.util.Objects;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class TableModelDecorator<T extends TableModel> extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	protected T tableModel;

	public TableModelDecorator() {
	}

	public TableModelDecorator(T tableModel) {
		setTableModel(tableModel);
	}

	public final void setTableModel(T tableModel) {
		// Wrapping itself is refused, since every call would then forward back to this object.
		if (tableModel == this) {
			throw new IllegalArgumentException("Table model must not be myself.");
		}

		T oldTableModel = this.tableModel;
		this.tableModel = Objects.requireNonNull(tableModel, "Table model must not be null.");
		// The listeners registered on the old wrapped model move to the new one.
		for (TableModelListener listener : getTableModelListeners()) {
			if (oldTableModel != null)
				oldTableModel.removeTableModelListener(listener);
			tableModel.addTableModelListener(listener);
		}

		// Views must re-read columns and rows because the whole wrapped model has changed.
		fireTableStructureChanged();
	}

	public final T getTableModel() {
		return tableModel;
	}

	@Override
	public int getRowCount() {
		return getTableModel().getRowCount();
	}

	@Override
	public int getColumnCount() {
		return getTableModel().getColumnCount();
	}

	@Override
	public String getColumnName(int columnIndex) {
		return getTableModel().getColumnName(columnIndex);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return getTableModel().getColumnClass(columnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return getTableModel().isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return getTableModel().getValueAt(rowIndex, columnIndex);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		getTableModel().setValueAt(aValue, rowIndex, columnIndex);
	}

	@Override
	public void addTableModelListener(TableModelListener listener) {
		super.addTableModelListener(listener);
		getTableModel().addTableModelListener(listener);
	}

	@Override
	public void removeTableModelListener(TableModelListener listener) {
		// The reverse of the order used when adding, so the listener leaves the wrapped model
		// first.
		getTableModel().removeTableModelListener(listener);
		super.removeTableModelListener(listener);
	}
}
