package ixrevel.ui.importwizard;

import ixrevel.io.InputDataFormat;
import ixrevel.io.InputDataFormatFactory;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;

/**
 * A step that cuts the input into fields: the header row check box, the comment indicators and
 * the preview of the fields. The subclasses lay these out beside their own settings.
 */
abstract class AbstractCharacterFormatWizardPanel extends AbstractImportWizardPanel {
	private static final long serialVersionUID = 1L;

	final JCheckBox fieldCheckBox = new JCheckBox();

	final JLabel fieldLabel = new JLabel("Mit Kopfzeile");

	final JLabel commentLabel = new JLabel("Kommentar:");

	final JTextField commentIndicatorsTextField = new JTextField();

	final InputDataFormatPreviewTableModel previewModel = new InputDataFormatPreviewTableModel(1000);

	final JScrollPane previewScrollPane;

	AbstractCharacterFormatWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		fieldCheckBox.addActionListener(event -> {
			// The choice is passed on before update, which rebuilds the preview from it.
			getImportWizardComponents().assumeHeaderRow(fieldCheckBox.isSelected());
			update();
		});
		storeAsTyped(commentIndicatorsTextField, this::storeComment);
		JXTable previewTable = new JXTable(previewModel);
		previewTable.setSortable(false);
		previewTable.setHorizontalScrollEnabled(true);
		previewScrollPane = new JScrollPane(previewTable);
	}

	/**
	 * Runs store on Enter and on each key released in the field, so typed text takes effect at once.
	 */
	static void storeAsTyped(JTextField field, Runnable store) {
		// Enter fires both listeners, and so do keys that change nothing; the store methods return
		// when the text equals what is stored.
		field.addActionListener(event -> store.run());
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				store.run();
			}
		});
	}

	/**
	 * Writes the comment indicators into the properties and shows their preview, when they changed.
	 */
	private void storeComment() {
		Properties props = getImportWizardComponents().getProperties();
		// Unchanged text, as after arrow keys or Enter, returns here without rebuilding the
		// preview.
		if (commentIndicatorsTextField.getText().equals(props.getProperty("comment", "")))
			return;
		props.setProperty("comment", commentIndicatorsTextField.getText());
		update();
	}

	/**
	 * Shows the settings of the properties and the preview of the fields they give.
	 */
	@Override
	public void update() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();
		boolean headerRow = ImportWizardTableModelDecorators.hasHeaderRow(props);
		// setSelected fires no action event, so the check box listener doesn't run again here.
		fieldCheckBox.setSelected(headerRow);
		commentIndicatorsTextField.setText(props.getProperty("comment", ""));
		previewModel.setHeaderRow(headerRow);
		InputDataFormatFactory factory = InputDataFormatFactories.newInputDataFormatFactory(wizardComponents);
		// Stored, so that later steps read with the settings of this preview.
		wizardComponents.setInputDataFormatFactory(factory);
		try (InputDataFormat format = factory.makeInputDataFormat()) {
			previewModel.updateData(format);
		} catch (Exception previewFailed) {
			handleException("Die Vorschau kann mit diesen Einstellungen nicht erstellt werden.", previewFailed);
		}
		toggleDirectSwitchToReadWizardPanel();
	}

	/**
	 * Hands the preview to the next steps, starting with {@link ExpandWizardPanel}.
	 */
	public void next() {
		// Set before the switch, so the next step finds it.
		getImportWizardComponents().setPreviewTableModel(previewModel);
		switchPanel(getWizardPanel(ExpandWizardPanel.class));
	}
}
