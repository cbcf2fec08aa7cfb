/*
 * First Excel step: installs an Excel input format factory, shows the data in a preview table and
 * lets the user choose, with a spinner, the line where the import starts. Rows above that line are
 * shaded grey. Each spinner change writes "start.line" into the shared properties, scrolls the
 * chosen row to the top, refreshes the finish button and repaints the preview. The update method
 * rebuilds the factory and preview and loads the stored start line into the spinner; if that
 * fails, the wizard falls back to the format chooser. Going back clears the factory and input, and
 * next moves on to the Excel format panel.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.io.InputDataFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.jdesktop.swingx.JXTable;

final class ExcelFormatStartWizardPanel extends AbstractImportWizardPanel {

    private static final long serialVersionUID = 1L;

    /**
     * One empty pixel on every side, used whenever a cell lacks focus.
     */
    static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    JXTable previewTable;

    InputDataFormatPreviewTableModel previewTableModel;

    JSpinner lineSpinner;

    public ExcelFormatStartWizardPanel(ImportWizardComponents wizardComponents) {
        super(wizardComponents);
        this.setBannerTitle("Excel Format");
        this.setBannerText("Wählen Sie, in welcher Zeile der Import beginnen soll.");
        //
        // Configuration pane
        //
        double[][] configPaneSizes = {
                {TableLayout.PREFERRED, 2, 50, 4, TableLayout.PREFERRED, 2, 50, 4,
                        TableLayout.PREFERRED, 2, TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED}};
        // Only columns 0 and 2 are used: the label, a 2 px gap, then the 50 px spinner.
        JPanel configPane = new JPanel(new TableLayout(configPaneSizes));
        JLabel label = new JLabel("Import beginnen in Zeile:");
        configPane.add(label, "0,0");
        // Line numbers run from 1 to 9999 and start at 1; the row index used elsewhere is the
        // value minus one.
        lineSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
        configPane.add(lineSpinner, "2,0");

        previewTableModel = new InputDataFormatPreviewTableModel(1000, true);
        previewTable = new JXTable(previewTableModel);
        previewTable.setSortable(false);
        previewTable.getTableHeader().setReorderingAllowed(false);
        // Every cell of type Object is drawn by the highlighting renderer below.
        previewTable.setDefaultRenderer(Object.class, new HighlightTableCellRenderer());
        // Reacts only to structure changes (an UPDATE event whose first row is the header row).
        // The table rebuilds its columns on such a change, and this listener may run before that
        // happens, so the width cap and renderer for column 0 are applied later on the event
        // thread.
        previewTableModel.addTableModelListener(event -> {
            if (event.getType() == TableModelEvent.UPDATE && event.getFirstRow() == TableModelEvent.HEADER_ROW) {
                SwingUtilities.invokeLater(() -> {
                    TableColumn lineNoColumn = previewTable.getColumnModel().getColumn(0);
                    lineNoColumn.setMaxWidth(20);
                    DefaultTableCellRenderer lineNoCellRenderer = new DefaultTableCellRenderer();
                    // Uses the panel's background so column 0 stands apart from the data cells.
                    lineNoCellRenderer.setBackground(getBackground());
                    lineNoColumn.setCellRenderer(lineNoCellRenderer);
                });
            }
        });
        JScrollPane previewScrollPane = new JScrollPane(previewTable);
        previewScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        previewScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // The listener gets the table so it can read the row count and reach the scroll viewport.
        lineSpinner.addChangeListener(new SpinnerChangeListener(previewTable));

        //
        // Wizard pane
        //
        double[][] sizes = {
                {TableLayout.PREFERRED, 70, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.FILL}
        };
        // Columns are preferred, 70 px and fill; the first row holds the configuration and the
        // second gives the preview the remaining height.
        this.getWizardPane().setLayout(new TableLayout(sizes));

        this.getWizardPane().add(configPane, "0,0,2,0");

        // 7 px above and 5 px to the left of the lowered bevel around the preview.
        Border border = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(BORDER_TOP, BORDER_LEFT, 0, 0), BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        previewScrollPane.setBorder(border);
        this.getWizardPane().add(previewScrollPane, "0,1,2,1");
    }

    @Override
    public void update() {
        // The factory is replaced on every update, before the preview is read, so the preview
        // always comes from the Excel source.
        updateInputDataFormatFactory();
        // If the preview fails, loadOptions is skipped and the wizard jumps to the format chooser;
        // a non-numeric stored start line also ends up there through the NumberFormatException.
        try {
            updatePreviewTableModel();
            loadOptions();
        } catch (Exception updateFailed) {
            logger.warn("Excel preview failed. Try to fallback to standard format processing.", updateFailed);
            switchPanel(getWizardPanel(FormatChooserWizardPanel.class));
        }
        // Runs after both the success and the fallback path.
        toggleDirectSwitchToReadWizardPanel();
    }

    private void loadOptions() {
        Properties properties = this.getImportWizardComponents().getProperties();
        String startLine =
                ensureProperty(properties, "start.line", Profile.Parameter.START_LINE_DEFAULT.toString());
        // If the value differs, setting it fires the spinner listener, which writes the same value
        // back and scrolls to that row.
        lineSpinner.setValue(Integer.valueOf(startLine));
    }

    void updatePreviewTableModel() throws IOException {
        ImportWizardComponents wizardComponents = this.getImportWizardComponents();
        // A new model is registered with the components and put on the table only when none
        // exists.
        if (previewTableModel == null) {
            previewTableModel = new InputDataFormatPreviewTableModel(1000);
            wizardComponents.setPreviewTableModel(previewTableModel);
            previewTable.setModel(previewTableModel);
        }
        // The format is closed even if updateData fails; an IOException reaches update and
        // triggers the fallback.
        try (InputDataFormat format = wizardComponents.getInputDataFormatFactory().makeInputDataFormat()) {
            previewTableModel.updateData(format);
        }
    }

    void updateInputDataFormatFactory() {
        ImportWizardComponents importWizardComponents = this.getImportWizardComponents();
        importWizardComponents.setInputDataFormatFactory(
                InputDataFormatFactories.newExcelInputDataFormatFactory(importWizardComponents, false));
    }

    @Override
    public void back() {
        // Clearing the factory and input means the previous step starts without them, and a later
        // return here builds a new factory in update.
        this.getImportWizardComponents().setInputDataFormatFactory(null);
        this.getImportWizardComponents().setInput(null);
        super.back();
    }

    public void next() {
        // No saving is needed here because the spinner listener has already stored the start line.
        this.switchPanel(getWizardPanel(ExcelFormatWizardPanel.class));
    }

    /**
     * Stores the chosen start line, scrolls its row to the top of the preview and repaints so the
     * shading follows.
     */
    final class SpinnerChangeListener implements ChangeListener {

        private final JTable table;

        SpinnerChangeListener(final JTable table) {
            this.table = table;
        }

        @Override
        public void stateChanged(ChangeEvent event) {
            Number lineno = (Number) lineSpinner.getValue();
            ImportWizardComponents wizardComponents = getImportWizardComponents();
            Properties props = wizardComponents.getProperties();
            // Stored as a string; a spinner value of 5 becomes "5" and selects row index 4.
            props.setProperty("start.line", lineno.toString());
            int row = lineno.intValue() - 1;
            // A start line beyond the rows in the table is still stored, but nothing scrolls.
            if (row < table.getRowCount()) {
                if (table.getParent() instanceof JViewport) {
                    JViewport viewport = (JViewport) table.getParent();
                    Rectangle rect = table.getCellRect(row, 0, true);
                    Rectangle viewrect = viewport.getViewRect();
                    // The rectangle is moved into viewport coordinates. For a row below the top of
                    // the view it is also pushed down by the view height minus the row height.
                    // Example: with 16 px rows, a 160 px view at y 0 and row 10 at y 160, the
                    // rectangle becomes y 304, so scrollRectToVisible scrolls 160 px and row 10
                    // lands at the top.
                    if (rect.y > viewrect.y) {
                        // scroll row to top
                        rect.setLocation(rect.x - viewrect.x, rect.y - viewrect.y);
                        int originY = viewrect.height - rect.height;
                        rect.translate(0, originY);
                    } else {
                        // scrolled row to top
                        rect.setLocation(rect.x - viewrect.x, rect.y - viewrect.y);
                    }
                    // For a row at or above the top, its negative or zero offset makes the
                    // viewport scroll up until the row sits at the top.
                    viewport.scrollRectToVisible(rect);
                }
            }
            // The changed property may now differ from the profile, so the finish button is
            // checked again.
            toggleDirectSwitchToReadWizardPanel();
            // Repaints every cell with the new shading; this event is not a header-row event, so
            // the column 0 setup does not run again.
            previewTableModel.fireTableDataChanged();
        }

    }

    /**
     * Based on a text field because its Highlighter can paint a background behind the text.
     */
    final class HighlightTableCellRenderer extends JTextField implements TableCellRenderer {

        private static final long serialVersionUID = 1L;

        HighlightTableCellRenderer() {
            super();
            setOpaque(true);
            setBorder(NO_FOCUS_BORDER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }

            // Select a font
            setFont(table.getFont());

            // Focus border and colours come from the look and feel; the focus colours are used
            // only for editable cells.
            if (hasFocus) {
                // From the look and feel.
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));

                if (table.isCellEditable(row, column)) {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(NO_FOCUS_BORDER);
            }

            // One renderer instance draws every cell, so highlights left from the previous cell
            // must be removed first.
            Highlighter highlighter = getHighlighter();
            highlighter.removeAllHighlights();

            setValue(value);

            // grey out the rows above the chosen start line
            if (lineSpinner != null) {
                // For example, a start line of 3 gives firstRow 2, so rows 0 and 1 are shaded.
                int firstRow = ((Number) lineSpinner.getValue()).intValue() - 1;
                if (row < firstRow) {
                    String text = getText();
                    int textlen = (text == null) ? 0 : text.length();
                    // Empty cells get no highlight, since there is no text range to mark.
                    if (textlen > 0) {
                        try {
                            // A failed highlight only leaves the cell unshaded; the exception is
                            // logged at debug level and drawing goes on.
                            highlighter.addHighlight(0, textlen,
                                    new DefaultHighlighter.DefaultHighlightPainter(Color.lightGray));
                        } catch (Exception ignored) {
                            logger.debug("Ignored exception.", ignored);
                        }
                    }
                }
            }
            return this;
        }

        private void setValue(Object value) {
            // A null cell shows as empty text.
            setText((value == null) ? "" : value.toString());
        }

    }

}
