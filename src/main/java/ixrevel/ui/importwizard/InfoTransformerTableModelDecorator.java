/*
 * Table model decorator whose column headers show either each column's transformer label or the
 * wrapped model's name, switched by a flag that starts true. Its cells are never editable.
 */
package ixrevel.ui.importwizard;

import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import javax.swing.table.TableModel;

final class InfoTransformerTableModelDecorator<T extends TableModel> extends TransformerTableModelDecorator<T>
{
	private static final long serialVersionUID = 1L;

	private boolean infoColumnNames = true;

	@Override
	public String getColumnName(int columnIndex)
	{
		return infoColumnNames ? getTransformer(columnIndex).toString() : super.getColumnName(columnIndex);
	}

	/**
	 * Transformationen sind nicht editierbar
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}

	public void setInfoColumnNames(boolean infoColumnNames)
	{
		// The structure event fires only on a real change, so a JTable listening to the model
		// rebuilds its columns and headers only when the header text source switches.
		if (infoColumnNames != this.infoColumnNames) {
			this.infoColumnNames = infoColumnNames;
			fireTableStructureChanged();
		}
	}

	public boolean isInfoColumnNames()
	{
		return infoColumnNames;
	}
}
