package ixrevel.ui.swing.table;

import javax.swing.table.TableModel;

/**
 * Keeps a table showing when a cell's value cannot be had: such a cell shows what
 * {@link #processPatient(int, int, Exception)} makes of the failure.
 */
public abstract class HospitalTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {
	private static final long serialVersionUID = 1L;

	public HospitalTableModelDecorator(T tableModel) {
		super(tableModel);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			return super.getValueAt(rowIndex, columnIndex);
		} catch (Exception patient) {
			return processPatient(rowIndex, columnIndex, patient);
		}
	}

	public abstract Object processPatient(int rowIndex, int columnIndex, Exception exception);
}
