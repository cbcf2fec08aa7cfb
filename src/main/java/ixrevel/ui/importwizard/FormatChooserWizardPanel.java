/*
 * Lets the user choose how the import data is laid out (separated, fixed width or regex pattern),
 * the start line, the start character and the charset, and shows a preview of the decoded text.
 * Each choice is written into the shared wizard Properties under "format", "start.line",
 * "start.char" and "charenc". A radio button or charset change stores its property and calls
 * update(). When no input is cached, update() decodes a new input buffer, installs a factory that
 * wraps it in a LineInputDataFormat, and refills the preview model; it then pushes the properties
 * back into the controls. The renderer greys out text that lies before the chosen start line and
 * character. next() opens the page for the chosen format, and back() drops the cached input and
 * factory so they are rebuilt on the next visit.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.io.DataFormatContext;
import ixrevel.io.InputDataFormat;
import ixrevel.io.LineInputDataFormat;
import ixrevel.ui.swing.JAutoCompleteComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

/**
 * Import-Assistentenseite zur Auswahl von
 * <ul>
 *   <li>Format - Als getrennt, Feste Breite oder Muster.
 *   <li>Format - Der Zeichensatzkodierung.
 *   <li>Format - Dem Startpunkt des Imports (spaltenweise Optionen).
 * </ul>
 */
