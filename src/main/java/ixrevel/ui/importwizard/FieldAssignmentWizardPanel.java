package ixrevel.ui.importwizard;

import com.google.common.base.Splitter;

import info.clearthought.layout.TableLayout;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.SimpleTableModelDataObjectMetaData;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.table.TableModel;

import jwizardcomponent.JWizardPanel;

/**
 * {@link JWizardPanel} zum Zuordnen von Quell- zu Zielfeldern bei der interaktiven Importkonfiguration.
 *
 */
final class FieldAssignmentWizardPanel extends AbstractImportWizardPanel {

    /**
     * Serial identifier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Suffix vom Eigenschaftsschlüssel "mappings".
     */
    private static final String STANDARD_MAPPINGS_SUFFIX = "1";

    /**
     * Muss-Attribut-Flags der Zielfelder.
     */
    private final boolean[] mandatory;

    /**
     * {@link FieldAssignmentPanel} Panel zur Feldzuordnung.
     */
    private final FieldAssignmentPanel fieldAssignmentPanel;

    /**
     * Konstruktor {@link FieldAssignmentWizardPanel}
     *
     * @param wizardComponents die {@link ImportWizardComponents}
     */
    public FieldAssignmentWizardPanel(ImportWizardComponents wizardComponents) {
        super(wizardComponents);

        setBannerTitle(FieldAssignmentPanel.BANNER_TITLE);
        setBannerText(FieldAssignmentPanel.BANNER_TEXT);

        var targetMetaData = wizardComponents.getTargetMetaData();
        // Mandatory flags are read once from the target metadata and reused on each update.
        mandatory = new boolean[targetMetaData.getAttributeCount()];
        for (int i = 0; i < mandatory.length; i++) {
            mandatory[i] = targetMetaData.isMandatory(i);
        }

        fieldAssignmentPanel = new FieldAssignmentPanel(wizardComponents.getWizard().getDefaultRenderer());
        fieldAssignmentPanel.addFieldAssignmentListener(event -> {
            // Every change in the panel is saved right away, so the properties always match what
            // the panel shows.
            storeAssignments();
            toggleDirectSwitchToReadWizardPanel();
        });

        getWizardPane().setLayout(new TableLayout(
            new double[][] {
                    { TableLayout.FILL }, // Spalten
                    { TableLayout.FILL }, // Zeilen
            }
        ));
        getWizardPane().add(fieldAssignmentPanel, "0,0");
    }

    /**
     * Unterstützt interaktive Konfiguration.
     */
    @Override
    public void update() {

        ImportWizardComponents wizardComponents = getImportWizardComponents();
        TableModel previewTableModel = wizardComponents.getPreviewTableModel();
        DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
        TableModel targetTableModel = new DataObjectMetaDataTableModelAdapter(targetMetaData); // zwecks GUI-Interaktion

        fieldAssignmentPanel.reset(previewTableModel, targetTableModel, mandatory);

        /*
         * Load configuration options from store.
         */
        loadAssignments();

        toggleDirectSwitchToReadWizardPanel();
    }

    /**
     * To {@link ReadWizardPanel} oder to {@link MultiFieldAssignmentWizardPanel} wenn dieser eingeblendet ist.
     */
    public void next() {

        boolean multi = getImportWizardComponents().getWizard().isMultiFieldAssignmentEnabled();
        JWizardPanel nextPanel = multi
        ?
                        getWizardPanel(MultiFieldAssignmentWizardPanel.class)
        :
                        getWizardPanel(ReadWizardPanel.class);
        switchPanel(nextPanel);
    }

    /**
     * Load from the wizard properties.
     */
    private void loadAssignments() {

        ImportWizardComponents wizardComponents = getImportWizardComponents();
        Properties props = wizardComponents.getProperties();

        int[] deprecatedAssignments = null;
        var sourceMetaData = new SimpleTableModelDataObjectMetaData(wizardComponents.getPreviewTableModel());
        var targetMetaData = wizardComponents.getTargetMetaData();

        // The older key "mappings" without a suffix is read once and then removed; its assignments
        // are used only if "mappings1" is absent.
        deprecatedAssignments = loadAssignments(props, null, sourceMetaData, targetMetaData);
        if (deprecatedAssignments != null) {
            /*
             * we have the deprecated property "mappings", clear it
             */
            clearAssignments(props, null);
        }

        int[] assignments = loadAssignments(props, STANDARD_MAPPINGS_SUFFIX, sourceMetaData, targetMetaData);
        if (assignments == null) {
            assignments = deprecatedAssignments;
        }

        if (assignments != null) {

            fieldAssignmentPanel.addAssignments(assignments);
        }
    }

    /**
     * Store properties for this wizard panel.
     */
    final void storeAssignments() {

        ImportWizardComponents wizardComponents = getImportWizardComponents();
        Properties props = wizardComponents.getProperties();

        var sourceMetaData = new SimpleTableModelDataObjectMetaData(wizardComponents.getPreviewTableModel());
        var targetMetaData = wizardComponents.getTargetMetaData();
        int[] assignments = fieldAssignmentPanel.getAssignments();
        storeAssignments(props, STANDARD_MAPPINGS_SUFFIX, sourceMetaData, targetMetaData, assignments);
    }

