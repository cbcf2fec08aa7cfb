package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.ui.swing.table.AppendixTableModelDecorator;
import ixrevel.ui.swing.table.EditableHeaderSupport;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * {@link JTable}-basierter Dialog zum (temporären) Hinzufügen von Spalten mit konstantem Wert zur Quellentabelle (und deren spätere Löschung). Das Zurücknehmen vorgenommener Änderungen
 * erfolgt in der Regel über den Zurück-Button.
 *
 * Serialisierung NICHT unterstützt!
 *
 */
public final class ExpandWizardPanel extends AbstractPreviewWizardPanel {

    /**
     * Serial identifier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * <code>TableModel</code> zum Hinzufügen (temporärer) Spalten.
     */
    AppendixTableModelDecorator<TableModel> expansionTableModel;

    /**
     * Number of added columns at the last update; <code>-1</code> if not yet known.
     */
    private int oldAddedColumnCount;

    /**
     * <code>ExpandWizardPanel</code> constructor given {@link ImportWizardComponents} as parameter.
     *
     * @param wizardComponents the {@link ImportWizardComponents}
     */
    public ExpandWizardPanel(ImportWizardComponents wizardComponents) {
        super(wizardComponents);

        setBannerTitle("Erweitern");
        setBannerText("Drücken Sie die Einfügen Taste um Spalten mit konstantem Wert hinzuzufügen.");

        // The decorator starts without a wrapped model; updatePreviewTableModel attaches the
        // wizard's current preview model before the table shows it.
        expansionTableModel = new AppendixTableModelDecorator<>();

        // -1 means the count is not known yet, so storeOptions removes no stale keys until a count
        // has been recorded.
        oldAddedColumnCount = -1;

        new EditableHeaderSupport(previewTable) {
            @Override
            public boolean isColumnNameEditable(int columnIndex) {
                try {
                    // Only the added columns report as editable, so only their header names can be
                    // changed; row 0 stands for the whole column because every added column holds
                    // one constant value.
                    return expansionTableModel.isCellEditable(0, columnIndex);
                } catch (IndexOutOfBoundsException ignored) {

                    // An index the decorator does not know is treated as a column whose name
                    // cannot be edited, not as an error.
                    logger.debug("ignored exception", ignored);

                    return false;
                }
            }

            @Override
            public void setColumnName(int columnIndex, Object name) {
                expansionTableModel.setColumnName(columnIndex, name);
            }

        }.start();

        previewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        previewTable.setColumnSelectionAllowed(true);

        previewTable.getTableHeader().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent event) {

                if (event.getSource() instanceof JTableHeader) {

                    JTableHeader header = (JTableHeader) event.getSource();
                    // columnAtPoint returns -1 when the click is past the last column, so there is
                    // nothing to select.
                    int column = header.columnAtPoint(event.getPoint());
                    if (column == -1) {

                        return;
                    }

                    ListSelectionModel listSelectionModel = previewTable.getColumnModel().getSelectionModel();
                    // Shift-click removes that one column from the selection; a plain click
                    // replaces the selection with that column.
                    if (event.isShiftDown()) {

                        listSelectionModel.removeSelectionInterval(column, column);
                    } else {

                        listSelectionModel.setSelectionInterval(column, column);
                    }
                }
            }
        });

        JButton appendButton = new JButton();
        appendButton.setSize(33, appendButton.getSize().height);
        appendButton.setAction(new AbstractAction(
            null,
            new ImageIcon(getClass().getResource("append.gif"))
        ) {

            /**
             * Serial identifier.
             */
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent event) {

                // Record the count before adding, so a later storeOptions compares against the
                // state before this change.
                updateOldAddedColumnCount();

                expansionTableModel.addColumn();
                // The new column is appended at the end, so the last view index points to it,
                // provided the view keeps model order.
                int columnIndex = previewTable.getColumnCount() - 1;

                previewTable.getColumnModel().getSelectionModel().setSelectionInterval(columnIndex, columnIndex);

                ExpandWizardPanel.scrollToVisible(previewTable, 0, columnIndex);

                storeOptions();

                toggleDirectSwitchToReadWizardPanel();
            }
        });
        appendButton.setToolTipText("Neue Spalte am Ende einfügen.");

        JButton deleteButton = new JButton();
        deleteButton.setSize(33, appendButton.getSize().height);
        deleteButton.setAction(new AbstractAction(
            null,
            new ImageIcon(getClass().getResource("delete.gif"))
        ) {

            /**
             * Serial identifier.
             */
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent event) {

                // With nothing selected the stored options stay as they are, and
                // oldAddedColumnCount is not changed.
                if (previewTable.getSelectedColumnCount() == 0) {
                    return;
                }

                // Record the count before removing, so storeOptions can then delete the property
                // keys beyond the new, smaller count.
                updateOldAddedColumnCount();

                int[] selected = previewTable.getSelectedColumns();
                for (int i = 0; i < selected.length; i++) {
                    // Removal works on model indices, so view indices are converted first in case
                    // columns were reordered in the view.
                    selected[i] = previewTable.convertColumnIndexToModel(selected[i]);
                }
                Arrays.sort(selected);

                // remove columns starting with the last
                // so that other column positions wont be disturbed
                for (int i = selected.length; --i >= 0;) {
                    expansionTableModel.removeColumn(selected[i]);
                }

                if (selected.length > 0) {
                    // After the removal, select the column just left of the lowest removed one;
                    // when column 0 was removed, nothing is selected again.
                    var columnIndex = selected[0];
                    if (columnIndex > 0) {
                        columnIndex--;
                        previewTable.getColumnModel().getSelectionModel().setSelectionInterval(columnIndex, columnIndex);
                    }
                }
                storeOptions();
                toggleDirectSwitchToReadWizardPanel();
            }
        });
        deleteButton.setToolTipText("Eingefügte Spalte löschen.");
        deleteButton.setEnabled(false);

        previewTable.getColumnModel().getSelectionModel().addListSelectionListener(event -> {

            // The delete button is enabled only if every selected column is an added, editable
            // column; with no selection it stays disabled.
            boolean deletable = false;
            var selected = previewTable.getSelectedColumns();
            for (var columnIndex : selected) {
                try {

                    // The loop stops at the first column that is not editable, so one original
                    // column in the selection disables delete.
                    deletable = previewTable.isCellEditable(0, columnIndex); // TODO: here row = 0 but maybe a different row should be hendeld
                    if (!deletable) {

                        break;
                    }
                } catch (IndexOutOfBoundsException ignored) {
                    logger.debug("ignored Exception", ignored);
                }
            }

            deleteButton.setEnabled(deletable);

        });

        JPanel tableCmdPanel = new JPanel(); // Button Panel
        Border border = BorderFactory.createEmptyBorder(BORDER_TOP, BORDER_LEFT, 0, 0);
        tableCmdPanel.setBorder(border);
        tableCmdPanel.add(appendButton);
        tableCmdPanel.add(deleteButton);

        // The table takes the spare height and the button row keeps its preferred height.
        double[][] sizes = new double[][] { { TableLayout.PREFERRED, TableLayout.FILL, }, { TableLayout.FILL, TableLayout.PREFERRED } };
        getWizardPane().setLayout(new TableLayout(sizes));

        getWizardPane().add(previewScrollPane, "0,0,1,0");
        getWizardPane().add(tableCmdPanel, "0,1");
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The Javadoc states serialization is unsupported; this makes any attempt fail with an
        // exception instead of writing partial state.
        throw new IOException("This class is NOT serializable!");
    }

    /**
     * Hook into the state machine when user is cancelling the wizard.
     */
    @Override
    public void cancelling() {
        // The added columns live only in the decorator, so they are written to the wizard
        // properties even on cancel.
        storeOptions();
    }

    /**
     * Update the state of this panel.
     */
    @Override
    public void update() {

        updatePreviewTableModel();

        toggleDirectSwitchToReadWizardPanel();
    }

    /**
     * Restore the wrapped table model and go back.
     */
    @Override
    public void back() {

        // Give the wizard back the undecorated model and drop the added columns, so going back
        // discards this panel's expansion.
        var wrappedTableModel = expansionTableModel.getTableModel();
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        wizardComponents.setPreviewTableModel(wrappedTableModel);

        // Reset together with the columns so the next storeOptions does not delete keys based on
        // the old count.
        oldAddedColumnCount = -1;
        expansionTableModel.removeAllColumns();

        super.back();
    }

    /**
     * To {@link TypeWizardPanel}.
     */
    public void next() {

        // Commit a cell edit first, so an unfinished value is not left out of what storeOptions
        // saves.
        if (previewTable.isEditing()) {

            previewTable.getCellEditor().stopCellEditing();
        }

        storeOptions();

        switchPanel(getWizardPanel(TypeWizardPanel.class));
    }

    /**
     * Update {@link #expansionTableModel}.
     */
    @Override
    void updatePreviewTableModel() {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        TableModel previewTableModel = wizardComponents.getPreviewTableModel();

        /*
         * We need to check if previewTableModel has already been modified by this ExpandWizardPanel, in which case the following block will be skipped.
         */
        if (previewTableModel != expansionTableModel) {

            // Order matters: wrap the new source, show it, publish it to the wizard, then re-add
            // columns from the properties, and only then take the count as the baseline.
            expansionTableModel.setTableModel(previewTableModel);
            previewTable.setModel(expansionTableModel);
            wizardComponents.setPreviewTableModel(expansionTableModel);

            loadOptions();

            updateOldAddedColumnCount();
        }
    }

    /**
     * Simply update internal field to status quo.
     */
    final void updateOldAddedColumnCount() {

        oldAddedColumnCount = expansionTableModel.getAddedColumnCount();
    }

    /**
     * Load options from the wizard properties.
     */
    private void loadOptions() {

        Properties properties = getImportWizardComponents().getProperties();

        /*
         * Tell the decorator.
         */
        ImportWizardTableModelDecorators.expandTableModel(expansionTableModel, properties);
    }

    /**
     * Store properties for this wizard panel.
     *
     * <strong>The decorated table model contains column info the backing table model does not know of, we can't get this information out of the backing model. Ergo this is the storing funciton for expand
     * properties into the wizard properties.</strong>
     */
    final void storeOptions() {

        Properties props = getImportWizardComponents().getProperties();

        // Keys are numbered from 1 in the order of the added columns; for example, two added
        // columns write expand1.name/value and expand2.name/value.
        int[] added = expansionTableModel.getAddedColumns();

        for (int i = 0; i < added.length; i++) {
            var column = added[i];
            var name = expansionTableModel.getColumnName(column);
            // Row 0 is read as the constant value of the whole added column.
            var value = expansionTableModel.getValueAt(0, column);

            props.setProperty(expandPropertyNameOf(i + 1), name == null ? "" : name.toString());
            props.setProperty(expandPropertyValueOf(i + 1), value == null ? "" : value.toString());
        }

        // If the count dropped from 3 to 1, keys expand2.* and expand3.* are removed so they are
        // not loaded again later.
        if (added.length < oldAddedColumnCount) {
            // clean up removed column names and values
            for (int i = added.length; i < oldAddedColumnCount; i++) {

                props.remove(expandPropertyNameOf(i + 1));
                props.remove(expandPropertyValueOf(i + 1));
            }
        }
    }

    private static String expandPropertyNameOf(int columnIndex) {

        return "expand" + columnIndex + ".name";
    }

    private static String expandPropertyValueOf(int columnIndex) {
        return "expand" + columnIndex + ".value";
    }

    /**
     * @param table the {@link JTable}
     * @param rowIndex the rowIndex
     * @param vColIndex the vColIndex
     */
    public static void scrollToVisible(JTable table, int rowIndex, int vColIndex) {
        // Scrolling is only possible when the table sits directly in a viewport, as it does inside
        // a scroll pane.
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }

        JViewport viewport = (JViewport) table.getParent();

        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);

        // The location of the viewport relative to the table.
        Point pt = viewport.getViewPosition();

        // Translate the cell location so that it is relative
        // to the view, assuming the northwest corner of the
        // view is (0,0).
        rect.setLocation(
            rect.x - pt.x,
            rect.y - pt.y
        );

        // Scroll the area into view.
        viewport.scrollRectToVisible(rect);
    }
}
