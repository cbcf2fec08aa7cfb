/*
 * Lets the user pick, for each column of an import preview, no transformation, an expression or a
 * dictionary lookup, and stores the choice in the wizard's profile Properties. The keys are
 * "transform<i>" holding N, E or D, "transform<i>.E" holding the expression and "transform<i>.D"
 * holding the dictionary ID. Clicking a column header selects that column, and the column
 * selection listener sets the radio buttons from the stored properties. Radio and combo box item
 * listeners write the choice for the selected columns and call update(). update() rebuilds the
 * preview through an InfoTransformerTableModelDecorator, which loadOptions configures from the
 * properties.
 */
package ixrevel.ui.importwizard;

import com.google.common.base.Strings;

import info.clearthought.layout.TableLayout;

import ixrevel.ui.swing.DisableableListSelectionModel;
import ixrevel.ui.swing.JAutoMemoryComboBox;
import ixrevel.ui.swing.SeparatorFeaturedComboBoxModel;
import ixrevel.ui.swing.table.HospitalTableModelDecorator;
import ixrevel.ui.swing.table.TableModelDecorator;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jdesktop.swingx.JXTableHeader;

/**
 * Wizard step between the preview step that back() returns to and FieldAssignmentWizardPanel,
 * which next() opens.
 */
final class TransformWizardPanel extends AbstractPreviewWizardPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Its 25 characters set both the combo box's prototype width and the column count of the
     * dictionary title field, so the two widgets line up.
     */
    private static final String PROTOTYPE_DISPLAY_VALUE = "0123456789012345678901234";

    /**
     * The identity expression; readExpression falls back to it when a column has no stored
     * expression or a blank one.
     */
    private static final String DEFAULT_EXPRESSION = "x";

    /**
     * Null entries only group the choices in the combo box; storeExpressionColumnTransformation
     * skips a null selection, so a null entry is never written to the properties.
     */
    private static final Object[] PREDEFINED_EXPRESSIONS = {
        DEFAULT_EXPRESSION,
        null,
        "x+1",
        "x-1",
        null,
        "x*10",
        "x*100",
        "x*1000",
        null,
        "x/10",
        "x/100",
        "x/1000",
        null,
        "\"prefix\"+x",
        "\"\"+x+\"suffix\"",
        null,
        "(x==x) ? x : -1"
    };

    /**
     * Marker for "no dictionary chosen": storeDictionaryColumnTransformation writes an empty ID
     * for it, and readDictionary maps an empty or unloadable ID back to it.
     */
    private static final Dictionary DEFAULT_DICTIONARY = NOPDictionary.getInstance();

    /**
     * Returns each value unchanged and is installed as the decorator's no-op transformer; its
     * toString gives the label shown for it.
     */
    static final Transformer<Object, Object> PASS_THROUGH_TRANSFORMER = new Transformer<Object, Object>() {

        @Override
        public Object transform(Object object) {
            return object;
        }

        @Override
        public String toString() {
            return "Keine";
        }
    };

    // Wird dazu genutzt, um die Spaltennamen als Transfomerinformationen anzuzeigen
    private final InfoTransformerTableModelDecorator<TableModel> transformerTableModel;

    /**
     * Used as the preview table's column selection model and disabled while options are restored
     * or the preview model is rebuilt; each of those steps re-enables it in a finally block so an
     * exception cannot leave it disabled.
     */
    DisableableListSelectionModel columnSelectionModel;

    JRadioButton optionNRadioButton;

    JRadioButton optionERadioButton;

    JRadioButton optionDRadioButton;

    /**
     * Invisible member of the button group; selecting it turns the three visible options off when
     * zero or several columns are selected.
     */
    private final JRadioButton clearRadioButton;

    @SuppressWarnings("rawtypes")
    JAutoMemoryComboBox expressionElementsComboBox;

    /**
     * Dictionary shown in the title field and written for any column switched to D;
     * restoreColumnOptions replaces it with the column's stored dictionary.
     */
    private Dictionary<?, ?> dictionary;

    JTextField dictionaryTitle;

    @SuppressWarnings("unchecked")
    public TransformWizardPanel(final ImportWizardComponents wizardComponents) {
        super(wizardComponents);

        setBannerTitle("Umrechnen oder Übersetzen");
        setBannerText("Markieren Sie eine Spalte um deren Umformung festzulegen.");

        columnSelectionModel = new DisableableListSelectionModel();
        previewTable.getColumnModel().setSelectionModel(columnSelectionModel);
        previewTable.setTableHeader(new JXTableHeader(previewTable.getColumnModel()) {

            private static final long serialVersionUID = 1L;

            // The header can show transformer information in place of names, so when the table
            // model is a TableModelDecorator the tooltip shows the wrapped model's name for the
            // hovered column. Otherwise it falls back to the normal tooltip; -1 means the pointer
            // is past the last column.
            @Override
            public String getToolTipText(final MouseEvent event) {
                if (event == null) {
                    return null;
                } else {
                    int tableColumnIndex = columnAtPoint(event.getPoint());
                    if (tableColumnIndex == -1) {
                        return null;
                    } else {
                        String toolTipText = null;
                        JTable t = getTable();
                        // The model is asked by model index, so the view index is converted first;
                        // reordering is switched off below anyway.
                        int columnIndex = t.convertColumnIndexToModel(tableColumnIndex);
                        TableModel tm = t.getModel();
                        if (tm instanceof TableModelDecorator) {
							tm = TableModelDecorator.class.cast(tm).getTableModel();
							toolTipText = tm.getColumnName(columnIndex);
						}
                        return toolTipText == null ? super.getToolTipText(event) : toolTipText;
                    }
                }
            }
        });
        previewTable.getTableHeader().setReorderingAllowed(false);

        transformerTableModel = new InfoTransformerTableModelDecorator<>();
        transformerTableModel.setNopTransformer(PASS_THROUGH_TRANSFORMER);

        optionNRadioButton = new JRadioButton("Keine");
        optionERadioButton = new JRadioButton("Funktion:");
        optionDRadioButton = new JRadioButton("Wörterbuch:");
        clearRadioButton = new JRadioButton();
        clearRadioButton.setVisible(false);
        ButtonGroup bg = new ButtonGroup();
        bg.add(optionNRadioButton);
        bg.add(optionERadioButton);
        bg.add(optionDRadioButton);
        bg.add(clearRadioButton);

        // Each listener acts only when its own button becomes selected; the deselect event fired
        // for the previously selected button passes through without storing anything.
        ItemListener noopTransformationEventProcessor = evt -> {
		    if (optionNRadioButton.isSelected()) {
		        storeNoopColumnTransformation();
		        update();
		    }
		};
        ItemListener expressionTransformationEventProcessor = evt -> {
		    if (optionERadioButton.isSelected()) {
		        storeExpressionColumnTransformation();
		        update();
		    }
		};
        ItemListener dictionaryTransformationEventProcessor = evt -> {
		    if (optionDRadioButton.isSelected()) {
		        storeDictionaryColumnTransformation();
		        update();
		    }
		};

        optionNRadioButton.addItemListener(noopTransformationEventProcessor);
        optionERadioButton.addItemListener(expressionTransformationEventProcessor);
        optionDRadioButton.addItemListener(dictionaryTransformationEventProcessor);

        expressionElementsComboBox = new JAutoMemoryComboBox<>(new SeparatorFeaturedComboBoxModel(PREDEFINED_EXPRESSIONS));
        expressionElementsComboBox.setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
        expressionElementsComboBox.setRenderer(SeparatorFeaturedComboBoxModel.createSeparatorFeaturedListCellRenderer());
        expressionElementsComboBox.setToolTipText("Auswahl vordefinierter Ausdrücke");
        expressionElementsComboBox.setMemsize(Short.MAX_VALUE);
        // Picking another expression while Funktion is selected stores the new expression for the
        // selected columns; with another option selected, the change is not stored.
        expressionElementsComboBox.addItemListener(expressionTransformationEventProcessor);

        JPanel functionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        functionPanel.add(expressionElementsComboBox);

        dictionary = DEFAULT_DICTIONARY;
        dictionaryTitle = new JTextField(PROTOTYPE_DISPLAY_VALUE.length());
        dictionaryTitle.setEditable(false);
        dictionaryTitle.setText(maskDictionaryTitle(dictionary.getTitle()));
        JButton dictionaryButton = new JButton(new AbstractAction("Auswählen...") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent event) {
                // A null result leaves the current dictionary and title unchanged.
                Dictionary<?, ?> dictionary = getImportWizardComponents().getWizard().showSelectDictionaryDialog(TransformWizardPanel.this);
                if (dictionary != null) {
                    TransformWizardPanel.this.dictionary = dictionary;
                    String title = maskDictionaryTitle(dictionary.getTitle());
                    dictionaryTitle.setText(title);
                    // Calls the listener directly because its event argument is ignored; the new
                    // dictionary is stored only if Wörterbuch is already selected.
                    dictionaryTransformationEventProcessor.itemStateChanged(null);
                }
            }
        });
        JPanel dictionaryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        dictionaryPanel.add(dictionaryTitle);
        dictionaryPanel.add(dictionaryButton);

        previewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        previewTable.setColumnSelectionAllowed(true);
        // A plain header click makes that column the only selected one, and a shift click removes
        // it from the selection; -1 means the click landed outside every column.
        previewTable.getTableHeader().addMouseListener(new MouseAdapter() {

		    @Override
		    @SuppressWarnings("unqualified-field-access")
		    public void mouseClicked(final MouseEvent event) {
		        if (event.getSource() instanceof JTableHeader) {
		            JTableHeader header = (JTableHeader) event.getSource();
		            int column = header.columnAtPoint(event.getPoint());
		            if (column == -1) {
                        return;
                    }
		            ListSelectionModel previewTableSelectionModel = previewTable.getColumnModel().getSelectionModel();
		            if (event.isShiftDown()) {
		                previewTableSelectionModel.removeSelectionInterval(column, column);
		            } else {
		                previewTableSelectionModel.setSelectionInterval(column, column);
		            }
		        }
		    }
		});
        // With exactly one selected column its stored option is shown, converted to a model index
        // since the properties are keyed by model column. With zero or several, the hidden button
        // clears the indicator.
        columnSelectionModel.addListSelectionListener(event -> {
		    try {
		        int[] selected = previewTable.getSelectedColumns();
		        columnSelectionModel.setDisabled(true);
		        if (selected.length == 1) {
		            restoreColumnOptions(previewTable.convertColumnIndexToModel(selected[0]));
		        } else {
		            resetOptionIndicator();
		        }
		    } finally {
		        columnSelectionModel.setDisabled(false);
		    }
		});

        // Three columns (label, editor, filler) and five rows; the separator and preview span
        // columns 0 to 2 in rows 3 and 4.
        double[][] sizes = {
            { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL },
            { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL }
        };
        getWizardPane().setLayout(new TableLayout(sizes));
        getWizardPane().add(optionNRadioButton, "0,0");
        getWizardPane().add(optionERadioButton, "0,1");
        getWizardPane().add(functionPanel, "1,1");
        getWizardPane().add(optionDRadioButton, "0,2");
        getWizardPane().add(dictionaryPanel, "1,2");
        getWizardPane().add(createDefaultSeparator(), "0,3,2,3");
        getWizardPane().add(previewScrollPane, "0,4,2,4");
    }

    @Override
    public void update() {
        try {
            columnSelectionModel.setDisabled(true);
            updatePreviewTableModel();
        } finally {
            columnSelectionModel.setDisabled(false);
        }
        storeOptions();
        toggleDirectSwitchToReadWizardPanel();
    }

    @Override
    public void back() {
        // Hands the untransformed model back to the wizard, so the previous step never sees the
        // transformer and the next updatePreviewTableModel wraps the current model again.
        TableModel wrappedTableModel = transformerTableModel.getTableModel();
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        wizardComponents.setPreviewTableModel(wrappedTableModel);
        super.back();
    }

    public void next() {
        // Column info is shown in names only while this step is visible, so it is turned off
        // before the field assignment step reads the model.
        transformerTableModel.setInfoColumnNames(false);
        switchPanel(getWizardPanel(FieldAssignmentWizardPanel.class));
    }

    @Override
    @SuppressWarnings("unchecked")
    void updatePreviewTableModel() {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        TableModel previewTableModel = wizardComponents.getPreviewTableModel();
        transformerTableModel.setInfoColumnNames(true);
        if (previewTableModel != transformerTableModel) {
            transformerTableModel.setTableModel(previewTableModel);
            previewTable.setModel(new HospitalTableModelDecorator<TableModel>(transformerTableModel) {

            	private static final long serialVersionUID = 1L;

            	@Override
                public Object processPatient(final int rowIndex, final int columnIndex, final Exception exception) {
                    return "<html><font color='#FF0000'>" + ExceptionUtils.getRootCause(exception).toString() + "</font></html>";
                }
            });
            // Gekapselten Modell zum Wizard hinzufügen, der die Änderungen an den Spalten abfängt (und repräsentiert)
            wizardComponents.setPreviewTableModel(transformerTableModel);
        }
        // Runs on every call, even without rewrapping, so property changes made by the store
        // methods reach the transformer.
        loadOptions();
    }

    private void loadOptions() {
        Properties properties = getImportWizardComponents().getProperties();
        // Applies the N/E/D settings in the properties to the transformer model; the wizard is
        // passed as a dictionary loader in readDictionary's signature.
        ImportWizardTableModelDecorators.valueTransformTableModel(transformerTableModel, properties, getImportWizardComponents().getWizard());

        // Each key family is passed with the current column count and its naming function; the
        // same cleanup runs for the plain, .E and .D keys.
        Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(), TransformWizardPanel::transformPropertyNameOf);
        Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(), TransformWizardPanel::transformExpressionPropertyNameOf);
        Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(), TransformWizardPanel::transformDictionaryPropertyNameOf);
    }

    /**
     * Name der Profil-Eigenschaft, in der die für eine Spalte gültige Transformation
     * (als Großbuchstabe (N/E/D) notiert) gespeichert wird.
     *
     *    0 <= columnIndex
     *
     * @param columnIndex Index der Spalte im Datenmodell.
     * @return Name der Eigenschaft zum Speichern der Transformation.
     */
    private static String transformPropertyNameOf(final int columnIndex) {
        // Column 3 gives "transform3"; the expression and dictionary keys add a suffix to this
        // name.
        return "transform" + columnIndex;
    }

    /**
     * Name der Profil-Eigenschaft, in der der für eine Spalte gültige Ausdruck
     * gespeichert wird.
     *
     *    0 <= columnIndex
     *
     * @param columnIndex Index der Spalte im Datenmodell.
     * @return Name der Eigenschaft zum Speichern des Ausdrucks.
     */
    private static String transformExpressionPropertyNameOf(final int columnIndex) {
        // Column 3 gives "transform3.E".
        return transformPropertyNameOf(columnIndex) + ".E";
    }

    /**
     * Name der Profil-Eigenschaft, in der die ID des für eine Spalte gültigen
     * Wörterbuchs gespeichert wird.
     *
     *    0 <= columnIndex
     *
     * @param columnIndex Index der Spalte im Datenmodell.
     * @return Name der Eigenschaft zum Speichern der Wörterbuch-ID.
     */
    private static String transformDictionaryPropertyNameOf(final int columnIndex) {
        // Column 3 gives "transform3.D".
        return transformPropertyNameOf(columnIndex) + ".D";
    }

    /**
     * Speichert die an den Spalten eingestellten Optionen in die (Import) Profileigenschaften.
     */
    private void storeOptions() {
        Properties properties = getImportWizardComponents().getProperties();
        int columnCount = transformerTableModel.getColumnCount();
        // Existing entries are kept and only missing ones become N; with three columns and only
        // transform1=E stored, transform0 and transform2 are set to N.
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            String key = transformPropertyNameOf(columnIndex);
            if (properties.getProperty(key) == null) {
				properties.setProperty(key, "N");
			}
        }
    }

    /**
     * Speichert die markierte Spalte mit den entsprechenden Transformoptionen ab.
     */
    void storeNoopColumnTransformation() {
        int[] selected = previewTable.getSelectedColumns();
        // Loops over view indices and converts each one, because the properties are keyed by model
        // column.
        for (int element : selected) {
            int columnIndex = previewTable.convertColumnIndexToModel(element);
            storeNoopColumnTransformation(columnIndex);
        }
    }

    /**
     * Speichert die Spalte mit den entsprechenden Transformoptionen ab.
     *
     *    0 <= columnIndex
     *
     * @param columnIndex Index der Spalte im Datenmodell.
     */
    void storeNoopColumnTransformation(final int columnIndex) {
        Properties props = getImportWizardComponents().getProperties();
        // Only the kind is overwritten; a stored .E or .D value stays and is read again if the
        // column is switched back.
        props.setProperty(transformPropertyNameOf(columnIndex), "N");
    }

    /**
     * Speichert die markierten Spalte mit den entsprechenden Transformoptionen ab.
     */
    void storeExpressionColumnTransformation() {
        int[] selected = previewTable.getSelectedColumns();
        for (int element : selected) {
            int columnIndex = previewTable.convertColumnIndexToModel(element);
            storeExpressionColumnTransformation(columnIndex);
        }
    }

    /**
     * Speichert die Spalte mit den entsprechenden Transformoptionen ab.
     *
     *    0 <= columnIndex
     *
     * @param columnIndex Index der Spalte im Datenmodell.
     */
    void storeExpressionColumnTransformation(final int columnIndex) {
        Properties props = getImportWizardComponents().getProperties();
        Object expression = expressionElementsComboBox.getSelectedItem();
        // A null selection stores nothing, so the column keeps its previous kind and expression.
        if (expression != null) {
            props.setProperty(transformPropertyNameOf(columnIndex), "E");
            props.setProperty(transformExpressionPropertyNameOf(columnIndex), expression.toString());
        }
    }

    /**
     * Speichert die markierten Spalten mit den entsprechenden Transformoptionen ab.
     */
    void storeDictionaryColumnTransformation() {
        int[] selected = previewTable.getSelectedColumns();
        for (int element : selected) {
            int columnIndex = previewTable.convertColumnIndexToModel(element);
            storeDictionaryColumnTransformation(columnIndex);
        }
    }

    /**
     * Speichert die Spalte mit den entsprechenden Transformoptionen ab.
     *
     *    0 <= columnIndex
     *
     * @param columnIndex Index der Spalte im Datenmodell.
     */
    void storeDictionaryColumnTransformation(final int columnIndex) {
        Properties props = getImportWizardComponents().getProperties();
        props.setProperty(transformPropertyNameOf(columnIndex), "D");
        // The default dictionary is written as an empty ID, which readDictionary turns back into
        // the default dictionary.
        String dictionaryID = dictionary == DEFAULT_DICTIONARY ? "" : dictionary.getID();
        props.setProperty(transformDictionaryPropertyNameOf(columnIndex), dictionaryID);
    }

    /**
     * Setzt die Komponenten entsprechend der in der Spalte definierten Transformationen.
     *
     * @param columnIndex Index der Spalte im Datenmodell.
     */
    @SuppressWarnings("unchecked")
    void restoreColumnOptions(final int columnIndex) {
        Properties props = getImportWizardComponents().getProperties();
        String transformation = props.getProperty(transformPropertyNameOf(columnIndex));
        // A missing or unknown kind falls through to N. Selecting a button fires its item listener
        // only when its state changes, and that listener stores the option for the selected
        // columns again and calls update().
        if ("E".equals(transformation)) {
            String expression = readExpression(props, columnIndex);
            // Adds the stored expression to the combo box, so a custom expression read from the
            // profile is available next to the predefined ones.
            expressionElementsComboBox.addItem(expression);
            optionERadioButton.setSelected(true);
        } else if ("D".equals(transformation)) {
            // Replaces the panel's current dictionary, so a later switch of another column to D
            // uses this one unless the user picks another.
            dictionary = readDictionary(props, columnIndex, getImportWizardComponents().getWizard());
            String title = maskDictionaryTitle(dictionary.getTitle());
            dictionaryTitle.setText(title);
            optionDRadioButton.setSelected(true);
        } else {
            optionNRadioButton.setSelected(true);
        }
    }

    /**
     * Hebt die Auswahl der Transformationsoption auf.
     */
    void resetOptionIndicator() {
        // Selecting the hidden group member deselects all three visible buttons; their listeners
        // ignore the deselection.
        clearRadioButton.setSelected(true);
    }

    /**
     * Liefert den auf eine Spalte gültigen Ausdruck (als String)
     * oder einen Standardwert.
     *
     *     0 <= columnIndex
     *
     * @param props Profil-Eigenschaften.
     * @param columnIndex Index der Spalte im Datenmodell.
     * @return Ausdruck als String.
     */
    static String readExpression(final Properties props, final int columnIndex) {
        String expression = props.getProperty(transformExpressionPropertyNameOf(columnIndex));
        // Null, empty and whitespace-only values all give "x".
        return expression == null || expression.isBlank() ? DEFAULT_EXPRESSION : expression;
    }

    /**
     * Liefert das für eine Spalte gültige Wörterbuch oder einen Standardwert.
     *
     *     0 <= columnIndex
     *
     * @param <K> Klasse des Schlüssels.
     * @param <V> Klasse des Wertes.
     * @param props Profil-Eigenschaften.
     * @param columnIndex Index der Spalte im Datenmodell.
     * @param dictionaryLoader Ladevorgang für ein {@link Dictionary}.
     * @return Wörterbuch der Spalte.
     */
    static <K, V> Dictionary<K, V> readDictionary(final Properties props, final int columnIndex, final DictionaryLoader<K, V> dictionaryLoader) {
        String dictionaryID = props.getProperty(transformDictionaryPropertyNameOf(columnIndex));
		// The loader is not called for a null or empty ID, and a null result from it also yields
		// the default dictionary, so the method never returns null.
		return Objects.requireNonNullElse(Strings.isNullOrEmpty(dictionaryID) ? null : dictionaryLoader.doLoadDictionary(dictionaryID), DEFAULT_DICTIONARY);
    }

    /**
     * Ersetzt einen nicht vorhandenen Titel des Wörterbuchs durch Platzhaltertext.
     *
     * @param title Titel des Wörterbuchs.
     * @return Maskierter Name des Wörterbuchs.
     */
    static String maskDictionaryTitle(final String title) {
        // Only null is replaced; an empty title is shown as it is.
        return title == null ? "(Ohne Titel)" : title;
    }
}
