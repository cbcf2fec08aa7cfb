/*
 * Lets the user pick field separators and a text qualifier for delimited text and keeps them in
 * the properties "separators" and "qualifier". Four check boxes cover tab, semicolon, comma and
 * space, and other characters are typed into a text field. update copies the properties into the
 * controls and then lets the base class rebuild the preview. Each control change calls
 * storeOptions, which writes the properties only when they differ and then calls update.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Wizard panel for delimited format.
 */
final class CSVFormatWizardPanel extends AbstractCharacterFormatWizardPanel {

	private static final long serialVersionUID = 1L;

	static final String SEPARATORS_DEFAULT = ";";

	static final String QUALIFIER_DEFAULT = "\"";

	/** The separators offered by a check box each, in the order of {@link #SEPARATOR_NAMES}. */
	private static final String SEPARATORS = "\t;, ";

	private static final String[] SEPARATOR_NAMES = { "Tabulator", "Semikolon", "Komma", "Leerzeichen" };

	private final JCheckBox[] separatorCheckBoxes = new JCheckBox[SEPARATORS.length()];

	final JTextField otherSeparatorsTextField = new JTextField();

	/**
	 * Index 2 means no qualifier and is stored as the empty string; indexes 0 and 1 store their
	 * own text.
	 */
	final JComboBox<String> qualifierComboBox = new JComboBox<>(new String[] { "\"", "'", "{keines}" });

	public CSVFormatWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);

		// Banner:
		setBannerTitle("Trennzeichen");
		setBannerText("Legen Sie die Trennzeichen fest, durch die die Felder getrennt sind.");

		final double[][] sizes = {
			{ 22, 65, 22, 65, 22, 65, 22, 125, 55, TableLayout.FILL },
			{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL }
		};
		getWizardPane().setLayout(new TableLayout(sizes));
		final JPanel separatorsPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// Box i stands for character i of SEPARATORS and is named by SEPARATOR_NAMES[i], so both
		// must keep the same length and order.
		for (int i = 0; i < separatorCheckBoxes.length; i++) {
			separatorCheckBoxes[i] = new JCheckBox(SEPARATOR_NAMES[i]);
			separatorCheckBoxes[i].addActionListener(event -> storeOptions());
			separatorsPane.add(separatorCheckBoxes[i]);
		}
		separatorsPane.add(new JLabel("Andere:"));
		otherSeparatorsTextField.setColumns(5);
		storeAsTyped(otherSeparatorsTextField, this::storeOptions);
		separatorsPane.add(otherSeparatorsTextField);
		separatorsPane.add(new JLabel("Textqualifizierer:"));
		qualifierComboBox.addActionListener(event -> storeOptions());
		separatorsPane.add(qualifierComboBox);
		getWizardPane().add(separatorsPane, "0,0,9,0");
		getWizardPane().add(createDefaultSeparator(), "0,1,9,1");
		getWizardPane().add(fieldCheckBox, "0,2");
		getWizardPane().add(fieldLabel, "1,2,3,2");
		getWizardPane().add(commentLabel, "7,2");
		getWizardPane().add(commentIndicatorsTextField, "8,2");
		getWizardPane().add(previewScrollPane, "0,3,9,3");
	}

	@Override
	public void update() {
		final Properties props = getImportWizardComponents().getProperties();
		final String separators = props.getProperty("separators", SEPARATORS_DEFAULT);
		final StringBuilder others = new StringBuilder();
		// Characters outside the four offered go to the text field: with separators ";|" the
		// semicolon box is ticked and the field shows "|".
		for (final char separator : separators.toCharArray()) {
			if (SEPARATORS.indexOf(separator) == -1)
				others.append(separator);
		}
		for (int i = 0; i < separatorCheckBoxes.length; i++)
			separatorCheckBoxes[i].setSelected(separators.indexOf(SEPARATORS.charAt(i)) != -1);
		otherSeparatorsTextField.setText(others.toString());
		final String qualifier = props.getProperty("qualifier", QUALIFIER_DEFAULT);
		// An empty qualifier selects {keines}, a single quote the second entry, and anything else
		// the double quote.
		qualifierComboBox.setSelectedIndex(qualifier.isEmpty() ? 2 : qualifier.equals("'") ? 1 : 0);
		// The base class then shows the header row and comment settings and builds a new input
		// format factory and preview from the properties.
		super.update();
	}

	/**
	 * Writes the chosen separators and text qualifier into the properties and shows their preview.
	 */
	void storeOptions() {
		final StringBuilder separators = new StringBuilder();
		for (int i = 0; i < separatorCheckBoxes.length; i++) {
			if (separatorCheckBoxes[i].isSelected())
				separators.append(SEPARATORS.charAt(i));
		}
		// Ticked characters come first, in SEPARATORS order, then the typed ones: tab and comma
		// ticked with "|" typed give "\t,|".
		separators.append(otherSeparatorsTextField.getText());
		final Properties props = getImportWizardComponents().getProperties();
		final String qualifier = qualifierComboBox.getSelectedIndex() == 2 ? "" : (String) qualifierComboBox.getSelectedItem();
		// setSelectedIndex in update fires the combo box listener, which lands here; finding equal
		// values, it returns instead of calling update again.
		if (separators.toString().equals(props.getProperty("separators", SEPARATORS_DEFAULT))
			&& qualifier.equals(props.getProperty("qualifier", QUALIFIER_DEFAULT)))
			return;
		props.setProperty("separators", separators.toString());
		props.setProperty("qualifier", qualifier);
		update();
	}
}
