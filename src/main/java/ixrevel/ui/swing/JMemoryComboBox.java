package ixrevel.ui.swing;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * An editable combo box that remembers the items added to it: an item whose text is there
 * already is selected again instead of being added twice, a new one is added and selected. Of the
 * remembered items at most memsize are kept, the oldest goes first.
 */
public class JMemoryComboBox<E> extends JComboBox<E> {
	private static final long serialVersionUID = 1L;

	/**
	 * Only items added through addItem count against memsize; the model's initial items never drop
	 * out.
	 */
	private final List<E> remembered = new ArrayList<>();
	private int memsize = Integer.MAX_VALUE;

	public JMemoryComboBox() {
		this(new DefaultComboBoxModel<>());
	}

	protected JMemoryComboBox(ComboBoxModel<E> model) {
		super(model);
		setEditable(true);
	}

	public void setMemsize(int memsize) {
		this.memsize = memsize;
	}

	@Override
	public void addItem(E item) {
		if (item == null)
			return;
		// Items match by their text, so a new item whose text is already there selects the
		// existing element.
		int index = indexOfText(item);
		if (index < 0) {
			super.addItem(item);
			remembered.add(item);
			if (remembered.size() > memsize)
				removeItem(remembered.remove(0));
			// Looked up again because the removal may shift positions.
			index = indexOfText(item);
		}
		// The model may wrap the item, so its own element is what gets selected.
		getModel().setSelectedItem(getModel().getElementAt(index));
	}

	private int indexOfText(Object item) {
		for (int i = 0; i < getModel().getSize(); i++) {
			if (Objects.equals(String.valueOf(getModel().getElementAt(i)), item.toString()))
				return i;
		}
		return -1;
	}
}
