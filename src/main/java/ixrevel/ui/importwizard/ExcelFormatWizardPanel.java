/*
 * Lays out only the base class's header row check box and field preview, with no separator or
 * comment controls. Storing settings and building the preview are left to the base class.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

/**
 * Wizard panel for the fields of an Excel sheet from the start line on.
 */
final class ExcelFormatWizardPanel extends AbstractCharacterFormatWizardPanel {

	private static final long serialVersionUID = 1L;

	public ExcelFormatWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);

		setBannerTitle("Excel Felder");
		setBannerText("Die Zellen der Tabelle sind die Felder.");

		final double[][] sizes = {
			{ 22, 65, 22, 65, TableLayout.FILL },
			{ TableLayout.PREFERRED, TableLayout.FILL }
		};
		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(fieldCheckBox, "0,0");
		getWizardPane().add(fieldLabel, "1,0,3,0");
		// The preview spans all five columns and takes the remaining height.
		getWizardPane().add(previewScrollPane, "0,1,4,1");
	}
}