final class FormatChooserWizardPanel extends AbstractImportWizardPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Upper bounds of the two spinners; both spinners count from 1.
     */
    private static final int MAX_LINE_STEPS = 9999;
    private static final int MAX_CHAR_STEPS = 9999;

    /*
     * Tabellenmodell, in dem die Vorschau für die ersten 1000 Zeilen gespeichert ist.
     */
    InputDataFormatPreviewTableModel previewModel;

    /**
     * Initially selected from the "format" property. All four buttons share one ButtonGroup, so at
     * most one of them is selected at a time.
     */
    JRadioButton optionSRadioButton;
    JRadioButton optionFRadioButton;
    JRadioButton optionRRadioButton;
    /**
     * Never shown. loadOptions selects it for any format other than S, F or R, which deselects all
     * three visible options.
     */
    private final JRadioButton clearRadioButton;
    JSpinner lineSpinner;
    JSpinner charSpinner;
    final JAutoCompleteComboBox<Charset> charsetEncodingComboBox;
    /**
     * Kept as a field so loadOptions can set the selection on the model directly; the model fires
     * only when the new item differs from the current one.
     */
    private final CharsetEncodingComboBoxModel charsetEncodingComboBoxModel;

    //---------------------------------------------------------------------------
    public FormatChooserWizardPanel(ImportWizardComponents wizardComponents) {
        super(wizardComponents);

        setBannerTitle("Format");
        setBannerText("Wählen Sie das Format, das Ihre Daten am besten beschreibt.");

        final Properties properties = wizardComponents.getProperties();
        // "N" is the fallback when no format is stored; it matches none of the buttons, so the
        // page starts with no option selected.
        final String format = properties.getProperty("format", "N");

        optionSRadioButton = new JRadioButton();
        optionSRadioButton.setSelected("S".equals(format));
        optionFRadioButton = new JRadioButton();
        optionFRadioButton.setSelected("F".equals(format));
        optionRRadioButton = new JRadioButton();
        optionRRadioButton.setSelected("R".equals(format));
        clearRadioButton = new JRadioButton();
        clearRadioButton.setVisible(false);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(optionSRadioButton);
        buttonGroup.add(optionFRadioButton);
        buttonGroup.add(optionRRadioButton);
        buttonGroup.add(clearRadioButton);

        JLabel optionSLabelShort = new JLabel("Getrennt");
        JLabel optionSLabelLong = new JLabel("- Zeichen wie z.B. Kommas oder Tabstopps trennen Felder.");

        JLabel optionFLabelShort = new JLabel("Feste Breite");
        JLabel optionFLabelLong = new JLabel("- Felder sind als Spalten fester Breite angeordnet.");

        JLabel optionRLabelShort = new JLabel("Muster");
        JLabel optionRLabelLong = new JLabel("- Felder sind Gruppen eines regulären Ausdrucks.");

        // Clicking either label calls doClick on its button, which fires the same item listener as
        // a click on the button itself.
        MouseListener optionSMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                optionSRadioButton.doClick();
            }
        };
        optionSLabelShort.addMouseListener(optionSMouseListener);
        optionSLabelLong.addMouseListener(optionSMouseListener);
        MouseListener optionFMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                optionFRadioButton.doClick();
            }
        };
        optionFLabelShort.addMouseListener(optionFMouseListener);
        optionFLabelLong.addMouseListener(optionFMouseListener);
        MouseListener optionRMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                optionRRadioButton.doClick();
            }
        };
        optionRLabelShort.addMouseListener(optionRMouseListener);
        optionRLabelLong.addMouseListener(optionRMouseListener);

        // Only SELECTED is handled. The DESELECTED event of the previously chosen button is
        // ignored, so each switch stores one value and runs update() once.
        optionSRadioButton.addItemListener(event -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                Properties wizardProperties = getImportWizardComponents().getProperties();
                wizardProperties.setProperty("format", "S");
                update();
            }
        });
        optionFRadioButton.addItemListener(event -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                Properties wizardProperties = getImportWizardComponents().getProperties();
                wizardProperties.setProperty("format", "F");
                update();
            }
        });
        optionRRadioButton.addItemListener(event -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                Properties wizardProperties = getImportWizardComponents().getProperties();
                wizardProperties.setProperty("format", "R");
                update();
            }
        });

        // Twelve columns: label, 2px gap, 50px spinner, 4px gap, label, gap, 50px spinner, gap,
        // label, gap, combo box, and a filler. Only the even indices 0 to 10 receive components.
        double[][] configPaneSizes = {{TableLayout.PREFERRED, 2.0, 50.0, 4.0, TableLayout.PREFERRED, 2.0, 50.0, 4.0,
                TableLayout.PREFERRED, 2.0, TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED}};
        JPanel configPane = new JPanel(new TableLayout(configPaneSizes));
        JLabel label = new JLabel("Import beginnen in Zeile:");
        configPane.add(label, "0,0");
        lineSpinner = new JSpinner(new SpinnerNumberModel(1, 1, MAX_LINE_STEPS, 1));
        configPane.add(lineSpinner, "2,0");
        configPane.add(new JLabel("ab Zeichen:"), "4,0");
        charSpinner = new JSpinner(new SpinnerNumberModel(1, 1, MAX_CHAR_STEPS, 1));
        configPane.add(charSpinner, "6,0");
        configPane.add(new JLabel("mit Zeichensatz:"), "8,0");
        charsetEncodingComboBoxModel = new CharsetEncodingComboBoxModel();
        charsetEncodingComboBox = new JAutoCompleteComboBox<>(charsetEncodingComboBoxModel);
        charsetEncodingComboBox.setEditable(true);
        charsetEncodingComboBox.setDefaultItem(CharsetEncodingComboBoxModel.getDefaultItem());
        // The combo box is editable, so the selected item may be text the user typed rather than a
        // Charset. Only Charset items are stored. Setting the input to null makes update() decode
        // the data again with the new encoding; without that, the preview would keep the old text.
        charsetEncodingComboBox.addItemListener(event -> {
            if (event.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }
            Object item = charsetEncodingComboBox.getSelectedItem();
            if (item instanceof Charset) {
                ImportWizardComponents components = getImportWizardComponents();
                Properties wizardProperties = getImportWizardComponents().getProperties();
                wizardProperties.setProperty("charenc", item.toString());
                components.setInput(null);
                update();
            }
        });
        configPane.add(charsetEncodingComboBox, "10,0");

        // The anonymous subclass turns on line numbering and reports the lineno field plus one as
        // the column count. The table below accesses column indices 0 and 1, so this count must be
        // at least two.
        previewModel = new InputDataFormatPreviewTableModel(1000) {
            private static final long serialVersionUID = 1L;
            {
                setLineno(true);
            }
            @Override
            public int getColumnCount() {
                return lineno + 1;
            }
        };
        //---------------------------------------------------------------------------
        JTable previewTable = new JTable(previewModel);
        previewTable.getTableHeader().setReorderingAllowed(false);
        // The columns were already created from the model by the JTable constructor. Switching
        // auto-creation off afterwards keeps the widths and renderers set below if the model ever
        // changes its structure.
        previewTable.setAutoCreateColumnsFromModel(false);
        Font tableFont = previewTable.getFont();
        // A monospaced font keeps character positions aligned from row to row, which the
        // start-character highlight relies on.
        tableFont = new Font("Monospaced", Font.PLAIN, tableFont.getSize());
        previewTable.setFont(tableFont);
        previewTable.setBackground(Color.WHITE);
        previewTable.setShowGrid(false);
        previewTable.setRowSelectionAllowed(false);
        // With auto-resize off, the 4000px preferred width of the text column lets long lines
        // scroll horizontally instead of being squeezed into the view.
        previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Column 0 holds the line numbers, is capped at 20px and is painted in the panel's
        // background colour so it stands apart from the white text column.
        TableColumn lineNoColumn = previewTable.getColumnModel().getColumn(0);
        lineNoColumn.setMaxWidth(20);
        DefaultTableCellRenderer lineNoCellRenderer = new DefaultTableCellRenderer();
        lineNoCellRenderer.setBackground(getBackground());
        lineNoColumn.setCellRenderer(lineNoCellRenderer);

        TableColumn lineColumn = previewTable.getColumnModel().getColumn(1);
        lineColumn.setPreferredWidth(4000);
        lineColumn.setCellRenderer(new LineTableCellRenderer());
        //---------------------------------------------------------------------------
        JScrollPane previewScrollPane = new JScrollPane(previewTable);
        previewScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        previewScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        lineSpinner.addChangeListener(new SpinnerChangeListener(previewTable));
        // Stores the start character and refreshes the direct-switch state. Firing a data change
        // repaints all rows, so the renderer recomputes the grey highlight.
        charSpinner.addChangeListener(event -> {
            Number charno = (Number) charSpinner.getValue();
            Properties wizardProperties = getImportWizardComponents().getProperties();
            wizardProperties.setProperty("start.char", charno.toString());
            toggleDirectSwitchToReadWizardPanel();
            previewModel.fireTableDataChanged();
        });

        // Three columns: radio button, 70px short label, long label filling the rest. Rows 0 to 2
        // hold the options, row 3 the separator, row 4 the configuration bar and row 5 the
        // preview, which takes the remaining height.
        double[][] sizes = {{TableLayout.PREFERRED, 70.0, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                        TableLayout.PREFERRED, TableLayout.FILL}};
        JPanel wizardPane = getWizardPane();
        wizardPane.setLayout(new TableLayout(sizes));

        wizardPane.add(optionSRadioButton, "0,0");
        wizardPane.add(optionSLabelShort, "1,0");
        wizardPane.add(optionSLabelLong, "2,0");
        wizardPane.add(optionFRadioButton, "0,1");
        wizardPane.add(optionFLabelShort, "1,1");
        wizardPane.add(optionFLabelLong, "2,1");
        wizardPane.add(optionRRadioButton, "0,2");
        wizardPane.add(optionRLabelShort, "1,2");
        wizardPane.add(optionRLabelLong, "2,2");
        wizardPane.add(createDefaultSeparator(), "0,3,2,3");
        wizardPane.add(configPane, "0,4,2,4");
        Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(BORDER_TOP, BORDER_LEFT, 0, 0),
                BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        previewScrollPane.setBorder(border);
        wizardPane.add(previewScrollPane, "0,5,2,5");
    }

    /* (non-Javadoc)
     * @see ixrevel.ui.importwizard.AbstractImportWizardPanel#update()
     */
    @Override
    public void update() {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        // The preview is rebuilt only when no input is cached: on the first visit, after back(),
        // or after a charset change set the input to null.
        CharSequence previewSequence = wizardComponents.getInput();
        if (previewSequence == null) {
            try {
                tryToUpdatePreview();
            } catch (IOException exc) {
                logger.debug("Behandelter Fehler beim Einlesen.", exc);
                JOptionPane.showMessageDialog(this,
                        "Es ist ein Problem beim Einlesen aufgetreten.\n"
                        + "Bitte wählen Sie einen passenden Zeichensatz aus.", "Zeichensatzauswahl",
                        JOptionPane.WARNING_MESSAGE);
            }
        }
        // loadOptions may select a radio button and so call update() again through its item
        // listener. The input is cached by then, so that nested call only reloads the options.
        loadOptions();
        toggleDirectSwitchToReadWizardPanel();
    }

    /**
     * Versucht die Vorschau zu aktualisieren.
     *
     * @throws IOException
     */
    private void tryToUpdatePreview() throws IOException {
        // The order matters: the factory's formats read the input set in the first step, and the
        // preview model is filled from that factory.
        updateInputCharSequence();
        updateInputDataFormatFactory();
        updatePreviewTableModel();
    }

    /**
     * Ziehe Werte aus den Properties und fülle damit die Controls.
     */
    private void loadOptions() {
        Properties properties = getImportWizardComponents().getProperties();
        // Reads the same "N" fallback as the constructor, so a missing format selects the hidden
        // button.
        String format = properties.getProperty("format", "N");
        switch (format) {
        case "S":
            optionSRadioButton.setSelected(true);
            break;
        case "F":
            optionFRadioButton.setSelected(true);
            break;
        case "R":
            optionRRadioButton.setSelected(true);
            break;
        default:
            clearRadioButton.setSelected(true);
            break;
        }
        // Next stays disabled while the format is "N", the value used when none is stored.
        setNextButtonEnabled(!"N".equals(format));
        // Defaults come from Profile.Parameter. Integer.valueOf throws NumberFormatException if a
        // stored value is not a whole number. Setting a spinner value fires its change listener,
        // which writes the value back to the properties.
        String startLine = ensureProperty(properties, "start.line", Profile.Parameter.START_LINE_DEFAULT.toString());
        lineSpinner.setValue(Integer.valueOf(startLine));
        String startChar = ensureProperty(properties, "start.char", Profile.Parameter.START_CHAR_DEFAULT.toString());
        charSpinner.setValue(Integer.valueOf(startChar));
        String charEnc = ensureProperty(properties, "charenc", Profile.Parameter.CHARENC_DEFAULT);
        // Charset.forName throws for an unknown or illegal charset name.
        Object newItem = CharsetEncodingComboBoxModel.getItemForName(charEnc);
        charsetEncodingComboBoxModel.setSelectedItem(newItem);
    }

    /**
     * Read text preview from character buffer.
     *
     * @throws IOException
     *             Reader throws exception.
     */
    private void updateInputCharSequence() throws IOException {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        // This is the only place the input is decoded. After back() or a charset change has
        // cleared it, the next update() rebuilds it here.
        wizardComponents.setInput(InputDataFormatFactories.newInputCharacterBuffer(wizardComponents));
    }

    /**
     * Das Datenmodell für den Tabellenauszug aktualisieren.
     */
    void updatePreviewTableModel() {
        // try-with-resources closes the format once the model is filled. Any exception, including
        // one from a missing factory, is only logged as a warning, so update() still goes on to
        // loadOptions.
        try (InputDataFormat format = getImportWizardComponents().getInputDataFormatFactory().makeInputDataFormat()) {
            previewModel.updateData(format);
        } catch (Exception previewUpdateFailed) {
            logger.warn("Preview update failed!", previewUpdateFailed);
        }
    }

    /**
     * Aktualisiere die InputFormat für den Preview Table.
     */
    void updateInputDataFormatFactory() {
        // CHECKSTYLE:OFF
        getImportWizardComponents().setInputDataFormatFactory(() -> {
            // The context answers only the key "SIZE", with the current input length; every other
            // key yields null. Both lambdas read getInput() at call time, so each format the
            // factory makes sees the latest input.
            DataFormatContext context = key -> {
                return "SIZE".equals(key) ? Integer.valueOf(getImportWizardComponents().getInput().length()) : null;
            };
            CharSequence input = getImportWizardComponents().getInput();
            return new LineInputDataFormat(context, input);
        });
        // CHECKSTYLE:ON
    }

    /* (non-Javadoc)
     * @see ixrevel.ui.importwizard.AbstractImportWizardPanel#back()
     */
    @Override
    public void back() {
        // Clearing both the factory and the input makes update() decode and rebuild the preview
        // when the user returns to this page.
        getImportWizardComponents().setInputDataFormatFactory(null);
        getImportWizardComponents().setInput(null);
        super.back();
    }

    /**
     * Wechselt zur Seite des gewählten Formats.
     */
    public void next() {
        // If the hidden button is selected, none of the branches matches and the wizard stays on
        // this page.
        if (optionSRadioButton.isSelected()) {
            switchPanel(getWizardPanel(CSVFormatWizardPanel.class));
        } else if (optionFRadioButton.isSelected()) {
            switchPanel(getWizardPanel(FixedWidthFormatWizardPanel.class));
        } else if (optionRRadioButton.isSelected()) {
            switchPanel(getWizardPanel(RegexFormatWizardPanel.class));
        }
    }

    /**
     * Action, wenn die Zeile gewählt wurde.
     */
    final class SpinnerChangeListener implements ChangeListener {
        /**
         * The preview table whose viewport is scrolled to the chosen start line.
         */
        private final JTable table;

        SpinnerChangeListener(final JTable table) {
            this.table = table;
        }

        @Override
        public void stateChanged(ChangeEvent event) {
            Number lineno = (Number) lineSpinner.getValue();
            ImportWizardComponents wizardComponents = getImportWizardComponents();
            Properties properties = wizardComponents.getProperties();
            properties.setProperty("start.line", lineno.toString());
            toggleDirectSwitchToReadWizardPanel();

            // The spinner counts from 1 and table rows from 0; for example, spinner value 5 gives
            // row 4.
            int row = -1 + lineno.intValue();
            /*
             * Rahmen des String in der gewählten Zeile hin verschieben.
             */
            if ((row < table.getRowCount()) && (table.getParent() instanceof JViewport)) {
                JViewport viewport = (JViewport) table.getParent();
                Rectangle rect = table.getCellRect(row, 0, true);
                Rectangle viewrect = viewport.getViewRect();
                // JViewport.scrollRectToVisible expects coordinates relative to the visible area,
                // so the view origin is subtracted in both branches. For a row below the top, the
                // rect is also moved down by the view height minus the row height. Example: view
                // at y=0 with height 200, 16px rows, row 10 at y=160: the rect moves to y=344, so
                // the viewport scrolls by 160 and row 10 ends up at the top.
                if (rect.y > viewrect.y) {
                    /*
                     * Die Zeile ist weiter unten und muss nach oben gezogen werden.
                     */
                    rect.setLocation(rect.x - viewrect.x, rect.y - viewrect.y);
                    int originY = viewrect.height - rect.height;
                    rect.translate(0, originY);
                } else {
                    // For a row at or above the top of the view, the relative y is zero or
                    // negative, so the viewport scrolls up until that row is the top line.
                    rect.setLocation(rect.x - viewrect.x, rect.y - viewrect.y);
                }
                viewport.scrollRectToVisible(rect);
            }
            // Repaints the rows so the highlight follows the new start line.
            previewModel.fireTableDataChanged();
        }
    }

    /**
     * Zelle aus Strings ohne Folgebehandlung.
     */
    final class LineTableCellRenderer extends JTextField implements TableCellRenderer {
        private static final long serialVersionUID = 1L;
        /**
         * Applied to every unfocused cell. It has to be restored on each call because a focused
         * cell replaces it with the UIManager focus border.
         */
        private final Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        LineTableCellRenderer() {
            setOpaque(true);
            setBorder(noFocusBorder);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            setForeAndBackground(table, isSelected);
            setFont(table.getFont());
            setFocusVisualization(table, hasFocus, row, column);
            // The same component paints every cell, so old highlights must be removed first. The
            // new highlight is added after setValue because its offsets refer to the new text.
            getHighlighter().removeAllHighlights();
            setValue(value);
            addHighlight(row);
            return this;
        }

        private void setForeAndBackground(JTable table, boolean isSelected) {
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }
        }
        private void setFocusVisualization(JTable table, boolean hasFocus, int row, int column) {
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(noFocusBorder);
            }
        }
        private void addHighlight(int row) {
            // Skips highlighting until both spinners exist.
            if ((lineSpinner == null) || (charSpinner == null)) {
                return;
            }
            /*
             * Die Zeilennr als Index.
             */
            int firstRow = ((Number) lineSpinner.getValue()).intValue() - 1;
            // Rows after the start line stay unshaded.
            if (row > firstRow) {
                return;
            }
            /*
             * Die Länge des Text der Zelle.
             */
            String text = getText();
            int textlen = (text == null) ? 0 : text.length();
            if (textlen == 0) {
                return;
            }
            /*
             * Der erste zu importierende Index der Zeile.
             */
            int firstColumn = ((Number) charSpinner.getValue()).intValue() - 1;
            int end = (row < firstRow) ? textlen : Math.min(firstColumn, textlen);
            if (end > 0) {
                try {
                    getHighlighter().addHighlight(0, end, new DefaultHighlighter.DefaultHighlightPainter(Color.lightGray));
                } catch (BadLocationException ignored) {
                    /*
                     * Da end nie größer als textlen ist, ist dieser Fehler ignorabel.
                     */
                    logger.debug("Ignored exception.", ignored);
                }
            }
        }

        private void setValue(Object value) {
            // A null cell value becomes empty text, so addHighlight returns before shading
            // anything.
            setText((value == null) ? "" : value.toString());
        }
    }
    /**
     * Ein Modell für die verfügbaren Zeichensätze.
     */
    static final class CharsetEncodingComboBoxModel extends AbstractListModel<Charset> implements ComboBoxModel<Charset> {
        private static final long serialVersionUID = 1L;
        /**
         * Resolved through Charset.forName when the class is initialized, so an unknown default
         * name makes class initialization fail.
         */
        static final Charset DEFAULT_ITEM = getItemForName(Profile.Parameter.CHARENC_DEFAULT);
        /** Liste der verwendeten Zeichensätze. */
        private final ArrayList<Charset> charsets = new ArrayList<>(Charset.availableCharsets().values());
        private Object selected = DEFAULT_ITEM;

        //---------------------------------------------------------------------------
        public static Charset getItemForName(String charsetName) {
            return Charset.forName(charsetName);
        }
        @Override
        public int getSize() {
            return charsets.size();
        }
        @Override
        public Charset getElementAt(int index) {
            return charsets.get(index);
        }
        @Override
        public void setSelectedItem(Object anItem) {
            // A null item is ignored, so the selection can never be cleared, and an item equal to
            // the current one fires nothing. The -1 indices are the list-model convention that
            // signals a change of selection rather than of the elements.
            if (anItem != null && !anItem.equals(selected)
                 || selected == null && anItem != null) {
                selected = anItem;
                fireContentsChanged(this, -1, -1);
            }
        }
        @Override
        public Object getSelectedItem() {
            return selected;
        }
        public static Charset getDefaultItem() {
            return DEFAULT_ITEM;
        }
    }
}
