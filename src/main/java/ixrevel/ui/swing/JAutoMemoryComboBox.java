package ixrevel.ui.swing;

import java.awt.event.ActionEvent;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * A memory combo box that remembers by itself what the user enters in its editor, through
 * {@link #addItem(Object)}, which subclasses may override to filter.
 */
public class JAutoMemoryComboBox<E> extends JMemoryComboBox<E> {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	public JAutoMemoryComboBox(Object[] items) {
		// The array's elements must be of type E; the cast does not check them.
		this(new DefaultComboBoxModel<>((E[]) items));
	}

	public JAutoMemoryComboBox(ComboBoxModel<E> model) {
		super(model);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent event) {
		// The editor fires when the user confirms the text.
		Object entered = getEditor().getItem();
		// Blank text is not remembered. The editor's item is cast unchecked to E.
		if (entered != null && !entered.toString().isBlank())
			addItem((E) entered);
	}
}
