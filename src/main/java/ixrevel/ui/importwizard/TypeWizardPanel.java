package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.functors.DateTransformer;
import ixrevel.functors.NumberTransformer;
import ixrevel.ui.swing.DisableableListSelectionModel;
import ixrevel.ui.swing.JAutoMemoryComboBox;
import ixrevel.ui.swing.table.TableModelDecorator;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;
import org.jdesktop.swingx.JXTableHeader;

/**
 * Panels to specify an desired column data type for each table column.
 *
 * <p>
 * The panel decorates the table model with a type-specific type-transforming table model decorator
 * to show the user the current data type per column and to adjust cell values of the preview
 * upon changed options.
 * </p>
 *
 */
final class TypeWizardPanel extends AbstractPreviewWizardPanel {

	/** Serial version ID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Entry pair for combo boxes.
	 *
	 */
	static class ComboEntry {

		/** The internal value. */
		String value;

		/** The displayed text. */
		String name;

		/**
		 * Create an entry with the given {@code name} and {@code value}.
		 *
		 * @param name
		 *            The text to display.
		 * @param value
		 *            The internal value.
		 */
		ComboEntry(String name, String value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * Returns the name under which the entry appears in the combo box
		 */
		@Override
		public String toString() {
			return name;
		}

	}

	/** List of ComboEntries for selecting the grouping-character */
	private static final ComboEntry[] GROUPING_SEPARATORS =
			new ComboEntry[] { new ComboEntry("(Keins)", ""), new ComboEntry(".", "."), new ComboEntry(",", ","),
					new ComboEntry("Leerzeichen", " "), new ComboEntry("'", "'") };

	/** 0: (None) */
	private static final String DEFAULT_GROUPING_SEPARATOR = GROUPING_SEPARATORS[0].value;

	/** List of ComboEntries for selecting the decimal-character */
	private static final ComboEntry[] DECIMAL_SEPARATORS =
			new ComboEntry[] { new ComboEntry(",", ","), new ComboEntry(".", "."), new ComboEntry("(Keins)", "") };

	/** 0: "," */
	static final String DEFAULT_DECIMAL_SEPARATOR = DECIMAL_SEPARATORS[0].value;

	/** DateFormat-Option: datePattern as default */
	private static final String DEFAULT_DATE_PATTERN = "yyyy.MM.dd HH:mm:ss";

	/** List of DateFormats provided by the combo box */
	private static final String[] DATE_PATTERNS = new String[] { DEFAULT_DATE_PATTERN, "dd.MM.yyyy, HH:mm:ss",
			"dd.MM.yyyy", "dd.MM.yy", "dd.MM.yyyy HH:mm", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm:ss.SSS",
			"dd.MM.yyyy HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ" };

	/** Default string to object {@link Transformer} that does not transform anything. */
	static final Transformer<Object, Object> PASS_THROUGH_TRANSFORMER = new Transformer<>() {

		/**
		 * Transforms the input by returning same.
		 */
		@Override
		public Object transform(Object input) {
			return input;
		}

		/**
		 * Returns the representation text;
		 */
		@SuppressWarnings("javadoc")
		public String toString() {
			return "Standard";
		}
	};

	/** The transformer table model decorator. */
	private final InfoTransformerTableModelDecorator<TableModel> transformerTableModel;

	/** Selection model to switch the option panel contents. */
	DisableableListSelectionModel columnSelectionModel;

	/**
	 * Radio button for the standard type that leaves the column values unchanged.
	 */
	JRadioButton optionSRadioButton;

	/** Radio button to enable numeric-option controls. */
	JRadioButton optionNRadioButton;

	/** Radio button to enable date-option controls. */
	JRadioButton optionDRadioButton;

	/**
	 * Radio button that does not display a selection an is not reachable by GUI. It is used to
	 * deselect the active option-radio-button when multiple columns are selected.
	 */
	private final JRadioButton clearRadioButton;

	/** Combo box with grouping separator characters */
	private final JComboBox<ComboEntry> groupingSeparatorComboBox;

	/** Combo box with decimal separator characters */
	private final JComboBox<ComboEntry> decimalSeparatorComboBox;

	/** Format combo box to enter the date pattern and select predefined patterns. */
	private final JAutoMemoryComboBox<Object> dateFormatComboBox;

