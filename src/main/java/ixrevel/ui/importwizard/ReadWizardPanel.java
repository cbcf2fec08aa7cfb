package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.io.DataObject;
import ixrevel.io.DataObjectMetaData;
import ixrevel.io.InputDataFormat;
import ixrevel.io.OutputDataFormat;
import ixrevel.io.SimpleTableModelDataObjectMetaData;
import ixrevel.ui.swing.table.RedirectorTableModelDecorator;

import java.awt.Cursor;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

/**
 * The last step: shows the records as they will land in the target and, on the finish button
 * "Einlesen", reads every record into the host's output.
 */
final class ReadWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;

	/** How many failed records the closing message names at most. */
	private static final int REPORTED_FAILURES = 10;

	/**
	 * Shows the preview's source columns under the target attribute names, as the mappings
	 * redirect them.
	 */
	private final RedirectorTableModelDecorator<TableModel> targetPreviewModel = new RedirectorTableModelDecorator<>();

	private final JXTable targetPreviewTable = new JXTable();

	public ReadWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);

		setBannerTitle("Einlesen");
		setBannerText("So werden die Daten übernommen. Drücken Sie \"Einlesen\", um alle Datensätze einzulesen.");

		targetPreviewTable.setSortable(false);
		targetPreviewTable.setEditable(false);
		targetPreviewTable.setHorizontalScrollEnabled(true);
		getWizardPane().setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
		getWizardPane().add(new JScrollPane(targetPreviewTable), "0,0");
	}

	@Override
	public void update() {
		final ImportWizardComponents wizardComponents = getImportWizardComponents();
		final DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
		final Object[] targetNames = new Object[targetMetaData.getAttributeCount()];
		final TableModel targetTableModel = new DataObjectMetaDataTableModelAdapter(targetMetaData);
		for (int i = 0; i < targetNames.length; i++)
			targetNames[i] = targetTableModel.getColumnName(i);
		targetPreviewModel.setTableModel(wizardComponents.getPreviewTableModel());
		targetPreviewModel.setColumnNames(targetNames);
		targetPreviewModel.setRedirections(loadMappings());
		targetPreviewTable.setModel(targetPreviewModel);

		// This is the last step, so only Finish is offered.
		setNextButtonEnabled(false);
		setFinishButtonEnabled(true);
	}

	/**
	 * The mappings of the target attributes onto the source columns: "mappings1", or all of them
	 * when several mappings are enabled.
	 */
	private int[][] loadMappings() {
		final ImportWizardComponents wizardComponents = getImportWizardComponents();
		final Properties props = wizardComponents.getProperties();
		final DataObjectMetaData sourceMetaData = new SimpleTableModelDataObjectMetaData(wizardComponents.getPreviewTableModel());
		final DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
		if (wizardComponents.getWizard().isMultiFieldAssignmentEnabled())
			return MultiFieldAssignmentWizardPanel.loadAssignments(props, sourceMetaData, targetMetaData);
		int[] mapping = FieldAssignmentWizardPanel.loadAssignments(props, "1", sourceMetaData, targetMetaData);
		// Without a saved "mappings1", one mapping of -1 for every target attribute is used, so
		// each record still passes the pipe once.
		if (mapping == null) {
			mapping = new int[targetMetaData.getAttributeCount()];
			Arrays.fill(mapping, -1);
		}
		return new int[][] { mapping };
	}

	/**
	 * Reads the records, tells the user how it went and lets the wizard close.
	 */
	@Override
	public void finishing() throws ImportWizardStateChangeExcpetion {
		// The finally block resets the cursor even when reading fails.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		final String report;
		try {
			report = read();
		} catch (final Exception readFailed) {
			handleException("Das Einlesen ist fehlgeschlagen:\n" + readFailed.getMessage(), readFailed);
			// Throwing keeps the wizard open after the failure has been shown; returning normally
			// lets it close.
			throw new ImportWizardStateChangeExcpetion();
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
		JOptionPane.showMessageDialog(this, report, "Einlesen", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Puts every source record from the start line on through the pipe, once for each mapping,
	 * into the output, and commits it.
	 *
	 * @return What the user is told: how many records were written and which failed.
	 */
	String read() throws Exception {
		final ImportWizardComponents wizardComponents = getImportWizardComponents();
		final Properties props = wizardComponents.getProperties();
		final int[][] mappings = loadMappings();
		final ImportWizardDataObjectPipe pipe = ImportWizardDataObjectPipe.newImportWizardDataObjectPipe(props,
			wizardComponents.getWizard(), wizardComponents.getTargetMetaData());
		int expandCount = 0;
		// Counting stops at the first missing number, so with expand1 and expand3, only expand1
		// counts.
		while (props.getProperty("expand" + (expandCount + 1) + ".name") != null)
			expandCount++;
		// The expand columns come last in the preview. With 7 columns and 2 expands, the source
		// has 5 and expand fields start at index 5.
		final int sourceColumnCount = wizardComponents.getPreviewTableModel().getColumnCount() - expandCount;
		pipe.setExpandOffset(sourceColumnCount);

		int records = 0;
		int written = 0;
		int failed = 0;
		final StringBuilder failures = new StringBuilder();
		// Commit is reached only when every record was read. A read failure skips it, and both
		// formats are still closed.
		try (OutputDataFormat output = wizardComponents.getOutputDataFormatFactory().makeOutputDataFormat();
			InputDataFormat input = wizardComponents.getInputDataFormatFactory().makeInputDataFormat()) {
			DataObject dob = input.read();
			// The header row names the fields and is no record.
			if (dob != null && ImportWizardTableModelDecorators.hasHeaderRow(props))
				dob = input.read();
			for (; dob != null; dob = input.read()) {
				records++;
				// A short record gets empty fields up to the source's column count.
				while (dob.size() < sourceColumnCount)
					dob.add(null);
				// One input per record and one write per mapping, so 100 records with 2 mappings
				// mean 200 writes.
				pipe.input(dob);
				for (final int[] mapping : mappings) {
					pipe.setRedirectionMapping(mapping);
					try {
						output.write(pipe.output());
						written++;
					} catch (final Exception writeFailed) {
						logger.debug("Datensatz nicht geschrieben", writeFailed);
						if (failed++ < REPORTED_FAILURES)
							failures.append("\nDatensatz ").append(records).append(": ").append(writeFailed.getMessage());
					}
				}
			}
			output.commit();
		}
		// "..." marks failures beyond the ones listed.
		return written + " Datensätze wurden eingelesen." + (failed == 0 ? ""
			: "\n" + failed + " Datensätze konnten nicht eingelesen werden:" + failures
				+ (failed > REPORTED_FAILURES ? "\n..." : ""));
	}
}
