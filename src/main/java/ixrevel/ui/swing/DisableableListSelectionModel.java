/*
 * Stops all selection changes while a flag is set: each override of a method that changes the
 * selection runs the DefaultListSelectionModel behaviour only when disabled is false, and
 * otherwise drops the call without notice. Calling setDisabled(false) lets the next change
 * through, but calls dropped earlier are not replayed.
 */
package ixrevel.ui.swing;

import javax.swing.DefaultListSelectionModel;

public class DisableableListSelectionModel extends DefaultListSelectionModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private and false by default, so a new model selects like a plain
	 * DefaultListSelectionModel until setDisabled(true) is called.
	 */
	boolean disabled;

    public void setDisabled(boolean b) {
    	this.disabled = b;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setSelectionInterval(int index0, int index1) {
        if (!disabled) {
            super.setSelectionInterval(index0, index1);
        }
    }

    public void addSelectionInterval(int index0, int index1) {
        if (!disabled) {
            super.addSelectionInterval(index0, index1);
        }
    }

    public void removeSelectionInterval(int index0, int index1) {
        if (!disabled) {
            super.removeSelectionInterval(index0, index1);
        }
    }

    public void setAnchorSelectionIndex(int anchorIndex) {
        if (!disabled) {
            super.setAnchorSelectionIndex(anchorIndex);
        }
    }

    public void setLeadSelectionIndex(int leadIndex) {
        if (!disabled) {
            super.setLeadSelectionIndex(leadIndex);
        }
    }

    public void clearSelection() {
        if (!disabled) {
            super.clearSelection();
        }
    }

    /**
     * The list notifies the model through this method and removeIndexInterval when rows are added
     * or removed; while disabled, the selected indices are not shifted and keep pointing at the
     * same positions.
     */
    public void insertIndexInterval(int index, int length, boolean before) {
        if (!disabled) {
            super.insertIndexInterval(index, length, before);
        }
    }

    public void removeIndexInterval(int index0, int index1) {
        if (!disabled) {
            super.removeIndexInterval(index0, index1);
        }
    }
}