	/**
	 * Configures the user interface of this panel.
	 *
	 * @param wizardComponents
	 *            Wizard components to process.
	 */
	public TypeWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		// Sorting is turned off because column clicks select columns instead.
		previewTable.setSortable(false);
		setBannerTitle("Datenformat der Spalten");
		setBannerText("Markieren Sie eine Spalte um deren Format festzulegen.");

		// prepare decorators
		columnSelectionModel = new DisableableListSelectionModel();
		previewTable.getColumnModel().setSelectionModel(columnSelectionModel);
		previewTable.setTableHeader(new JXTableHeader(previewTable.getColumnModel()) {

			/** Serial version ID. */
			private static final long serialVersionUID = 1L;

			/**
			 * Yields tool tips with the column names of the decorated table model.
			 */
			@Override
			public String getToolTipText(MouseEvent event) {
				if (event == null) {
					return null;
				} else {
					int tableColumnIndex = columnAtPoint(event.getPoint());
					// -1 means no column is under the pointer, so there is no tooltip.
					if (tableColumnIndex == -1) {
						return null;
					} else {
						JTable ttable = getTable();
						int columnIndex = ttable.convertColumnIndexToModel(tableColumnIndex);
						String toolTipText = null;
						TableModel tableModel = ttable.getModel();
						// The tooltip shows the wrapped model's column name, because the decorator
						// may show info column names instead; it falls back to the header's own
						// tooltip if there is none.
						if (tableModel instanceof TableModelDecorator<?> modelDecorator) {
							toolTipText = modelDecorator.getTableModel().getColumnName(columnIndex);
						}
						if (toolTipText == null) {
							toolTipText = super.getToolTipText(event);
						}
						return toolTipText;
					}
				}
			}
		});
		// Reordering is turned off so that view and model column positions stay the same for the
		// stored per-column keys.
		previewTable.getTableHeader().setReorderingAllowed(false);
		previewTable.setDefaultRenderer(Number.class, new DefaultTableCellRenderer() {

			/** Serial version ID. */
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// Numbers are shown with the column transformer's NumberFormat, so preview cells
				// match the chosen separators.
				return super.getTableCellRendererComponent(table, formatValue(value, column), isSelected, hasFocus, row, column);
			}

			private Object formatValue(Object valueToFormat, int column) {
				// delegates formatting to number transformer
				// to have synchronized formatting
				return (valueToFormat instanceof Number)
						? ((NumberTransformer) transformerTableModel.getTransformer(column)).getNumberFormat().format(valueToFormat)
						: valueToFormat;
			}
		});

