package ixrevel.ui.importwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportWizardTest {
	@TempDir
	Path dir;

	private Properties fileProperties(String name, String content) throws Exception {
		Path file = dir.resolve(name);
		Files.writeString(file, content, StandardCharsets.UTF_8);
		Properties props = new Properties();
		props.setProperty("file.name", file.toString());
		return props;
	}

	@Test
	void delimitedFileThroughEveryStep() throws Exception {
		TestHost host = new TestHost(fileProperties("personen.csv",
			"Kopfzeile\nNachname;Vorname;Geburtstag;Betrag;Land\nMeier;Anna;24.12.1980;1.234,50;Deutschland\nSchulz;Bernd;01.02.1990;7;Frankreich\n"));
		ImportWizardComponents components = host.components();
		assertInstanceOf(FileChooserWizardPanel.class, host.current());
		assertTrue(components.getNextButton().isEnabled());
		components.getNextButton().doClick();

		FormatChooserWizardPanel format = host.current();
		assertFalse(components.getNextButton().isEnabled());
		assertEquals(4, format.previewModel.getRowCount());
		format.lineSpinner.setValue(2);
		format.optionSRadioButton.doClick();
		components.getNextButton().doClick();

		CSVFormatWizardPanel csv = host.current();
		csv.fieldCheckBox.doClick();
		assertEquals(2, csv.previewModel.getRowCount());
		assertEquals("Vorname", csv.previewModel.getColumnName(1));
		assertEquals("1.234,50", csv.previewModel.getValueAt(0, 3));
		components.getNextButton().doClick();

		ExpandWizardPanel expand = host.current();
		int added = expand.expansionTableModel.addColumn("Quelle");
		expand.expansionTableModel.setValueAt("Liste", 0, added);
		components.getNextButton().doClick();

		TypeWizardPanel types = host.current();
		types.previewTable.setColumnSelectionInterval(3, 3);
		types.optionNRadioButton.doClick();
		components.getNextButton().doClick();

		TransformWizardPanel transform = host.current();
		transform.previewTable.setColumnSelectionInterval(4, 4);
		transform.optionDRadioButton.doClick();
		components.getNextButton().doClick();

		FieldAssignmentWizardPanel assignment = host.current();
		FieldAssignmentPanel fields = (FieldAssignmentPanel) assignment.getWizardPane().getComponent(0);
		fields.addAssignments(new int[] { 0, 1, -1, 3 });
		components.getNextButton().doClick();

		ReadWizardPanel read = host.current();
		assertTrue(components.getFinishButton().isEnabled());
		String report = read.read();
		assertEquals("2 Datensätze wurden eingelesen.", report);
		assertEquals(List.of("Meier", "Anna"), host.written.get(0).subList(0, 2));
		System.out.println(host.written);
	}
}
