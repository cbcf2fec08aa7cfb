package ixrevel.ui.swing;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.Border;

/**
 * A horizontal line with space around it, as the border gives.
 */
public class Separator extends JPanel {
	private static final long serialVersionUID = 1L;

	public Separator(Border border) {
		super(new BorderLayout());
		setBorder(border);
		// CENTER stretches the line across the panel; the border alone makes the space.
		add(new JSeparator(), BorderLayout.CENTER);
	}
}
