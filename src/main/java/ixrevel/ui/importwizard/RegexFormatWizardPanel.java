/*
 * Wizard step where the user enters the regular expression that groups the fields of the input.
 * The expression is kept under "regex" in the shared wizard properties and defaults to
 * "(?m)^(.*)$". An editable combo holds the text, and a second combo inserts predefined fragments
 * at the caret. The refresh button and next() both go through doRefresh, which stores the text and
 * calls update. update brings the combo back in line with the stored value.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.ui.swing.JAutoResizeComboBox;
import ixrevel.ui.swing.JMemoryComboBox;
import ixrevel.ui.swing.SeparatorFeaturedComboBoxModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

final class RegexFormatWizardPanel extends AbstractCharacterFormatWizardPanel
{
	private static final long serialVersionUID = 1L;

	JComboBox<String> regexComboBox;

	public RegexFormatWizardPanel(ImportWizardComponents wizardComponents)
	{
		super(wizardComponents);

		this.setBannerTitle("Muster");
		this.setBannerText("Geben Sie einen regulären Ausdruck an, durch den die Felder gruppiert sind.");

		Properties props = wizardComponents.getProperties();

		regexComboBox = new JMemoryComboBox<String>();
		regexComboBox.setEditable(true);
		// The default matches each whole line as one group, since (?m) makes ^ and $ match at line
		// breaks.
		String regex = props.getProperty("regex", "(?m)^(.*)$");
		regexComboBox.setSelectedItem(regex);

		JAutoResizeComboBox regexElementsComboBox = new JAutoResizeComboBox<Object>(
			new RegexElementsComboBoxModel()) {
			private static final long serialVersionUID = 1L;

			// Sizes the combo to its arrow button plus insets, so it shows as a bare drop-down
			// button. The minimum and maximum sizes return the same value, so the layout cannot
			// stretch it.
			@Override
			public Dimension getPreferredSize()
			{
				int count = getComponentCount();
				for (int i = 0; i < count; i++) {
					Component button = getComponent(i);
					if (button instanceof JButton) {
						Dimension btsz = button.getPreferredSize();
						Insets insets = getInsets();
						return new Dimension(insets.left + btsz.width + insets.right,
							insets.top + btsz.height + insets.bottom);
					}
				}
				return super.getPreferredSize();
			}

			@Override
			public Dimension getMinimumSize()
			{
				return getPreferredSize();
			}

			@Override
			public Dimension getMaximumSize()
			{
				return getPreferredSize();
			}
		};

		regexElementsComboBox
			.setRenderer(SeparatorFeaturedComboBoxModel.createSeparatorFeaturedListCellRenderer());
		regexElementsComboBox.setToolTipText("Auswahl vordefinierter Elemente");
		regexElementsComboBox.setPrototypeDisplayValue("");
		// A selection that is not a ComboBoxItem does nothing. Otherwise the entry's value goes
		// into the editor text, at its fixed pos or at the caret when pos is -1.
		regexElementsComboBox.addActionListener(event -> {
			JComboBox<?> comboBox = (JComboBox<?>)event.getSource();
			Object item = comboBox.getSelectedItem();
			if (item instanceof SeparatorFeaturedComboBoxModel.ComboBoxItem) {
				RegexElementsComboBoxModel.Entry entry = (RegexElementsComboBoxModel.Entry)((SeparatorFeaturedComboBoxModel.ComboBoxItem)item)
					.getDelegate();
				JTextField textField = (JTextField)regexComboBox.getEditor().getEditorComponent();
				StringBuilder buf = new StringBuilder(textField.getText());
				int oldCaretPosition = textField.getCaretPosition();
				int offset = entry.pos != -1 ? entry.pos : oldCaretPosition;
				buf.insert(offset, entry.value);
				regexComboBox.setSelectedItem(buf.toString());
				// The caret is set later, after setSelectedItem has replaced the editor text.
				// Example: "()" inserted at caret 5 with offset 1 puts the caret at 6, between the
				// parentheses. An offset of -1 moves it past the inserted value, e.g. 2 characters
				// for "\\d".
				SwingUtilities.invokeLater(() -> {
					textField.requestFocus();
					int newCaretPosition = oldCaretPosition
						+ (entry.offset != -1 ? entry.offset : entry.value.length());
					textField.setCaretPosition(newCaretPosition);
				});
			}
		});
		JButton refreshPreviewButton = new JButton(
			new AbstractAction("", new ImageIcon(getClass().getResource("refresh.gif"))) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event)
				{
					doRefresh();
				}
			});
		refreshPreviewButton.setToolTipText("Vorschau aktualisieren");
		Insets insets = refreshPreviewButton.getMargin();
		// Only the vertical margin is removed, so the icon button fits the row height of the text
		// combo.
		refreshPreviewButton
			.setMargin(new Insets(0, insets.left, 0, insets.right));

		// Das Interface setzen
		double[] columnSizes = { 22, 65, 22, 65, 22, 65, 22, 124, 5, TableLayout.PREFERRED, 11, 50, TableLayout.FILL };
		double[][] sizes = {
			// Columns
			columnSizes,
			// Rows
			{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL }
		};
		getWizardPane().setLayout(new TableLayout(sizes));

		JLabel regexLabel = new JLabel("Regulärer Ausdruck:");
		getWizardPane().add(regexLabel, "0,0,2,0");
		getWizardPane().add(regexComboBox, "3,0,7,0");
		getWizardPane().add(regexElementsComboBox, "9,0,c,c");
		getWizardPane().add(refreshPreviewButton, "11,0");
		getWizardPane().add(createDefaultSeparator(), "0,1,12,1");
		getWizardPane().add(fieldCheckBox, "0,2");
		getWizardPane().add(fieldLabel, "1,2,3,2");
		getWizardPane().add(previewScrollPane, "0,3,12,3");
	}

	@Override
	public void update()
	{
		super.update();

		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();

		// A null selection counts as the default, so an empty combo matches an unset property. The
		// model is updated only when the two differ.
		String regex = props.getProperty("regex", "(?m)^(.*)$");
		Object item = regexComboBox.getSelectedItem();
		if (item == null)
			item = "(?m)^(.*)$";
		if (!item.equals(regex)) {
			regexComboBox.getModel().setSelectedItem(regex);
		}
	}

	/**
	 * Diese Methode wird aufgerufen, um den nächsten Wizard-Schritt auszuführen. Falls die
	 * aktuelle Vorschau nicht dem regulären Ausdruck entspricht, wird der Benutzer gefragt, ob dieser
	 * angewendet werden soll.
	 */
	@Override
	public void next()
	{
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();
		String regex = props.getProperty("regex", "(?m)^(.*)$");
		Object item = regexComboBox.getSelectedItem();
		if (item == null)
			item = "(?m)^(.*)$";
		// YES applies the typed expression before moving on. NO moves on with the stored one.
		// Cancel or closing the dialog stays on this step.
		if (!item.equals(regex)) {
			int option = JOptionPane.showConfirmDialog(this, "Soll der Reguläre Ausdruck angewendet werden?",
				"Vorschau nicht aktuell", JOptionPane.YES_NO_CANCEL_OPTION);
			switch (option) {
				case JOptionPane.YES_OPTION:
					doRefresh();
					break;
				case JOptionPane.NO_OPTION:
					break;
				default:
					return;
			}
		}
		super.next();
	}

	void doRefresh()
	{
		Object item = regexComboBox.getSelectedItem();
		// Blank or null input resets to the default expression. Only non-blank input is added to
		// the combo's list.
		String regex = item == null ? "" : item.toString().trim();
		if (regex.length() > 0) {
			regexComboBox.addItem(regex);
		}
		else
			regex = "(?m)^(.*)$";

		Properties props = getImportWizardComponents().getProperties();
		props.setProperty("regex", regex);
		update();
	}

	final static class RegexElementsComboBoxModel extends SeparatorFeaturedComboBoxModel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Example: "Zeichen nicht im Bereich" inserts "[^]" at the caret with offset 2, which
		 * leaves the caret just before "]". "Keine Zeilenbegrenzung" always inserts at index 0.
		 */
		private static final Object[] PREDEFINED_REGEX_ELEMENTS = {
			new Entry("Gruppe (erfasst)", "()", -1, 1),
			new Entry("Gruppe (nicht erfasst)", "(?:)", -1, 3),
			null,
			new Entry("Datum", "(?:(?:\\d){1,2}.){2}(?:(?:\\d){2}){1,2}"),
			new Entry("Datum und Uhrzeit", "(?:(?:\\d){1,2}.){2}(?:(?:\\d){2}){1,2}[ \\t\\f]+\\d\\d(?::\\d\\d){1,2}"),
			new Entry("Dezimalzahl", "[-]?[0-9]*[\\.,]?[0-9]+"),
			new Entry("Uhrzeit", "\\d\\d(?::\\d\\d){1,2}"),
			null,
			new Entry("Leerzeichen", "[ \\t\\f]"),
			new Entry("Beliebiges Zeichen", "."),
			new Entry("Ziffer", "\\d"),
			new Entry("Keine Ziffer", "\\D"),
			new Entry("Alphanumerisches Zeichen", "\\w"),
			new Entry("Nicht-alphanumerisches Zeichen", "\\W"),
			new Entry("Zeichen im Bereich", "[]", -1, 1),
			new Entry("Zeichen nicht im Bereich", "[^]", -1, 2),
			new Entry("Keine Zeilenbegrenzung", "(?m)", 0, 0),
			new Entry("Zeilenanfang", "^"),
			new Entry("Zeilenende", "$"),
			new Entry("Oder", "|"),
			new Entry("0 oder Mehrere", "*"),
			new Entry("1 oder Mehrere", "+"),
			new Entry("0 oder 1", "?"),
			new Entry("Quantifizierer", "{}", -1, 1)
		};

		RegexElementsComboBoxModel()
		{
			super(PREDEFINED_REGEX_ELEMENTS);
		}

		static final class Entry
		{
			String name;
			String value;
			int pos;
			int offset;

			/**
			 * Erzeugt einen neuen Eintrag mit den angegebenen Eigenschaften.
			 * 
			 * @param name Anzeigetext
			 * @param value interne Repräsentation, die an der aktuellen Cursorposition eingefügt wird
			 */
			Entry(String name, String value)
			{
				this(name, value, -1, -1);
			}

			/**
			 * Erzeugt einen neuen Eintrag mit den angegebenen Eigenschaften.
			 * 
			 * @param name Anzeigetext
			 * @param value interne Repräsentation, die an der Stelle <i>pos</i> eingefügt wird
			 * @param pos der Index, an welchem die interne Repräsentation eingefügt wird oder -1, falls die
			 *        aktuelle Cursorposition verwendet werden soll
			 * @param offset relative Verschiebung der Cursorposition zur neuen Cursorposition oder -1, falls
			 *        hinter die neue interne Repräsentation gesprungen werden soll
			 */
			Entry(String name, String value, int pos, int offset)
			{
				this.name = name;
				this.value = value;
				this.pos = pos;
				this.offset = offset;
			}

			@Override
			public String toString()
			{
				// The combo shows this name, while value holds the text that gets inserted.
				return name;
			}
		}
	}

}
