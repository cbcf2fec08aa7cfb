package ixrevel.ui.importwizard;

import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTable;

/**
 * A wizard step that shows the wizard's preview table model, decorated by the step.
 */
public abstract class AbstractPreviewWizardPanel extends AbstractImportWizardPanel {
	private static final long serialVersionUID = 1L;

	protected final JXTable previewTable = new JXTable();

	protected final JScrollPane previewScrollPane = new JScrollPane(previewTable);

	protected AbstractPreviewWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		// Columns keep their widths and the pane scrolls sideways, instead of squeezing many
		// columns into the view.
		previewTable.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
		previewTable.setHorizontalScrollEnabled(true);
	}

	/**
	 * Decorates the wizard's preview table model for this step and shows it.
	 */
	abstract void updatePreviewTableModel();
}
