package ixrevel.ui.swing.table;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

/**
 * Lets the user rename a column in its header: a double click on an editable column's header
 * opens a text field in its place; Enter or leaving the field sets the name, Escape keeps the old
 * one. Column indexes are those of the table model.
 */
public abstract class EditableHeaderSupport {
	private final JTable table;

	public EditableHeaderSupport(JTable table) {
		this.table = table;
	}

	public abstract boolean isColumnNameEditable(int columnIndex);

	public abstract void setColumnName(int columnIndex, Object name);

	/**
	 * Call this once; each call adds another mouse listener.
	 */
	public void start() {
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				int viewColumn = table.getTableHeader().columnAtPoint(event.getPoint());
				// columnAtPoint gives -1 for a click past the last column.
				if (event.getClickCount() == 2 && viewColumn >= 0
					&& isColumnNameEditable(table.convertColumnIndexToModel(viewColumn)))
					edit(viewColumn);
			}
		});
	}

	private void edit(int viewColumn) {
		JTableHeader header = table.getTableHeader();
		// The model index is fixed when editing starts, so the name goes to this column even if
		// the columns are moved.
		int modelColumn = table.convertColumnIndexToModel(viewColumn);
		JTextField editor = new JTextField(table.getModel().getColumnName(modelColumn));
		// The field is laid over the header cell by its own bounds.
		editor.setBounds(header.getHeaderRect(viewColumn));
		editor.addActionListener(event -> stop(editor, modelColumn, true));
		editor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
					stop(editor, modelColumn, false);
			}
		});
		editor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				stop(editor, modelColumn, true);
			}
		});
		header.add(editor);
		editor.selectAll();
		editor.requestFocusInWindow();
	}

	private void stop(JTextField editor, int modelColumn, boolean commit) {
		JTableHeader header = table.getTableHeader();
		// Enter removes the field, and the focus loss that follows calls this again. This check
		// makes that second call do nothing, and it keeps a name dropped by Escape from being set.
		if (editor.getParent() != header)
			return;
		header.remove(editor);
		if (commit)
			setColumnName(modelColumn, editor.getText());
		header.repaint();
	}
}
