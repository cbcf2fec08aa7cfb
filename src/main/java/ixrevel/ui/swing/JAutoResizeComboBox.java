package ixrevel.ui.swing;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box whose popup is as wide as its widest item, however narrow the box itself is.
 */
public class JAutoResizeComboBox<E> extends JComboBox<E> {
	private static final long serialVersionUID = 1L;

	/**
	 * While this is set, the box's own children are laid out at its real size.
	 */
	private boolean layingOut;

	public JAutoResizeComboBox(ComboBoxModel<E> model) {
		super(model);
	}

	@Override
	public void doLayout() {
		layingOut = true;
		try {
			super.doLayout();
		} finally {
			layingOut = false;
		}
	}

	/**
	 * The popup takes its width from the box's size, so outside of the layout the size reports
	 * the width of the widest item.
	 */
	@Override
	public Dimension getSize() {
		Dimension size = super.getSize();
		if (!layingOut && getUI().getAccessibleChild(this, 0) instanceof ComboPopup popup) {
			JList<?> list = popup.getList();
			// The popup is made 20 pixels wider than the list's preferred width. The reported
			// width is never smaller than the box.
			size.width = Math.max(size.width, list.getPreferredSize().width + 20);
		}
		return size;
	}
}