    /**
     * Feldzuordnungen aus einem <code>Properties</code>-Objekt laden.
     *
     * @param props die Properties
     * @param suffix das Suffix vom Eigenschaftsschlüssel "mappings" (kann <code>null</code> sein)
     * @param sourceMetaData die {@link DataObjectMetaData} der Quelle
     * @param targetMetaData die {@link DataObjectMetaData} des Ziels
     * @return Feldzuordnungen, oder <code>null</code>, wenn die Eigenschaft fehlt
     */
    static int[] loadAssignments(Properties props, String suffix, DataObjectMetaData sourceMetaData, DataObjectMetaData targetMetaData) {

        // Format: comma-separated entries "target:sourceIndex[:sourceName]", for example
        // "Name:2:Nachname,Ort:0".
        String mappings = props.getProperty("mappings" + (suffix == null ? "" : suffix));

        /*
         * Get a field assignment, which is a int array, where each item represents a target field. The index of the item is the index of the target field. The value of the item is the index of the
         * source field. An item with the value -1 is an unassigned (null) source field.
         */
        if (mappings == null) {
            return null;
        }

        int[] indices = new int[targetMetaData.getAttributeCount()]; // default return int[]
        Arrays.fill(indices, -1);
        // An empty string gives one empty entry, which matches no target attribute, so all entries
        // stay -1.
        var splittedMappings = Splitter.on(',').split(mappings); // mappings can be empty
        var columnMappingSplitter = Splitter.on(':');
        for (String columnMapping : splittedMappings) {
            List<String> splittedColumnMapping = columnMappingSplitter.splitToList(columnMapping);
            // Entries whose target name is unknown are skipped; targets never mentioned stay -1,
            // meaning unassigned.
            String targetAttributeName = splittedColumnMapping.get(0);

            /*
             * Suche die targetField nach index.
             */
            int targetAttributeCount = targetMetaData.getAttributeCount();

            for (int i = 0; i < targetAttributeCount; i++) {
                if (targetAttributeName.equals(targetMetaData.getAttributeName(i))) {

                // The source name is matched first, so a mapping still holds after the source
                // columns have been reordered.
                if (sourceMetaData != null && splittedColumnMapping.size() > 2) { // attempt to set the index based on column name

                var sourceAttributeName = splittedColumnMapping.get(2);
                int sourceAttributeCount = sourceMetaData.getAttributeCount();
                for (int j = 0; j < sourceAttributeCount; j++) {

                    if (sourceAttributeName.equals(sourceMetaData.getAttributeName(j))) {

                        indices[i] = j;
                        break;
                    }
                }

                }

                if (indices[i] == -1) {
                    // Fall back to the stored index when the name is missing or not found; a
                    // non-numeric index throws NumberFormatException, and an entry with no colon
                    // fails with IndexOutOfBoundsException.
                    indices[i] = Integer.parseInt(splittedColumnMapping.get(1));
                }
                break;
                    }
            } // for (int i = 0; i < targetAttributeCount; i++)
        } // for (String columnMapping : splittedMappings)

        return indices;
    }

    /**
     * Feldzuordnungen in einem <code>Properties</code>-Objekt speichern.
     *
     * @param props die Properties
     * @param suffix das Suffix vom Eigenschaftsschlüssel "mappings"
     * @param sourceMetaData die {@link DataObjectMetaData} der Quelle
     * @param targetMetaData die {@link DataObjectMetaData} des Ziels
     * @param assignments die Feldzuordnungen
     */
    static void storeAssignments(Properties props, String suffix, DataObjectMetaData sourceMetaData, DataObjectMetaData targetMetaData, int[] assignments) {

        // Storing is allowed only under a suffixed key; the old unsuffixed key is only ever read
        // and cleared.
        if (suffix == null || suffix.isBlank()) {
            throw new IllegalArgumentException();
        }

        /*
         * Convert the field assignment, which is a int array, where each item refers to a target field and index is the index of the target field. The values of the item is the index of the source field for
         * the corresponding target field.
         */
        var buf = new StringBuilder();

        if (assignments != null) {
            for (int i = 0; i < assignments.length; i++) {

            int assignedSourceColumnIndex = assignments[i];

            // Targets with -1 are left out of the string, and loading treats absent targets as -1
            // again.
            if (assignedSourceColumnIndex != -1) { // Ungebundenes Quellenfeld entspricht NULL

                String attributeName = targetMetaData.getAttributeName(i);
                buf.append(attributeName);
                buf.append(':');
                buf.append(assignedSourceColumnIndex);

                // The source name is appended only when one is known, which lets loading match by
                // name.
                var sourceAttributeName = sourceMetaData.getAttributeName(assignedSourceColumnIndex); // Safeguard
                if (sourceAttributeName != null) {

                buf.append(':').append(sourceAttributeName);
                }

                buf.append(',');
            }
        } // for (int i = 0; i < assignments.length; i++)

        if (buf.length() > 0) { // Remove trailing comma
            buf.setLength(buf.length() - 1);
        }
        }

        // Null assignments still write an empty value, which loads back as all targets unassigned.
        props.setProperty("mappings" + suffix, buf.toString());
    }

    /**
     * Feldzuordnungen in einem <code>Properties</code>-Objekt löschen.
     *
     * @param props die Properties
     * @param suffix das Suffix vom Eigenschaftsschlüssel "mappings" (kann <code>null</code> sein)
     */
    static void clearAssignments(Properties props, String suffix) {

        props.remove("mappings" + (suffix == null ? "" : suffix));
    }
}
