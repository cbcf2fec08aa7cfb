/*
 * Drives the import wizard step by step without a user. Each test writes an input file to a
 * temporary directory, points file.name at it, builds a TestHost and presses Next, then checks the
 * step panels, the preview table models and the properties each step writes. The file and format
 * steps are followed by a delimited, fixed-width, regex or workbook step, then expand, type,
 * transform, field assignment and read; toDelimitedStep and toReadStep walk the common parts. The
 * host records each write, commits included, in written and each saved profile in saved.
 */
package ixrevel.ui.importwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportWizardTest {
	/**
	 * A title line, a header line and two records; the tests set the start line to 2 so that the
	 * header line gives the column names.
	 */
	private static final String PERSONS = "Kopfzeile\nNachname;Vorname;Geburtstag;Betrag;Land\n"
		+ "Meier;Anna;24.12.1980;1234,50;Deutschland\nSchulz;Bernd;01.02.1990;7;Frankreich\n";

	@TempDir
	Path dir;

	private Path file(String name, String content, Charset charset) throws Exception {
		Path file = dir.resolve(name);
		Files.writeString(file, content, charset);
		return file;
	}

	/**
	 * Writes the content as UTF-8 and adds the remaining arguments as key/value pairs, so they
	 * must come in an even count.
	 */
	private TestHost host(String name, String content, String... keysAndValues) throws Exception {
		Properties props = new Properties();
		props.setProperty("file.name", file(name, content, StandardCharsets.UTF_8).toString());
		for (int i = 0; i < keysAndValues.length; i += 2)
			props.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		return new TestHost(props);
	}

	private static void next(TestHost host) {
		host.components().getNextButton().doClick();
	}

	/** From the file step through the format step into the delimited step, with a header row. */
	private static CSVFormatWizardPanel toDelimitedStep(TestHost host) {
		// From the file step to the format step.
		next(host);
		FormatChooserWizardPanel format = host.current();
		format.lineSpinner.setValue(2);
		// The S option leads to the delimited step.
		format.optionSRadioButton.doClick();
		next(host);
		CSVFormatWizardPanel csv = host.current();
		// doClick toggles the box, so it is clicked only while the header option is still off.
		if (!csv.fieldCheckBox.isSelected())
			csv.fieldCheckBox.doClick();
		return csv;
	}

	private static ReadWizardPanel toReadStep(TestHost host, int... assignments) {
		// Four Nexts pass the expand, type and transform steps and reach the field assignment.
		// Each assignment element is the source column for the target attribute at that index,
		// with -1 for none.
		for (int step = 0; step < 4; step++)
			next(host);
		FieldAssignmentWizardPanel assignment = host.current();
		((FieldAssignmentPanel) assignment.getWizardPane().getComponent(0)).addAssignments(assignments);
		// One more Next reaches the read step.
		next(host);
		return host.current();
	}

	@Test
	void fileStepResolvesPlaceholdersAndChoosesTheNextStep() throws Exception {
		Path text = file("daten.txt", "x\n", StandardCharsets.UTF_8);
		file("mappe.xlsx", "", StandardCharsets.UTF_8);
		// The placeholder ${importwizard.test.dir} below is resolved from this system property.
		System.setProperty("importwizard.test.dir", dir.toString());
		TestHost host = new TestHost(new Properties());
		FileChooserWizardPanel files = host.current();
		// With no file name yet, Next is off.
		assertFalse(host.components().getNextButton().isEnabled());

		// A name typed with a trailing space is stored trimmed once typing pauses.
		List<Throwable> failures = new CopyOnWriteArrayList<>();
		// Exceptions on the event dispatch thread reach the default handler, so collecting them
		// lets the test fail on errors of the delayed store.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
		try {
			// A modeless dialog returns from setVisible at once, and key events need a showing
			// field.
			host.setModalityType(Dialog.ModalityType.MODELESS);
			host.setVisible(true);
			SwingUtilities.invokeAndWait(() -> type(files.filenameTextField, text + " "));
			// Sleeping past the typing pause lets the delayed store run, and the empty
			// invokeAndWait waits for the events queued before it.
			Thread.sleep(600);
			SwingUtilities.invokeAndWait(() -> { });
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
			host.dispose();
		}
		assertEquals(List.of(), failures);
		assertEquals(text.toString(), host.components().getProperties().getProperty("file.name"));
		assertTrue(host.components().getNextButton().isEnabled());

		// A placeholder path to a missing file turns Next off.
		host.components().getProperties().setProperty("file.name", "${importwizard.test.dir}/fehlt.txt");
		files.update();
		assertFalse(host.components().getNextButton().isEnabled());
		host.components().getProperties().setProperty("file.name", "${importwizard.test.dir}/daten.txt");
		files.update();
		// The resolved name has the placeholder replaced by the directory.
		assertEquals(text.toString(), host.components().getResolvedFilename());
		assertTrue(host.components().getNextButton().isEnabled());
		next(host);
		assertInstanceOf(FormatChooserWizardPanel.class, host.current());

		// Goes back and calls next() on the file step directly, with the workbook name now set.
		host.components().getBackButton().doClick();
		host.components().getProperties().setProperty("file.name", "${importwizard.test.dir}/mappe.xlsx");
		files.next();
		// An empty file is no workbook, so the Excel start step falls back to the format step.
		assertInstanceOf(FormatChooserWizardPanel.class, host.current());
	}

	@Test
	void formatStepPreviewsLinesAndWarnsOfAWrongCharset() throws Exception {
		Properties props = new Properties();
		props.setProperty("file.name", file("latin.txt", "Müller\nÄrger\n", StandardCharsets.ISO_8859_1).toString());
		TestHost host = new TestHost(props);
		try (TestHost.OptionPanes panes = new TestHost.OptionPanes(JOptionPane.OK_OPTION)) {
			next(host);
			// The ISO-8859-1 bytes of the umlauts do not fit the charset in use, so a warning
			// about the charset appears and is answered with OK.
			assertTrue(panes.messages.get(0).contains("passenden Zeichensatz"), panes.messages.toString());
		}
		FormatChooserWizardPanel format = host.current();
		// Next stays off here; it is on only after the charset and the fixed-width option have
		// been set below.
		assertFalse(host.components().getNextButton().isEnabled());
		format.charsetEncodingComboBox.setSelectedItem("iso-8859-1");
		// The property holds the canonical charset name, whatever case was selected.
		assertEquals("ISO-8859-1", props.getProperty("charenc"));
		assertEquals(2, format.previewModel.getRowCount());
		assertEquals("Müller", format.previewModel.getValueAt(0, 1));
		// Column 0 shows the line number counted from 1, and the text starts in column 1.
		assertEquals(1, format.previewModel.getValueAt(0, 0));
		format.optionFRadioButton.doClick();
		assertTrue(host.components().getNextButton().isEnabled());
		next(host);
		assertInstanceOf(FixedWidthFormatWizardPanel.class, host.current());
	}

	/** Types the text into the field of the showing wizard key by key, as a user does, without Enter. */
	private static void type(JTextField field, String text) {
		// Each char becomes a pressed, a typed and a released event, as a keyboard sends them.
		for (char c : text.toCharArray()) {
			int code = KeyEvent.getExtendedKeyCodeForChar(c);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
			// A KEY_TYPED event must carry VK_UNDEFINED as its key code; the char alone says what
			// was typed.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
		}
	}

	@Test
	void delimitedStepSplitsFieldsAfterTheStartLine() throws Exception {
		// The added record has a separator inside quotes and doubled quotes, and a comment line
		// follows it.
		TestHost host = host("personen.csv", PERSONS + "\"Lehmann; Jr.\";\"Carl \"\"C\"\"\";;;\n#Kommentar;x\n");
		CSVFormatWizardPanel csv = toDelimitedStep(host);
		assertEquals("true", host.components().getProperties().getProperty("header"));
		// The rows are Meier, Schulz, Lehmann and the comment line; the title and header lines are
		// not rows.
		assertEquals(4, csv.previewModel.getRowCount());
		// Key events reach only a showing field.
		host.setModalityType(Dialog.ModalityType.MODELESS);
		host.setVisible(true);
		// With # as comment indicator the comment line drops out.
		type(csv.commentIndicatorsTextField, "#");
		assertEquals(3, csv.previewModel.getRowCount());
		assertEquals("Vorname", csv.previewModel.getColumnName(1));
		assertEquals("1234,50", csv.previewModel.getValueAt(0, 3));
		// The quoted separator stays in the field, and "" inside quotes becomes one quote.
		assertEquals("Lehmann; Jr.", csv.previewModel.getValueAt(2, 0));
		assertEquals("Carl \"C\"", csv.previewModel.getValueAt(2, 1));

		type(csv.otherSeparatorsTextField, ",");
		// Typing , adds a second separator after ;, so 1234,50 now splits into 1234 and 50.
		assertEquals(";,", host.components().getProperties().getProperty("separators"));
		assertEquals(List.of("1234", "50"), List.of(csv.previewModel.getValueAt(0, 3), csv.previewModel.getValueAt(0, 4)));
		assertEquals("#", csv.commentIndicatorsTextField.getText());
		host.dispose();
		// With the qualifier choice at index 2 the quotes no longer group, so the field is cut at
		// the inner ; and keeps its opening quote.
		csv.qualifierComboBox.setSelectedIndex(2);
		assertEquals("\"Lehmann", csv.previewModel.getValueAt(2, 0));
	}

	@Test
	void fixedWidthStepCutsFieldsAndSkipsComments() throws Exception {
		// Format F preselects fixed width, so two Nexts reach that step.
		TestHost host = host("fest.txt", "Name  Alter\n# Kommentar\nMeier 42   Rest\nSchulz7\n", "format", "F");
		next(host);
		next(host);
		FixedWidthFormatWizardPanel fixed = host.current();
		fixed.fieldCheckBox.doClick();
		fixed.commentIndicatorsTextField.setText("#");
		// postActionEvent commits the text as pressing Enter would.
		fixed.commentIndicatorsTextField.postActionEvent();
		// Widths 6 and 5 cut "Meier 42   Rest" into "Meier " and "42   ", shown trimmed, and
		// "Schulz7" into Schulz and 7.
		host.components().getProperties().setProperty("widths", "6;5");
		fixed.update();
		// The header line and the comment line are not rows.
		assertEquals(2, fixed.previewModel.getRowCount());
		assertEquals("Alter", fixed.previewModel.getColumnName(1));
		assertEquals(List.of("Meier", "42", "Schulz", "7"), List.of(fixed.previewModel.getValueAt(0, 0),
			fixed.previewModel.getValueAt(0, 1), fixed.previewModel.getValueAt(1, 0), fixed.previewModel.getValueAt(1, 1)));
		// * makes the second field take the rest of the line, with its inner blanks kept.
		host.components().getProperties().setProperty("widths", "6 *");
		fixed.update();
		assertEquals("42   Rest", fixed.previewModel.getValueAt(0, 1));
		next(host);
		assertInstanceOf(ExpandWizardPanel.class, host.current());
	}

	@Test
	void regexStepMakesARecordOfEachMatch() throws Exception {
		// Format R preselects the regex step.
		TestHost host = host("log.txt", "a=1, b=2\nc=3\n", "format", "R");
		next(host);
		next(host);
		RegexFormatWizardPanel regex = host.current();
		assertEquals(2, regex.previewModel.getRowCount());
		// With this pattern each match is a record and each group a field, so a=1, b=2 and c=3
		// give three rows.
		regex.regexComboBox.setSelectedItem("(\\w)=(\\d)");
		regex.doRefresh();
		// doRefresh stores the pattern in the properties.
		assertEquals("(\\w)=(\\d)", host.components().getProperties().getProperty("regex"));
		assertEquals(3, regex.previewModel.getRowCount());
		assertEquals("c", regex.previewModel.getValueAt(2, 0));
		assertEquals("3", regex.previewModel.getValueAt(2, 1));
		assertEquals(1, regex.regexComboBox.getItemCount());
	}

	@Test
	void excelStepsGreyTheRowsAboveTheStartLineThenReadTheCells() throws Exception {
		Path excel = dir.resolve("mappe.xlsx");
		// Row 0 holds a title, row 1 the header and row 2 a record with a text, a whole number and
		// a fractional number.
		try (Workbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(excel)) {
			Sheet sheet = workbook.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("Liste");
			Row header = sheet.createRow(1);
			header.createCell(0).setCellValue("Name");
			header.createCell(1).setCellValue("Betrag");
			Row row = sheet.createRow(2);
			row.createCell(0).setCellValue("Meier");
			row.createCell(1).setCellValue(42);
			row.createCell(2).setCellValue(2.5);
			workbook.write(out);
		}
		Properties props = new Properties();
		props.setProperty("file.name", excel.toString());
		TestHost host = new TestHost(props);
		next(host);
		ExcelFormatStartWizardPanel start = host.current();
		// All three sheet rows are previewed, with the cell text from column 1 on.
		assertEquals(3, start.previewTableModel.getRowCount());
		assertEquals("Liste", start.previewTableModel.getValueAt(0, 1));
		start.lineSpinner.setValue(2);
		assertEquals("2", props.getProperty("start.line"));
		next(host);
		ExcelFormatWizardPanel cells = host.current();
		cells.fieldCheckBox.doClick();
		assertEquals("Betrag", cells.previewModel.getColumnName(1));
		// The whole number 42 is read as a Long, while 2.5 stays a Double.
		assertEquals(List.of("Meier", 42L, 2.5), List.of(cells.previewModel.getValueAt(0, 0),
			cells.previewModel.getValueAt(0, 1), cells.previewModel.getValueAt(0, 2)));
		// Target 0 takes column 0 and target 3 takes column 1.
		ReadWizardPanel read = toReadStep(host, 0, -1, -1, 1);
		assertEquals("1 Datensätze wurden eingelesen.", read.read());
		assertEquals(List.of("Meier", 42L), List.of(host.written.get(0).get(0), host.written.get(0).get(3)));
	}

	@Test
	void expandStepAppendsConstantColumnsAndBackDropsThem() throws Exception {
		TestHost host = host("personen.csv", PERSONS);
		CSVFormatWizardPanel csv = toDelimitedStep(host);
		next(host);
		ExpandWizardPanel expand = host.current();
		// addColumn returns the index of the new column.
		int added = expand.expansionTableModel.addColumn("Quelle");
		// The value is still being edited when Next is pressed.
		expand.previewTable.editCellAt(0, added);
		((JTextField) expand.previewTable.getEditorComponent()).setText("Liste");
		// Next must end the open edit, or the value would not reach expand1.value.
		next(host);
		Properties props = host.components().getProperties();
		assertEquals("Quelle", props.getProperty("expand1.name"));
		assertEquals("Liste", props.getProperty("expand1.value"));
		// Five file columns plus the added one.
		assertEquals(6, host.components().getPreviewTableModel().getColumnCount());

		// Back from the type step, then from the expand step.
		host.components().getBackButton().doClick();
		host.components().getBackButton().doClick();
		assertSame(csv, host.current());
		// The delimited step's model returns, without the expand column.
		assertSame(csv.previewModel, host.components().getPreviewTableModel());
		// Going forward again restores the column from the properties.
		next(host);
		// The constant appears on every row, here row 1.
		assertEquals("Liste", host.components().getPreviewTableModel().getValueAt(1, 5));
	}

	@Test
	void typeStepParsesNumbersAndDates() throws Exception {
		// type2 D with its pattern makes column 2 a date before the step is shown.
		TestHost host = host("personen.csv", PERSONS, "type2", "D", "type2.D", "dd.MM.yyyy");
		toDelimitedStep(host);
		next(host);
		next(host);
		TypeWizardPanel types = host.current();
		types.previewTable.setColumnSelectionInterval(3, 3);
		// Choosing N for the selected column 3 stores type3.
		types.optionNRadioButton.doClick();
		assertEquals("N", host.components().getProperties().getProperty("type3"));
		TableModel preview = host.components().getPreviewTableModel();
		// The German text 1234,50 becomes a double, and 7 becomes a long.
		assertEquals(1234.5, preview.getValueAt(0, 3));
		assertEquals(7L, preview.getValueAt(1, 3));
		assertInstanceOf(Date.class, preview.getValueAt(0, 2));
		// The column header names the chosen type.
		assertEquals("Numerisch", preview.getColumnName(3));
		types.optionSRadioButton.doClick();
		// Back to S shows the raw text again.
		assertEquals("1234,50", preview.getValueAt(0, 3));
	}

	@Test
	void transformStepRunsExpressionsAndDictionariesAndShowsErrors() throws Exception {
		// Column 4 is preset to the dictionary with id laender.
		TestHost host = host("personen.csv", PERSONS, "transform4", "D", "transform4.D", "laender");
		toDelimitedStep(host);
		next(host);
		next(host);
		next(host);
		TransformWizardPanel transform = host.current();
		TableModel shown = transform.previewTable.getModel();
		assertEquals("DE", shown.getValueAt(0, 4));
		assertEquals("FR", shown.getValueAt(1, 4));
		transform.previewTable.setColumnSelectionInterval(0, 0);
		// Adding the expression as an item and choosing E applies it to column 0.
		transform.expressionElementsComboBox.addItem("x.toUpperCase()");
		transform.optionERadioButton.doClick();
		assertEquals("MEIER", shown.getValueAt(0, 0));
		transform.expressionElementsComboBox.addItem("x.length() / 0");
		// A failing expression is shown in red HTML with its exception rather than thrown, and it
		// is still stored.
		assertTrue(shown.getValueAt(0, 0).toString().startsWith("<html><font color='#FF0000'>java.lang.ArithmeticException"));
		assertEquals("x.length() / 0", host.components().getProperties().getProperty("transform0.E"));
	}

	@Test
	void fieldAssignmentIsStoredByNameAndFlagsMandatoryTargets() throws Exception {
		TestHost host = host("personen.csv", PERSONS);
		toDelimitedStep(host);
		next(host);
		next(host);
		next(host);
		next(host);
		FieldAssignmentWizardPanel assignment = host.current();
		FieldAssignmentPanel fields = (FieldAssignmentPanel) assignment.getWizardPane().getComponent(0);
		// addAssignment maps source column 0 to target 1, and addAssignments maps column 1 to
		// target 0.
		assertTrue(fields.addAssignment(1, 0));
		fields.addAssignments(new int[] { 1 });
		// Each entry is the target name, the source column index and the source column name;
		// entries are in target order and separated by commas.
		assertEquals("Name:1:Vorname,Vorname:0:Nachname", host.components().getProperties().getProperty("mappings1"));
		fields.removeAssignment(1, 0);
		assertEquals("Name:1:Vorname", host.components().getProperties().getProperty("mappings1"));
		// The removed target is left at -1.
		assertEquals(-1, fields.getAssignments()[1]);
	}

	@Test
	void severalMappingsWriteEachRecordOncePerMapping() throws Exception {
		// Two mappings are preset: Name from column 0, and Name from column 1 under the name
		// Vornamen.
		TestHost host = host("personen.csv", PERSONS, "mappings1", "Name:0", "mappings2", "Name:1", "mappings2.name", "Vornamen");
		host.setMultiFieldAssignmentEnabled(true);
		ReadWizardPanel read;
		toDelimitedStep(host);
		next(host);
		next(host);
		next(host);
		next(host);
		next(host);
		MultiFieldAssignmentWizardPanel multi = host.current();
		assertEquals(2, multi.mappingTreeModel.getChildCount(multi.mappingTreeModel.getRoot()));
		// Only assigned targets are stored, so mapping 3 holds just Name:4:Land.
		multi.mappingTreeModel.addMapping("Dritte", new int[] { 4, -1, -1, -1 });
		multi.mappingTreeModel.reload();
		assertEquals("Name:4:Land", host.components().getProperties().getProperty("mappings3"));
		// Renaming the fifth mapping while it is expanded, beyond the four targets.
		multi.mappingTreeModel.addMapping("Vierte", new int[] { 0, -1, -1, -1 });
		multi.mappingTreeModel.addMapping("Fünfte", new int[] { 1, -1, -1, -1 });
		multi.mappingTreeModel.reload();
		// Path to the fifth mapping, at child index 4.
		TreePath fifth = new TreePath(new Object[] { multi.mappingTreeModel.getRoot(), multi.mappingTreeModel.getChild(multi.mappingTreeModel.getRoot(), 4) });
		multi.mappingTree.expandPath(fifth);
		multi.mappingTreeModel.valueForPathChanged(fifth, "Vornamen 2");
		assertEquals("Vornamen 2", host.components().getProperties().getProperty("mappings5.name"));
		next(host);
		read = host.current();
		// Two records times five mappings give ten writes.
		assertEquals("10 Datensätze wurden eingelesen.", read.read());
		// The first three writes are the first record under mappings 1, 2 and 3, with Name taken
		// from columns 0, 1 and 4.
		assertEquals(List.of("Meier", "Anna", "Deutschland"),
			List.of(host.written.get(0).get(0), host.written.get(1).get(0), host.written.get(2).get(0)));
	}

	@Test
	void readStepWritesFromTheStartLineAndReportsFailures() throws Exception {
		// The expression divides by zero for the one-letter value A, which is the fourth record
		// after Meier, Schulz and Kurz.
		TestHost host = host("personen.csv", PERSONS + "Kurz\nA\n", "transform0", "E", "transform0.E", "x.length() / (x.length() - 1)");
		toDelimitedStep(host);
		// Target 0 takes column 1, target 1 takes column 0 and target 3 takes column 3.
		ReadWizardPanel read = toReadStep(host, 1, 0, -1, 3);
		String report = read.read();
		assertTrue(report.startsWith("3 Datensätze wurden eingelesen.\n1 Datensätze konnten nicht eingelesen werden:\n"
			+ "Datensatz 4: java.lang.ArithmeticException"), report);
		assertEquals(List.of("Anna", "Bernd"), List.of(host.written.get(0).get(0), host.written.get(1).get(0)));
		// A short record gets empty fields.
		assertNull(host.written.get(2).get(0));
		assertNull(host.written.get(2).get(3));
		// After the three records the host records a commit.
		assertEquals(List.of("COMMIT"), host.written.get(3));
	}

	@Test
	void cancelOffersToSaveTheSettingsAndCloses() throws Exception {
		TestHost host = host("personen.csv", PERSONS);
		toDelimitedStep(host);
		// addNotify makes the dialog displayable without showing it, so isDisplayable tells
		// whether cancelling disposed it.
		host.addNotify();
		// The question about saving is answered with No.
		try (TestHost.OptionPanes panes = new TestHost.OptionPanes(JOptionPane.NO_OPTION)) {
			host.components().getCancelButton().doClick();
			assertTrue(panes.messages.get(0).startsWith("Wollen Sie die vorgenommenen Einstellungen"), panes.messages.toString());
		}
		assertFalse(host.isDisplayable());
		// No profile was saved.
		assertTrue(host.saved.isEmpty());
	}
}
