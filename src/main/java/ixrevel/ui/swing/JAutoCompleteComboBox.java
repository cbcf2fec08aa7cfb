package ixrevel.ui.swing;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * An editable combo box that completes typed text from its items: the text selects the first
 * item that starts with it, ignoring case; text that starts no item selects the default item.
 */
public class JAutoCompleteComboBox<E> extends JComboBox<E> {
	private static final long serialVersionUID = 1L;

	private E defaultItem;

	public JAutoCompleteComboBox(ComboBoxModel<E> model) {
		super(model);
	}

	public void setDefaultItem(E defaultItem) {
		this.defaultItem = defaultItem;
	}

	@Override
	public void setSelectedItem(Object item) {
		// Only typed text is completed; items of the model are selected as they are.
		if (item instanceof String text) {
			Object completed = defaultItem;
			for (int i = 0; i < getModel().getSize(); i++) {
				E candidate = getModel().getElementAt(i);
				// This is a prefix match that ignores case and the text's outer spaces. Blank text
				// matches the first item; no match, or an empty model, gives the default item.
				if (candidate.toString().regionMatches(true, 0, text.trim(), 0, text.trim().length())) {
					completed = candidate;
					break;
				}
			}
			item = completed;
		}
		super.setSelectedItem(item);
	}
}