		previewTable.setDefaultRenderer(Date.class, new DefaultTableCellRenderer() {

			/** Serial version ID. */
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// Dates are shown with the column transformer's DateFormat, so preview cells match
				// the chosen pattern.
				return super.getTableCellRendererComponent(table, formatValue(value, column), isSelected, hasFocus, row, column);
			}

			private Object formatValue(Object valueToFormat, int column) {
				// delegates formatting to column pattern transformer
				// to have synchronized formatting
				return (valueToFormat instanceof Date)
						? ((DateTransformer) transformerTableModel.getTransformer(column)).getDateFormat().format(valueToFormat)
						: valueToFormat;
			}
		});

		transformerTableModel = new InfoTransformerTableModelDecorator<>();
		// standard is no transformer to the default String
		transformerTableModel.setNopTransformer(PASS_THROUGH_TRANSFORMER);

		// initialize the default option which does not change the type
		optionSRadioButton = new JRadioButton("Standard");
		optionNRadioButton = new JRadioButton("Numerisch:");
		optionDRadioButton = new JRadioButton("Datum:");
		// This hidden button belongs to the group, so selecting it clears the visible options
		// without the user being able to pick it.
		clearRadioButton = new JRadioButton();

		// make the dummy-option invisible, since user could not
		// select it
		clearRadioButton.setVisible(false);

		// create the radio-button group
		// ensure deselect of all others when selecting one
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(optionSRadioButton);
		buttonGroup.add(optionNRadioButton);
		buttonGroup.add(optionDRadioButton);
		buttonGroup.add(clearRadioButton);

		ItemListener standardFormatEventProcessor = event -> {

			// The listener also fires when the button is deselected, so the type is stored only
			// while this button is still selected.
			if (optionSRadioButton.isSelected()) {
				storeStandardColumnType();
				update();
			}
		};

		ItemListener numberFormatEventProcessor = event -> {

			// The grouping and decimal combo boxes share this listener, so changing a separator
			// rewrites the numeric options of the selected columns only while the numeric type is
			// chosen.
			if (optionNRadioButton.isSelected()) {
				storeNumericColumnType();
				update();
			}
		};

		ItemListener dateFormatEventProcessor = event -> {

			if (optionDRadioButton.isSelected()) {
				// Changing the date combo box fires both a DESELECTED and a SELECTED event; only
				// the SELECTED one stores the pattern, so each change is stored once.
				if (event.getStateChange() == ItemEvent.SELECTED) {
					storeDateColumnType();
					update();
				}
			}
		};

		// set column type option for a selected column upon changes
		optionSRadioButton.addItemListener(standardFormatEventProcessor);
		optionNRadioButton.addItemListener(numberFormatEventProcessor);
		optionDRadioButton.addItemListener(dateFormatEventProcessor);

		// create drop-down lists for grouping separator and decimal separator
		groupingSeparatorComboBox = new JComboBox<>(GROUPING_SEPARATORS);
		decimalSeparatorComboBox = new JComboBox<>(DECIMAL_SEPARATORS);
		groupingSeparatorComboBox.addItemListener(numberFormatEventProcessor);
		decimalSeparatorComboBox.addItemListener(numberFormatEventProcessor);

		JPanel decimalFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		decimalFormatPanel.add(new JLabel("1000er-Trennzeichen:"));
		decimalFormatPanel.add(groupingSeparatorComboBox);
		decimalFormatPanel.add(new JLabel("Dezimal-Trennzeichen:"));
		decimalFormatPanel.add(decimalSeparatorComboBox);

		// create drop-down list for date format
		// to show predefined values and to enter freetext
		// only valid patterns are remembered
		dateFormatComboBox = new JAutoMemoryComboBox<Object>(DATE_PATTERNS) {

			/** Serial version ID. */
			private static final long serialVersionUID = 1L;

			/**
			 * Overriden to add only date format lines that are valid
			 */
			@Override
			public void addItem(Object item) {
				// Edited text enters the remembered list only if it is a valid pattern; invalid
				// text is dropped without a dialog.
				if (testDatePattern(item, true)) {
					super.addItem(item);
				}
			}
		};
		// The memory size is set very high so that entered patterns are kept rather than being
		// pushed out by later ones.
		dateFormatComboBox.setMemsize(Short.MAX_VALUE);
		dateFormatComboBox.addItemListener(dateFormatEventProcessor);

		JPanel dateFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		dateFormatPanel.add(dateFormatComboBox);

		// configure preview table
		previewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Column selection lets clicking a header select a whole column, which chooses the column
		// whose type is edited.
		previewTable.setColumnSelectionAllowed(true);

		previewTable.getTableHeader().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				if (event.getSource() instanceof JTableHeader header) {
					int column = header.columnAtPoint(event.getPoint());

					// -1 means the click was outside every column.
					if (column != -1) {
						// to handle columns we change selections
						// the selection change triggers the options pane update

						if (event.isShiftDown()) {
							// Shift-click removes only the clicked column from the selection. A
							// plain click makes it the only selected column.
							previewTable.getColumnModel().getSelectionModel().removeSelectionInterval(column, column);
						} else {
							previewTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
						}
					}
				}
			}
		});

		columnSelectionModel.addListSelectionListener(event -> {
			try {
				int[] selected = previewTable.getSelectedColumns();

				// ensure no changes of the indicators trigger setting options
				columnSelectionModel.setDisabled(true);

				if (selected.length == 1) {
					// Exactly one selected column shows that column's stored options; zero or
					// several selected columns clear the indicator, so no radio button implies a
					// shared setting.
					restoreColumnOptions(previewTable.convertColumnIndexToModel(selected[0]));
				} else {
					resetOptionIndicator();
				}
			} finally {
				columnSelectionModel.setDisabled(false);
			}
		});

		// Structuring the contents of the panels
		double[][] sizes = { { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL },
				{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL } };

		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(optionSRadioButton, "0,0");
		getWizardPane().add(optionNRadioButton, "0,1");
		getWizardPane().add(decimalFormatPanel, "1,1");
		getWizardPane().add(optionDRadioButton, "0,2");
		getWizardPane().add(dateFormatPanel, "1,2,left,center");
		// The separator spans all three layout columns in row 3. The preview below it fills the
		// remaining height.
		getWizardPane().add(createDefaultSeparator(), "0,3,2,3");
		getWizardPane().add(previewScrollPane, "0,4,2,4");
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * Updates the configuration of the preview table model.
	 * </p>
	 * <p>
	 * Stores this panels options into the properties.
	 * </p>
	 */
	@Override
	public void update() {
		try {
			// disable to ensure no events are triggered
			columnSelectionModel.setDisabled(true);

			updatePreviewTableModel();
		} finally {
			columnSelectionModel.setDisabled(false);
		}

		// store global data
		storeOptions();

		// enable or disable the direct switch to the read panel
		toggleDirectSwitchToReadWizardPanel();
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * Restores the table model wrapped by the transforming decorator as preview table model.
	 * </p>
	 */
	@Override
	public void back() {
		// reconfigure the table, so it leaves no trace in the preview table
		TableModel wrappedTableModel = transformerTableModel.getTableModel();

		ImportWizardComponents wizardComponents = getImportWizardComponents();
		wizardComponents.setPreviewTableModel(wrappedTableModel);

		super.back();
	}

	/**
	 * Turns off the info column names of the transforming table model decorator and switches to
	 * the transform panel.
	 */
	public void next() {
		// The info column names are for this panel only and are switched off before the transform
		// panel uses the model.
		transformerTableModel.setInfoColumnNames(false);

		switchPanel(getWizardPanel(TransformWizardPanel.class));
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * Configures and updates the preview table for this wizard panel.
	 * </p>
	 */
	@Override
	void updatePreviewTableModel() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		TableModel previewTableModel = wizardComponents.getPreviewTableModel();

		// create type-specific table model decorator
		transformerTableModel.setInfoColumnNames(true);
		// The decorator is installed only once. Wrapping it again would nest it inside itself when
		// the panel is shown a second time.
		if (previewTableModel != transformerTableModel) {
			transformerTableModel.setTableModel(previewTableModel);

			previewTable.setModel(transformerTableModel);

			// store as new basic model
			wizardComponents.setPreviewTableModel(transformerTableModel);
		}

		// Transformers are rebuilt from the properties on every update, so the preview shows the
		// options that were just stored.
		loadOptions();
	}

	/**
	 * Configures the column transformers from the type options and clears obsolete type settings.
	 */
	private void loadOptions() {
		Properties properties = getImportWizardComponents().getProperties();

		// define transform transformers for each column reflecting the user options
		ImportWizardTableModelDecorators.typeTransformTableModel(transformerTableModel, properties);

		// Settings for column indexes beyond the current column count are removed, for the type
		// key and for each of its sub-keys.
		Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(),
				TypeWizardPanel::typePropertyNameOf);
		Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(),
				TypeWizardPanel::typeDatePropertyNameOf);
		Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(),
				TypeWizardPanel::typeNumericGroupingPropertyNameOf);
		Profiles.clearObsoletePropertySettings(properties, transformerTableModel.getColumnCount(),
				TypeWizardPanel::typeNumericDecimalPropertyNameOf);
	}

	/**
	 * Returns the property name for a column block holding the data type of the column.
	 *
	 * @param columnIndex
	 *            Absolute column position index.
	 * @return The column-specific property name.
	 */
	private static String typePropertyNameOf(int columnIndex) {
		return ("type" + columnIndex);
	}

	/**
	 * Returns the property name for a column block holding the date format of the column.
	 *
	 * @param columnIndex
	 *            Absolute column position index.
	 * @return The date format property name.
	 */
	private static String typeDatePropertyNameOf(int columnIndex) {
		// Sub-keys share the column's type key as prefix, for example "type3.D",
		// "type3.N.grouping" and "type3.N.decimal" for column 3.
		return typePropertyNameOf(columnIndex) + ".D";
	}

	/**
	 * Returns the property name for a column block holding the grouping character property name
	 * <em>under a numeric format schema</em>.
	 *
	 * @param columnIndex
	 *            Absolute column position index.
	 * @return The grouping character property name.
	 */
	private static String typeNumericGroupingPropertyNameOf(int columnIndex) {
		return typePropertyNameOf(columnIndex) + ".N.grouping";
	}

	/**
	 * Returns the property name for a column block holding the decimal character property name
	 * <em>under a numeric format schema</em>.
	 *
	 * @param columnIndex
	 *            Absolute column position index.
	 * @return The decimal character property name.
	 */
	private static String typeNumericDecimalPropertyNameOf(int columnIndex) {
		return typePropertyNameOf(columnIndex) + ".N.decimal";
	}

	/**
	 * Ensures that each column of the underlying table has a type setting.
	 */
	private void storeOptions() {
		Properties properties = getImportWizardComponents().getProperties();
		int columnCount = transformerTableModel.getColumnCount();

		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
			String key = typePropertyNameOf(columnIndex);

			// ensure that a key exists
			if (properties.getProperty(key) == null) {
				properties.setProperty(key, "S");
			}
		}
	}

	/**
	 * Sets the standard type option for the selected columns to the properties.
	 */
	void storeStandardColumnType() {
		int[] selected = previewTable.getSelectedColumns();

		for (int element : selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);

			storeStandardColumnType(columnIndex);
		}
	}

	/**
	 * Sets the standard type option for the specified column into the properties.
	 *
	 * @param columnIndex
	 *            The column index for the data format option.
	 */
	void storeStandardColumnType(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();

		props.setProperty(typePropertyNameOf(columnIndex), "S");

	}

	/**
	 * Sets the numeric type option for the selected columns to the properties.
	 */
	void storeNumericColumnType() {
		int[] selected = previewTable.getSelectedColumns();

		for (int element : selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);

			storeNumericColumnType(columnIndex);
		}
	}

	/**
	 * Sets the numeric type option for the specified column into the properties.
	 *
	 * @param columnIndex
	 *            The column index for the data format option.
	 */
	void storeNumericColumnType(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();

		props.setProperty(typePropertyNameOf(columnIndex), "N");

		// add data type option key
		ComboEntry groupingSeparator = (ComboEntry) groupingSeparatorComboBox.getSelectedItem();

		// The stored values are plain strings, including the empty value of "(Keins)", so the
		// matching entry can be found again when the column is restored.
		if (groupingSeparator.value != null) {
			String groupingSeparatorKey = typeNumericGroupingPropertyNameOf(columnIndex);

			props.setProperty(groupingSeparatorKey, groupingSeparator.value);
		}

		ComboEntry decimalSeparator = (ComboEntry) decimalSeparatorComboBox.getSelectedItem();

		if (decimalSeparator.value != null) {
			String decimalSeparatorKey = typeNumericDecimalPropertyNameOf(columnIndex);

			props.setProperty(decimalSeparatorKey, decimalSeparator.value);
		}
	}

	/**
	 * Sets the date type option into the properties for each selected column.
	 */
	void storeDateColumnType() {
		int[] selected = previewTable.getSelectedColumns();

		for (int element : selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);

			storeDateColumnType(columnIndex);
		}
	}

	/**
	 * Sets the date type option into the properties.
	 *
	 * @param columnIndex
	 *            The column index for the data format option.
	 */
	void storeDateColumnType(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		Object pattern = dateFormatComboBox.getSelectedItem();

		// An invalid pattern leaves the column's stored type and pattern unchanged and shows an
		// error dialog, because testing here is not silent.
		if (testDatePattern(pattern, false)) {
			props.setProperty(typePropertyNameOf(columnIndex), "D");
			props.setProperty(typeDatePropertyNameOf(columnIndex), pattern.toString());
		}
	}

	/**
	 * Tests whether the {@code Object} provides a valid SimpleDateFormat pattern.
	 *
	 * @param item
	 *            Either a valid {@code String} or a {@code DateFormat} object to test for validity.
	 * @param silently
	 *            The flag if an error dialog pops up (silently==false).
	 * @return {@code true} if the pattern is valid, else {@code false}.
	 */
	@SuppressWarnings({ "UseSpecificCatch", "RedundantCast" })
	boolean testDatePattern(Object item, boolean silently) {
		// A null item or a ready DateFormat counts as valid without parsing. Any other item is
		// tested through its toString().
		if (item == null || item instanceof DateFormat) {
			return true;
		} else {
			// apply the pattern on a newly created format to detect
			// an invalid pattern
			try {
				// The format object is thrown away; building it only shows whether its constructor
				// rejects the pattern with IllegalArgumentException.
				new SimpleDateFormat(item.toString());
				return true;
			} catch (IllegalArgumentException exc) {
				if (!silently) {
					JOptionPane.showMessageDialog(this, exc.getLocalizedMessage(), "Formatfehler",
							JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
		}
	}

	/**
	 * Fetches the option for a given column from the properties and changes the options
	 * indicators accordingly.
	 *
	 * @param columnIndex
	 *            The selected column.
	 */
	void restoreColumnOptions(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		String type = props.getProperty(typePropertyNameOf(columnIndex));

		if ("D".equals(type)) {
			// A missing or empty pattern falls back to the default pattern, so the combo box
			// always receives a pattern.
			String pattern = readDatePattern(props, columnIndex);

			dateFormatComboBox.setSelectedItem(pattern);

			// make optionPane to set it
			optionDRadioButton.setSelected(true);
		} else if ("N".equals(type)) {
			// retrieve stored value from props
			String groupingSeparator = readGroupingSeparator(props, columnIndex);
			// This value may be null, and no entry matches null, so decimalSeparatorComboEntryOf
			// then returns ",".
			String decimalSeparator = readDecimalSeparator(props, columnIndex);

			// set based on stored values
			groupingSeparatorComboBox.setSelectedItem(groupingSeparatorComboEntryOf(groupingSeparator));
			decimalSeparatorComboBox.setSelectedItem(decimalSeparatorComboEntryOf(decimalSeparator));

			// make optionPane to set it
			optionNRadioButton.setSelected(true);
		} else {
			optionSRadioButton.setSelected(true);
		}
	}

	/**
	 * Resets the option-indicator to a not-selected button, if multiple columns are selected.
	 */
	void resetOptionIndicator() {
		// set the dummy option to hide the other entries
		clearRadioButton.setSelected(true);
	}

	/**
	 * Returns the date format pattern for the specified column. The result is never {@code null},
	 * since a missing pattern falls back to the default pattern.
	 *
	 * @param props
	 *            The property set to read the pattern.
	 * @param columnIndex
	 *            The data format column to read.
	 * @return The {@code String} of the date format that was previously stored in props.
	 */
	static String readDatePattern(Properties props, int columnIndex) {
		String pattern = props.getProperty(typeDatePropertyNameOf(columnIndex));

		if (pattern == null || pattern.length() == 0) {
			pattern = DEFAULT_DATE_PATTERN;
		}

		return pattern;
	}

	/**
	 * Returns the grouping separator symbol for the specified column from the given properties. The
	 * result is never {@code null}.
	 *
	 * @param props
	 *            The property map.
	 * @param columnIndex
	 *            The data format column index.
	 * @return The grouping separator symbol.
	 */
	static String readGroupingSeparator(Properties props, int columnIndex) {
		String groupingSeparator = props.getProperty(typeNumericGroupingPropertyNameOf(columnIndex));

		if (groupingSeparator == null || groupingSeparator.length() == 0) {
			// An empty stored value is treated like a missing one; both give the default, the
			// empty "(Keins)" value.
			groupingSeparator = DEFAULT_GROUPING_SEPARATOR;
		}

		return groupingSeparator;
	}

	/**
	 * Returns the decimal separator symbol for the given column from properties. The result may be
	 * {@code null}
	 *
	 * @param props
	 *            The property map.
	 * @param columnIndex
	 *            The data format column index.
	 * @return The decimal separator symbol for the given column from properties.
	 */
	static String readDecimalSeparator(Properties props, int columnIndex) {
		return props.getProperty(typeNumericDecimalPropertyNameOf(columnIndex));
	}

	/**
	 * Translates the grouping separator character to the matching combo box entry that displays and
	 * returns it.
	 *
	 * @param groupingSeparator
	 *            The separator to display.
	 * @return The combo box entry matching the character.
	 */
	static ComboEntry groupingSeparatorComboEntryOf(String groupingSeparator) {
		for (ComboEntry entry : GROUPING_SEPARATORS) {
			// An unknown or null separator falls back to the first entry, "(Keins)".
			if (entry.value.equals(groupingSeparator)) {
				return entry;
			}
		}

		return GROUPING_SEPARATORS[0];
	}

	/**
	 * Translates the decimal separator character to the matching combo box entry that displays and
	 * returns it.
	 *
	 * @param decimalSeparator
	 *            The separator to display.
	 * @return The combo box entry matching the character.
	 */
	static ComboEntry decimalSeparatorComboEntryOf(String decimalSeparator) {
		for (ComboEntry entry : DECIMAL_SEPARATORS) {
			// An unknown or null separator falls back to the first entry, ",".
			if (entry.value.equals(decimalSeparator)) {
				return entry;
			}
		}

		return DECIMAL_SEPARATORS[0];
	}

}
