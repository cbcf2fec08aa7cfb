/*
 * Backs a combo box whose entries are each wrapped in a ComboBoxItem, with a null entry standing
 * for a separator that the renderer from createSeparatorFeaturedListCellRenderer draws as a
 * JSeparator. The selection is always a ComboBoxItem or null; setSelectedItem ignores any other
 * object and never lands on a separator, skipping past it in the direction of travel.
 * addComoBoxEntry and addComoBoxEntryAt only fill the list and fire nothing, so the constructor
 * uses them before listeners exist, while addElement, insertElementAt and the removal methods also
 * notify listeners.
 */
package ixrevel.ui.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.MutableComboBoxModel;

public class SeparatorFeaturedComboBoxModel extends AbstractListModel<Object>implements MutableComboBoxModel<Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Inner class with the inherited identity equals, so two items wrapping equal objects stay
	 * distinct entries and getIndex finds this exact wrapper.
	 */
	public final class ComboBoxItem {
		private final Object delegate;

		ComboBoxItem(final Object delegate) {
			this.delegate = delegate;
		}

		public Object getDelegate() {
			return this.delegate;
		}

		/**
		 * Linear search of the owning model's entries; returns -1 once the item has been removed.
		 */
		public int getIndex() {
			return SeparatorFeaturedComboBoxModel.this.entries.indexOf(this);
		}

		@Override
		public String toString() {
			return delegate == null ? "null" : delegate.toString();
		}
	}

	protected transient final List<ComboBoxItem> entries = new ArrayList<>();
	protected transient Object selectedItem;

	public SeparatorFeaturedComboBoxModel() {
		this(new Object[] {});
	}

	/**
	 * Preselects the first entry; if that is a separator, setSelectedItem finds no current
	 * selection to move from, so the model starts with nothing selected.
	 */
	public SeparatorFeaturedComboBoxModel(Object[] items) {
		for (Object item : items) {
			addComoBoxEntry(item);
		}

		if (getSize() > 0) {
			setSelectedItem(getElementAt(0));
		}
	}

	public static ListCellRenderer<Object> createSeparatorFeaturedListCellRenderer() {
		return new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			private final JSeparator separator = new JSeparator();

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// One shared JSeparator is returned for every separator row; any other value,
				// including a wrapped non-null object, is rendered by the default label renderer,
				// which shows the item's toString.
				return value instanceof ComboBoxItem comboBoxItem && comboBoxItem.getDelegate() == null ? separator
						: super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		};
	}

	/**
	 * Fires no event; once listeners are attached, use addElement or insertElementAt instead.
	 */
	public final void addComoBoxEntry(Object anObject) {
		ComboBoxItem item = makeItem(anObject);
		entries.add(item);
	}

	public final void addComoBoxEntryAt(int index, Object anObject) {
		ComboBoxItem item = makeItem(anObject);
		entries.add(index, item);
	}

	/**
	 * Hook for subclasses to supply their own ComboBoxItem for each added object.
	 */
	protected ComboBoxItem makeItem(Object anObject) {
		return new ComboBoxItem(anObject);
	}

	@Override
	public final void setSelectedItem(Object selectedItem) {
		// only items can be selected; selecting a separator moves on to its neighbour in the direction of travel
		if (selectedItem instanceof ComboBoxItem selectedComboBoxItem) {

			// Example with entries a(0), separator(1), b(2) and a selected: choosing the separator
			// gives newIndex 1 > oldIndex 0, so b is selected. Runs of separators are skipped
			// because the recursive call still compares against the unchanged old index. A
			// separator at either end, or having no current selection, leaves the selection
			// unchanged.
			if (selectedComboBoxItem.getDelegate() == null) {
				if (this.selectedItem != null) {
					int oldIndex = ((ComboBoxItem) this.selectedItem).getIndex();
					int newIndex = selectedComboBoxItem.getIndex();

					if (newIndex < oldIndex) {
						if (newIndex - 1 >= 0) {
							setSelectedItem(getElementAt(newIndex - 1));
						}
					} else if (newIndex > oldIndex) {
						if (newIndex + 1 < getSize()) {
							setSelectedItem(getElementAt(newIndex + 1));
						}
					}
				}
			} else {
				this.selectedItem = selectedItem;
			}
			// Indices -1 to -1 report a selection change rather than a change to the entries; this
			// fires even when the selection stayed the same.
			super.fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	public final Object getSelectedItem() {
		return this.selectedItem;
	}

	@Override
	public final int getSize() {
		return entries.size();
	}

	@Override
	public final ComboBoxItem getElementAt(int index) {
		return entries.get(index);
	}

	@Override
	public void addElement(Object anObject) {
		addComoBoxEntry(anObject);
		int newIntervalBound = getSize() - 1;
		fireIntervalAdded(this, newIntervalBound, newIntervalBound);
		// Auto-selects only when the very first entry added is a real item, not a separator.
		if (anObject != null && getSize() == 1 && getSelectedItem() == null) {
			setSelectedItem(getElementAt(newIntervalBound));
		}
	}

	@Override
	public void removeElement(Object anObject) {
		int count = getSize();
		for (int index = 0; index < count; index++) {
			ComboBoxItem item = entries.get(index);
			// This matches on the delegate's equals, null for a separator, and removes only the
			// first match.
			if (Objects.equals(anObject, item.getDelegate())) {
				removeElementAt(index);
				return;
			}
		}
	}

	@Override
	public void insertElementAt(Object anObject, int index) {
		addComoBoxEntryAt(index, anObject);
		fireIntervalAdded(this, index, index);
	}

	@Override
	public void removeElementAt(int index) {
		// Compared by identity with the selected wrapper. The selection moves before the entry is
		// removed so that getIndex still sees the old positions; for example, removing selected b
		// at 2 from a, separator, b steps onto the separator and then skips back to a.
		if (getElementAt(index) == getSelectedItem()) {
			if (index == 0 && getSize() == 1) {
				// setSelectedItem takes only items, so the selection is cleared here.
				this.selectedItem = null;
				fireContentsChanged(this, -1, -1);
			} else if (index == 0) {
				setSelectedItem(getElementAt(index + 1));
			} else {
				setSelectedItem(getElementAt(index - 1));
			}
		}

		entries.remove(index);

		fireIntervalRemoved(this, index, index);
	}

}
