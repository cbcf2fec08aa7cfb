/*
 * Builds the field-assignment step of an import wizard. The left table lists the fields (columns)
 * of a source TableModel together with one record's values, and the right table lists the fields
 * of a target TableModel. The user links each target field to a source field by drag and drop or
 * with the arrow buttons. A link is stored in the target model's assignment column as a source
 * model row index, while the source model keeps a usage count per field that drives its flag icon.
 * Every change goes through addAssignment or removeAssignment, which keep both sides in step and
 * then notify FieldAssignmentListeners; reset supplies the two models and clears all links.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.functors.IntegerTransformer;
import ixrevel.functors.StringFormatTransformer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.collections4.FunctorException;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.plaf.basic.core.BasicTransferable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both tables and their models are kept as fields because the button actions, transfer handlers
 * and renderers built in init read them long after construction; the target model stays private
 * and is reached only through reset and getAssignments.
 */
final class FieldAssignmentPanel extends JPanel
{

    private static final long serialVersionUID = 1L;

    /**
     * Used only by getMapping, to record a stored link value that could not be turned into an int.
     */
    private static final Logger logger = LoggerFactory.getLogger( FieldAssignmentPanel.class );

    /**
     * Fixed pixel width (min, preferred and max alike) of the target table's mandatory column.
     */
    private static final int DEFAULT_COLUMN_WIDTH = 40;

    /**
     * Marks a transfer that started in the source table; only the target table's handler accepts
     * it, so a source row can be dropped only on the target side. The javaJVMLocalObjectMimeType
     * base keeps the flavor to transfers within one JVM.
     */
    static final DataFlavor FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_FLAVOR =
        new DataFlavor( DataFlavor.javaJVMLocalObjectMimeType + "; class=" + FieldAssignmentSourceColumnsTable.class.getName(), "FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_FLAVOR" );

    /**
     * Mirror of the source flavor: marks a drag that started in the target table, and only the
     * source table's handler accepts it.
     */
    static final DataFlavor FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_FLAVOR =
        new DataFlavor( DataFlavor.javaJVMLocalObjectMimeType + "; class=" + FieldAssignmentTargetColumnsTable.class.getName(), "FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_FLAVOR" );

    static final String BANNER_TITLE = "Feldzuordnung";

    static final String BANNER_TEXT = "Ziehen Sie die Felder der Quelle von links auf das entsprechende Feld des Ziels rechts.";

    FieldAssignmentSourceColumnsTableModel sourceColumnsTableModel;

    FieldAssignmentSourceColumnsTable sourceColumnsTable;

    private FieldAssignmentTargetColumnsTableModel targetColumnsTableModel;

    FieldAssignmentTargetColumnsTable targetColumnsTable;

    /**
     * The given renderer becomes the source table's default cell renderer, used for its name and
     * value columns.
     */
    FieldAssignmentPanel( TableCellRenderer defaultTableCellRenderer )
    {
        init( defaultTableCellRenderer );
    }

    /**
     * JPanel is Serializable, so this hook is what runs when an ObjectOutputStream writes the
     * panel, and it always fails with an IOException.
     */
    private void writeObject( ObjectOutputStream oos ) throws IOException
    {
        throw new IOException( "This class is NOT serializable!" ); //NON-NLS
    }

    private void init( TableCellRenderer defaultTableCellRenderer )
    {
        JPanel sourceHeader = AbstractImportWizardPanel.createLabeledSeparator( "Quelle" );
        JPanel targetHeader = AbstractImportWizardPanel.createLabeledSeparator( "Ziel" );

        // createSourceColumnsTable also assigns sourceColumnsTableModel as a side effect; the
        // record-label listener below and the target table's assignment renderer both dereference
        // that field, so this call has to come first.
        this.sourceColumnsTable = createSourceColumnsTable( defaultTableCellRenderer );
        // With auto-resize off the columns keep the widths set in createSourceColumnsTable, and
        // the always-shown horizontal scroll bar takes up any overflow instead of squeezing them.
        this.sourceColumnsTable.setAutoResizeMode( JXTable.AUTO_RESIZE_OFF );

        JScrollPane sourceScrollPane = new JScrollPane( this.sourceColumnsTable );
        sourceScrollPane.setPreferredSize( new Dimension( 200, 100 ) );
        sourceScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
        sourceScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );

        // Passing false means a click on the first record does nothing rather than wrapping round
        // to the last one; the icon is loaded as a resource next to this class.
        JButton prevButton = new JButton( new AbstractAction( null, new ImageIcon( this.getClass().getResource( "prev.gif" ) ) ) //NON-NLS
        {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed( ActionEvent event )
            {
                FieldAssignmentPanel.this.sourceColumnsTableModel.switchToPreviousSourceRecord( false );
            }
        } );

        // Likewise stops at the last record instead of wrapping to the first.
        JButton nextButton = new JButton( new AbstractAction( null, new ImageIcon( this.getClass().getResource( "next.gif" ) ) ) //NON-NLS
        {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed( ActionEvent event )
            {
                FieldAssignmentPanel.this.sourceColumnsTableModel.switchToNextSourceRecord( false );
            }
        } );

        JLabel recordLabel = new JLabel();
        // Cells: 16 px for the back button, a 2 px gap, 16 px for the forward button, a 4 px gap,
        // then the record label takes all remaining width; one row of preferred height.
        JPanel switchPanel = new JPanel( new TableLayout( new double[][] { { 16, 2, 16, 4, TableLayout.FILL }, { TableLayout.PREFERRED } } ) );
        switchPanel.add( prevButton, "0,0" ); //NON-NLS
        switchPanel.add( nextButton, "2,0" ); //NON-NLS
        switchPanel.add( recordLabel, "4,0,l,f" ); //NON-NLS

        // Runs on every event of the source model, including the single-cell updates fired by
        // usage counting, and rewrites the label from the current record index. The number shown
        // is 1-based, so index 0 reads "Datensatz 1" and -1 (no records) reads "Datensatz -"; the
        // label stays blank until the model fires its first event.
        this.sourceColumnsTableModel.addTableModelListener( event ->
                                                            {
                                                                int currentSourceRecord = FieldAssignmentPanel.this.sourceColumnsTableModel.getCurrentSourceRecord();
                                                                recordLabel.setText( "Datensatz " + ( currentSourceRecord == -1 ? "-" : String.valueOf( currentSourceRecord + 1 ) ) );
                                                            } );
        // Created bare here because the selection listeners below capture it; its action is
        // attached further down.
        JButton moveToRight = new JButton();

        JPanel sourcePanel = new JPanel( new BorderLayout() );
        sourcePanel.add( sourceScrollPane, BorderLayout.CENTER );

        this.targetColumnsTable = createTargetColumnsTable();
        this.targetColumnsTable.setAutoResizeMode( JXTable.AUTO_RESIZE_OFF );

        JScrollPane targetScrollPane = new JScrollPane( this.targetColumnsTable );
        targetScrollPane.setPreferredSize( new Dimension( 200, 100 ) );
        targetScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
        targetScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );

        JButton moveToLeft = new JButton();

        // Registered on both selection models so it reacts whichever table gets its row selected
        // second. It only ever enables the button; the button's action checks both selections
        // again before it acts.
        ListSelectionListener toRightListener = event ->
        {
            if( FieldAssignmentPanel.this.sourceColumnsTable.getSelectedRow() != -1 && FieldAssignmentPanel.this.targetColumnsTable.getSelectedRow() != -1 )
            {
                moveToRight.setEnabled( true );
            }
        };
        this.sourceColumnsTable.getSelectionModel().addListSelectionListener( toRightListener );
        this.targetColumnsTable.getSelectionModel().addListSelectionListener( toRightListener );
        // Only the target selection matters for unlinking, because the source field involved is
        // read from the stored link rather than from the source selection.
        ListSelectionListener toLeftListener = event ->
        {
            if( FieldAssignmentPanel.this.targetColumnsTable.getSelectedRow() != -1 )
            {
                moveToLeft.setEnabled( true );
            }
        };
        this.targetColumnsTable.getSelectionModel().addListSelectionListener( toLeftListener );

        // The handlers are cross-wired: each one is given the other table so that, when a drop
        // lands, it can read the row selected in the table the drag came from. Drag is enabled on
        // both tables so rows can be dragged either way.
        this.sourceColumnsTable.setTransferHandler( new FieldAssignmentSourceColumnsTableTransferHandler( this.targetColumnsTable ) );
        this.sourceColumnsTable.setDragEnabled( true );
        this.targetColumnsTable.setTransferHandler( new FieldAssignmentTargetColumnsTableTransferHandler( this.sourceColumnsTable ) );
        this.targetColumnsTable.setDragEnabled( true );

        // Selected rows are view indices and both tables can be sorted by header clicks, so they
        // are mapped to model indices before linking. With three source fields sorted descending,
        // view row 0 can be model row 2, and storing the view index would link the wrong field.
        moveToRight.setAction( new AbstractAction( null, new ImageIcon( this.getClass().getResource( "t2r.gif" ) ) ) //NON-NLS
        {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed( ActionEvent event )
            {
                int sourceRow = FieldAssignmentPanel.this.sourceColumnsTable.getSelectedRow();
                if( sourceRow == -1 )
                {
                    return;
                }
                int targetRow = FieldAssignmentPanel.this.targetColumnsTable.getSelectedRow();
                if( targetRow == -1 )
                {
                    return;
                }

                int modelSourceRow = FieldAssignmentPanel.this.sourceColumnsTable.convertRowIndexToModel( sourceRow );
                int modelTargetRow = FieldAssignmentPanel.this.targetColumnsTable.convertRowIndexToModel( targetRow );

                addAssignment( modelTargetRow, modelSourceRow );
            }
        } );
        // Looks up which source field the selected target field is linked to; when it has no link,
        // getMapping gives -1 and the action returns without touching any usage count.
        moveToLeft.setAction( new AbstractAction( null, new ImageIcon( this.getClass().getResource( "t2l.gif" ) ) ) //NON-NLS
        {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed( ActionEvent event )
            {
                int targetRow = FieldAssignmentPanel.this.targetColumnsTable.getSelectedRow();
                if( targetRow == -1 )
                {
                    return;
                }

                int modelTargetRow = FieldAssignmentPanel.this.targetColumnsTable.convertRowIndexToModel( targetRow );
                if( modelTargetRow == -1 )
                {
                    return;
                }
                int modelSourceRow = FieldAssignmentPanel.this.targetColumnsTable.getMapping( modelTargetRow );
                if( modelSourceRow == -1 )
                {
                    return;
                }
                removeAssignment( modelTargetRow, modelSourceRow );
            }
        } );


        JPanel targetPanel = new JPanel( new BorderLayout() );
        targetPanel.add( targetScrollPane, BorderLayout.CENTER );

        // Columns are two proportional halves (.5 each of the space left after the fixed columns),
        // two 33 px button columns and a 14 px gap between the halves. At a width of 480 px the
        // fixed 80 px leave 400, giving 200 px per half. Rows are the headers, a 14 px gap, the
        // tables filling all free height, a 7 px gap and the button row.
        double[][] sizes = { { .5, 33, 14, 33, .5 }, { TableLayout.PREFERRED, 14, TableLayout.FILL, 7, TableLayout.PREFERRED } };

        this.setLayout( new TableLayout( sizes ) );
        // Each header and table spans a proportional column plus its adjacent 33 px column, so the
        // arrow buttons in the last row sit directly under the inner edges of the two tables.
        this.add( sourceHeader, "0,0,1,0" ); //NON-NLS
        this.add( targetHeader, "3,0,4,0" ); //NON-NLS
        this.add( sourcePanel, "0,2,1,2" );  //NON-NLS
        this.add( targetPanel, "3,2,4,2" );  //NON-NLS
        this.add( switchPanel, "0,4,l,f" );  //NON-NLS
        this.add( moveToRight, "1,4" );  //NON-NLS
        this.add( moveToLeft, "3,4" );  //NON-NLS
    }

    /**
     * Rows of each table become the columns of the given model, all usage counts are set to zero
     * and all links are cleared. Each model fires a data-changed event, but no
     * FieldAssignmentListener is notified. The mandatory array is indexed by target column and may
     * be null or shorter than the column count, in which case missing entries read as not
     * mandatory.
     */
    void reset( TableModel sourceTableModel, TableModel targetTableModel, boolean[] mandatory )
    {
        this.sourceColumnsTableModel.reset( sourceTableModel );
        this.targetColumnsTableModel.reset( targetTableModel, mandatory );
    }

    /**
     * Entry i is the source model row linked to target field i, or -1 when there is no link. With
     * three target fields and only field 1 linked to source field 4, the result is {-1, 4, -1}.
     */
    int[] getAssignments()
    {
        return this.targetColumnsTableModel.getAssignments();
    }

    /**
     * Counterpart of getAssignments: each index is a target row and its value a source row.
     * Entries that are -1 or out of range are refused by addAssignment and leave that target's
     * current link untouched; links are added on top of existing ones rather than replacing the
     * whole set. For {2, -1, 0}, target 0 gets source 2, target 1 is unchanged and target 2 gets
     * source 0, and one event is fired per accepted entry.
     */
    void addAssignments( int[] assignments )
    {
        if( null == assignments )
        {
            return;
        }

        for( int i = 0; i < assignments.length; i++ )
        {
            int targetRow = i;
            int sourceRow = assignments[i];
            addAssignment( targetRow, sourceRow );
        }
    }

    /**
     * Both indices are model rows. Returns false without any change when the target row is at or
     * past the target table's row count, or the source row is -1 or at or past the source row
     * count; otherwise it relinks and returns true. Worked case: target 3 linked to source 1, then
     * addAssignment(3, 4) makes source 1's count go 1→0, source 4's go 0→1, and target 3 now holds
     * 4.
     */
    boolean addAssignment( int targetRow, int sourceRow )
    {
        if( targetRow >= this.targetColumnsTable.getRowCount() || sourceRow == -1 || sourceRow >= this.sourceColumnsTable.getRowCount() )
        {
            return false;
        }

        // Releasing the previous link first keeps each source usage count equal to the number of
        // target fields pointing at that source; relinking a target to the same source decrements
        // and then increments, so the count ends unchanged.
        int prevSourceRow = this.targetColumnsTable.getMapping( targetRow );
        if( prevSourceRow != -1 )
        {
            this.sourceColumnsTable.removeUsage( prevSourceRow );
        }
        this.sourceColumnsTable.addUsage( sourceRow );
        this.targetColumnsTable.addMapping( targetRow, sourceRow );

        // Fired only after both tables are updated, so a listener calling getAssignments sees the
        // new link.
        fireFieldAssignmentChanged( this );

        return true;
    }

    /**
     * The source row passed in must be the one currently linked to the target row, as both callers
     * obtain it through getMapping; otherwise a different field's usage count would be
     * decremented. The indices are not range-checked here.
     */
    void removeAssignment( int targetRow, int sourceRow )
    {
        this.sourceColumnsTable.removeUsage( sourceRow );
        this.targetColumnsTable.removeMapping( targetRow );

        fireFieldAssignmentChanged( this );
    }

    /**
     * Builds the source table on a fresh model, which it also stores in sourceColumnsTableModel.
     * The default renderer registered for Object applies to columns whose class has no more
     * specific default, here the String name and value columns. The tooltip is set only when the
     * column is a TableColumnExt, as JXTable's own column factory produces.
     */
    private FieldAssignmentSourceColumnsTable createSourceColumnsTable( TableCellRenderer defaultTableCellRenderer )
    {
        this.sourceColumnsTableModel = new FieldAssignmentSourceColumnsTableModel();
        FieldAssignmentSourceColumnsTable table = new FieldAssignmentSourceColumnsTable( this.sourceColumnsTableModel );
        table.setAutoCreateRowSorter( true );
        table.setDefaultRenderer( Object.class, defaultTableCellRenderer );

        TableColumnModel columnModel = table.getColumnModel();
        // With reordering off, view column indices stay equal to model indices, which the
        // getColumn(0..2) calls here and the per-column renderers rely on.
        table.getTableHeader().setReorderingAllowed( false );
        // Single selection because the arrow buttons and the drop handlers read only
        // getSelectedRow.
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        TableColumn usedColumn = columnModel.getColumn( 0 );
        if( usedColumn instanceof TableColumnExt )
        {
            TableColumnExt tableColumn = (TableColumnExt)usedColumn;
            tableColumn.setToolTipText( "Feld wird verwendet" ); //NON-NLS
        }
        // Min, preferred and max all set to 30 px pins the usage column to a fixed width that
        // cannot be dragged wider.
        usedColumn.setMinWidth( 30 );
        usedColumn.setPreferredWidth( 30 );
        usedColumn.setMaxWidth( 30 );
        table.getColumnModel().getColumn( 1 ).setPreferredWidth( 100 );
        table.getColumnModel().getColumn( 2 ).setPreferredWidth( 140 );
        // Replaces the Integer column's default rendering with a flag shown when the usage count
        // is non-zero.
        table.getColumnModel().getColumn( 0 ).setCellRenderer( new FlagIconTableCellRenderer() );


        return table;
    }

    /**
     * Builds the target table on a fresh model stored in targetColumnsTableModel, using the same
     * setup as the source table: sortable, fixed header order, single selection, and a pinned
     * first column with flag rendering of the mandatory Boolean.
     */
    private FieldAssignmentTargetColumnsTable createTargetColumnsTable()
    {
        this.targetColumnsTableModel = new FieldAssignmentTargetColumnsTableModel();
        FieldAssignmentTargetColumnsTable table = new FieldAssignmentTargetColumnsTable( this.targetColumnsTableModel );
        table.setAutoCreateRowSorter( true );

        TableColumnModel columnModel = table.getColumnModel();
        table.getTableHeader().setReorderingAllowed( false );

        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        TableColumn mandatoryColumn = columnModel.getColumn( 0 );
        if( mandatoryColumn instanceof TableColumnExt )
        {
            TableColumnExt tableColumn = (TableColumnExt)mandatoryColumn;
            tableColumn.setToolTipText( "Pflichtfeld" ); //NON-NLS
        }
        mandatoryColumn.setMinWidth( DEFAULT_COLUMN_WIDTH );
        mandatoryColumn.setPreferredWidth( DEFAULT_COLUMN_WIDTH );
        mandatoryColumn.setMaxWidth( DEFAULT_COLUMN_WIDTH );
        table.getColumnModel().getColumn( 1 ).setPreferredWidth( 100 );
        table.getColumnModel().getColumn( 2 ).setPreferredWidth( 100 );
        table.getColumnModel().getColumn( 0 ).setCellRenderer( new FlagIconTableCellRenderer() );
        // The assignment column stores a source model row index; this renderer shows that source
        // field's name instead of the number. A value of 2 displays the name of the third source
        // field, or "Feld3" when that name is blank. A null value (no link) is left to the
        // superclass, which renders empty text.
        table.getColumnModel().getColumn( 2 ).setCellRenderer( new DefaultTableCellRenderer()
                                                               {

                                                                   private static final long serialVersionUID = 1L;

                                                                   @Override
                                                                   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                                                                                   boolean hasFocus, int row, int column )
                                                                   {
                                                                       Component component = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                                                                       JLabel label = (JLabel)component;
                                                                       if( value instanceof Number )
                                                                       {
                                                                           Number numbervalue = (Number)value;
                                                                           int rowIndex = numbervalue.intValue();
                                                                           // Reads the source model directly by model index, so
                                                                           // sorting the source table does not change which
                                                                           // name is shown.
                                                                           String fieldName = (String)FieldAssignmentPanel.this.sourceColumnsTableModel.getValueAt( rowIndex, FieldAssignmentSourceColumnsTableModel.NAME_COLUMN_INDEX );
                                                                           label.setText( fieldName );
                                                                       }
                                                                       return component;
                                                                   }
                                                               } );
        return table;
    }

    /**
     * Registered on both models by the table constructors. Update events pass, while insert and
     * delete events raise IllegalStateException from inside the firing call, so the models here
     * may signal changes only as updates (fireTableDataChanged, fireTableCellUpdated); changes in
     * row count arrive only through reset's whole-table refresh.
     */
    private static final class FieldAssignmentTableModelListener implements TableModelListener
    {
        FieldAssignmentTableModelListener()
        {
        }

        @Override
        public void tableChanged( TableModelEvent event )
        {
            int type = event.getType();
            switch( type )
            {
                case TableModelEvent.UPDATE:
                    break;
                case TableModelEvent.DELETE:
                case TableModelEvent.INSERT:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Turns a source TableModel on its side: one row per column of the source data, with columns
     * for the usage count, the field name and that field's value in the current record. A source
     * of 3 columns and 10 records gives 3 rows here, and the current record index picks which of
     * the 10 records fills the value column.
     */
    static final class FieldAssignmentSourceColumnsTableModel extends AbstractTableModel
    {

        private static final long serialVersionUID = 1L;

        static final int USED_COLUMN_INDEX = 0;

        static final int NAME_COLUMN_INDEX = 1;

        static final int VALUE_COLUMN_INDEX = 2;

        /**
         * The order must match the index constants above, since getColumnName indexes this array
         * by column.
         */
        static final String[] COLUMN_NAMES = { "OK", "Feld", "Wert" };

        /**
         * Null until reset is called; getRowCount then reports 0, so the table shows nothing.
         */
        transient TableModel sourceTableModel;

        /**
         * Usage count per source field, indexed by model row and sized to the row count by reset;
         * only setValueAt writes it, and only with Integer values.
         */
        final transient ArrayList<Object> usedColumn = new ArrayList<>();

        /**
         * Row of the source model whose values fill the value column; -1 when the source has no
         * records.
         */
        int currentSourceRecord = -1;

        private final StringFormatTransformer toStringTransformer;

        /**
         * Uses the default locale's medium date-time format and its number format, both as copies,
         * with grouping switched off so 1234567 is shown as "1234567" rather than with separators.
         * Both go to the StringFormatTransformer that the value column uses for non-null values.
         */
        public FieldAssignmentSourceColumnsTableModel()
        {
            DateFormat dateFormat = (DateFormat)DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM ).clone();
            NumberFormat numberFormat = (NumberFormat)NumberFormat.getInstance().clone();
            numberFormat.setGroupingUsed( false );
            this.toStringTransformer = new StringFormatTransformer( dateFormat, numberFormat );
        }

        public final int getCurrentSourceRecord()
        {
            return this.currentSourceRecord;
        }

        /**
         * The row count is read after the model is swapped, so the usage list gets one zero per
         * column of the new source. The record index starts at the first record, or -1 when there
         * are none, and one data-changed event repaints all rows and refreshes the record label.
         */
        public void reset( TableModel tableModel )
        {
            this.sourceTableModel = tableModel;
            int size = getRowCount();
            this.usedColumn.clear();
            Integer defaultval = Integer.valueOf( 0 );
            for( int i = 0; i < size; i++ )
            {
                this.usedColumn.add( defaultval );
            }
            this.currentSourceRecord = tableModel.getRowCount() > 0 ? 0 : -1;
            fireTableDataChanged();
        }

        /**
         * Moves one record back. With 5 records and current index 0, wrap gives index 4, while no
         * wrap returns without a change or an event; only the wrap path reads sourceTableModel.
         */
        public void switchToPreviousSourceRecord( boolean wrap )
        {
            int previous = this.currentSourceRecord - 1;
            if( previous < 0 )
            {
                if( !wrap )
                {
                    return;
                }
                previous = this.sourceTableModel.getRowCount() - 1;
            }
            this.currentSourceRecord = previous;
            fireTableDataChanged();
        }

        /**
         * Moves one record forward; it reads sourceTableModel on every call, so reset must have
         * run first. With 5 records and current index 4, next is 5, which wraps to 0 or, without
         * wrap, returns unchanged. With no records the current index is -1, next is 0, and that is
         * already at or past the count of 0.
         */
        public void switchToNextSourceRecord( boolean wrap )
        {
            int next = this.currentSourceRecord + 1;
            if( next >= this.sourceTableModel.getRowCount() )
            {
                if( !wrap )
                {
                    return;
                }
                next = 0;
            }
            this.currentSourceRecord = next;
            fireTableDataChanged();
        }

        @Override
        public int getColumnCount()
        {
            return FieldAssignmentSourceColumnsTableModel.COLUMN_NAMES.length;
        }

        /**
         * Columns of the source data become rows here.
         */
        @Override
        public int getRowCount()
        {
            return this.sourceTableModel == null ? 0 : this.sourceTableModel.getColumnCount();
        }

        @SuppressWarnings({ "rawtypes" })
        @Override
        public Class<?> getColumnClass( int columnIndex )
        {
            Class c;
            switch( columnIndex )
            {
                case USED_COLUMN_INDEX:
                    c = Integer.class;
                    break;
                case NAME_COLUMN_INDEX:
                case VALUE_COLUMN_INDEX:
                    c = String.class;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return c;
        }

        /**
         * The value column reads the source at (current record, rowIndex): the indices are swapped
         * relative to this model because each row here is a source column. Null stays null;
         * anything else goes through the formatting transformer.
         */
        @Override
        public Object getValueAt( int rowIndex, int columnIndex )
        {
            Object value;
            switch( columnIndex )
            {
                case USED_COLUMN_INDEX:
                    value = this.usedColumn.get( rowIndex );
                    break;
                case NAME_COLUMN_INDEX:
                    value = maskFieldName( rowIndex, this.sourceTableModel.getColumnName( rowIndex ) );
                    break;
                case VALUE_COLUMN_INDEX:
                    value = this.currentSourceRecord >= 0 ? this.sourceTableModel.getValueAt( this.currentSourceRecord, rowIndex ) : null;
                    if( value != null )
                    {
                        value = this.toStringTransformer.transform( value );
                    }
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return value;
        }

        /**
         * AbstractTableModel reports every cell as not editable, so only code (addUsage and
         * removeUsage) writes here. Each write fires a single-cell update, which passes the
         * insert/delete guard and also refreshes the record label.
         */
        @Override
        public void setValueAt( Object value, int rowIndex, int columnIndex )
        {
            switch( columnIndex )
            {
                case USED_COLUMN_INDEX:
                    if( !( value instanceof Integer ) )
                    {
                        throw new IllegalArgumentException( "illegal type encountered" ); //NON-NLS
                    }
                    this.usedColumn.set( rowIndex, value );
                    fireTableCellUpdated( rowIndex, columnIndex );
                    return;
                default:
                    throw new IllegalArgumentException( "illegal column encountered" ); //NON-NLS
            }
        }

        @Override
        public String getColumnName( int columnIndex )
        {
            return FieldAssignmentSourceColumnsTableModel.COLUMN_NAMES[columnIndex];
        }

        /**
         * Falls back to a 1-based generic name when a source column has a null or blank name, so
         * index 0 becomes "Feld1".
         */
        public static String maskFieldName( int index, String name )
        {
            return name == null || name.isBlank() ? "Feld" + ( index + 1 ) : name; //NON-NLS
        }
    }

    /**
     * Adds usage counting to the source table. The row arguments are model indices, because the
     * helpers go through getModel() instead of the sorted view.
     */
    static final class FieldAssignmentSourceColumnsTable extends JXTable
    {

        private static final long serialVersionUID = 1L;

        private static final SortOrder[] SORT_ORDER_CYCLE = { SortOrder.ASCENDING, SortOrder.DESCENDING, SortOrder.UNSORTED };

        public FieldAssignmentSourceColumnsTable( TableModel tableModel )
        {
            super( tableModel );
            // Clicking a header cycles ascending, descending, then back to unsorted.
            setSortOrderCycle( FieldAssignmentSourceColumnsTable.SORT_ORDER_CYCLE );
            tableModel.addTableModelListener( new FieldAssignmentTableModelListener() );
        }

        /**
         * Read-modify-write of the usage count, with a missing value read as 0; a count of 1
         * becomes 2, and the flag stays shown.
         */
        public void addUsage( int sourceColumn )
        {
            TableModel tableModel = getModel();
            Number val = (Number)tableModel.getValueAt( sourceColumn, FieldAssignmentSourceColumnsTableModel.USED_COLUMN_INDEX );
            int usageCount = val == null ? 0 : val.intValue();
            tableModel.setValueAt( Integer.valueOf( usageCount + 1 ), sourceColumn, FieldAssignmentSourceColumnsTableModel.USED_COLUMN_INDEX );
        }

        /**
         * Decrements the usage count, so a count of 1 becomes 0 and the flag disappears from that
         * row.
         */
        public void removeUsage( int sourceColumn )
        {
            TableModel tableModel = getModel();
            Number val = (Number)tableModel.getValueAt( sourceColumn, FieldAssignmentSourceColumnsTableModel.USED_COLUMN_INDEX );
            int usageCount = val == null ? 0 : val.intValue();
            tableModel.setValueAt( Integer.valueOf( usageCount - 1 ), sourceColumn, FieldAssignmentSourceColumnsTableModel.USED_COLUMN_INDEX );
        }
    }

    /**
     * One row per column of the target TableModel, with columns for the mandatory flag, the field
     * name and the linked source row index.
     */
    static final class FieldAssignmentTargetColumnsTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        static final int MANDATORY_COLUMN_INDEX = 0;

        static final int NAME_COLUMN_INDEX = 1;

        static final int ASSIGNMENT_COLUMN_INDEX = 2;

        static final String[] COLUMN_NAMES = { "Muss", "Feld", "Zugeordnet" };

        transient TableModel targetTableModel;

        /**
         * Indexed by target column. It may be null or shorter than the column count; entries that
         * are absent read as not mandatory.
         */
        boolean[] mandatory;

        /**
         * One entry per target field: null means not linked, and an Integer is the linked source
         * model row. The list is sized by reset.
         */
        final ArrayList<Object> assignmentColumn = new ArrayList<>();

        /**
         * Turns the assignment column into a plain array, with -1 for each unlinked target field.
         */
        int[] getAssignments()
        {
            int[] assignments = new int[this.assignmentColumn.size()];
            for( int i = 0; i < assignments.length; i++ )
            {
                Number sourceColumnIndex = (Number)this.assignmentColumn.get( i );
                assignments[i] = sourceColumnIndex == null ? -1 : sourceColumnIndex.intValue();
            }
            return assignments;
        }

        /**
         * The mandatory array is kept by reference, so later changes to the caller's array show up
         * in the mandatory column on the next repaint.
         */
        public void reset( TableModel tableModel, boolean[] mandatory )
        {
            this.targetTableModel = tableModel;
            this.mandatory = mandatory;
            int size = getRowCount();
            this.assignmentColumn.clear();
            for( int i = 0; i < size; i++ )
            {
                this.assignmentColumn.add( null );
            }
            fireTableDataChanged();
        }

        @Override
        public int getColumnCount()
        {
            return FieldAssignmentTargetColumnsTableModel.COLUMN_NAMES.length;
        }

        @Override
        public int getRowCount()
        {
            return this.targetTableModel == null ? 0 : this.targetTableModel.getColumnCount();
        }

        @SuppressWarnings({ "rawtypes" })
        @Override
        public Class<?> getColumnClass( int columnIndex )
        {
            Class c;
            switch( columnIndex )
            {
                case MANDATORY_COLUMN_INDEX:
                    c = Boolean.class;
                    break;
                case NAME_COLUMN_INDEX:
                    c = String.class;
                    break;
                case ASSIGNMENT_COLUMN_INDEX:
                    c = Integer.class;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return c;
        }

        /**
         * The name fallback covers only null names and uses the 0-based index, so row 0 becomes
         * "Feld0"; blank names pass through unchanged, unlike the source side's maskFieldName.
         */
        @Override
        public Object getValueAt( int rowIndex, int columnIndex )
        {
            Object value;
            switch( columnIndex )
            {
                case MANDATORY_COLUMN_INDEX:
                    value = Boolean.FALSE;
                    if( this.mandatory != null && this.mandatory.length > rowIndex && this.mandatory[rowIndex] )
                    {
                        value = Boolean.TRUE;
                    }
                    break;
                case NAME_COLUMN_INDEX:
                    value = this.targetTableModel.getColumnName( rowIndex );
                    if( value == null )
                    {
                        value = "Feld" + rowIndex;
                    }
                    break;
                case ASSIGNMENT_COLUMN_INDEX:
                    value = this.assignmentColumn.get( rowIndex );
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return value;
        }

        /**
         * Only the assignment column is writable, and it accepts only null (unlink) or an Integer
         * source row.
         */
        @Override
        public void setValueAt( Object aValue, int rowIndex, int columnIndex )
        {
            switch( columnIndex )
            {
                case ASSIGNMENT_COLUMN_INDEX:
                    if( aValue == null || aValue instanceof Integer )
                    {
                        this.assignmentColumn.set( rowIndex, aValue );
                        fireTableCellUpdated( rowIndex, columnIndex );
                        return;
                    }
                    throw new IllegalArgumentException( "illegal type encountered" ); //NON-NLS
                default:
                    throw new IllegalArgumentException( "illegal column encountered" ); //NON-NLS
            }
        }

        @Override
        public String getColumnName( int columnIndex )
        {
            return FieldAssignmentTargetColumnsTableModel.COLUMN_NAMES[columnIndex];
        }
    }

    /**
     * Adds link access to the target table, working on model rows through getModel(); the sort
     * order cycles like the source table's.
     */
    static final class FieldAssignmentTargetColumnsTable extends JXTable
    {

        private static final long serialVersionUID = 1L;

        private static final SortOrder[] SORT_ORDER_CYCLE = { SortOrder.ASCENDING, SortOrder.DESCENDING, SortOrder.UNSORTED };

        public FieldAssignmentTargetColumnsTable( TableModel tableModel )
        {
            super( tableModel );
            tableModel.addTableModelListener( new FieldAssignmentTableModelListener() );
            setSortOrderCycle( FieldAssignmentTargetColumnsTable.SORT_ORDER_CYCLE );
        }

        /**
         * Takes a target model row and returns the linked source model row, or -1 when there is no
         * link. A stored value that IntegerTransformer cannot convert is logged at debug level and
         * also treated as no link.
         */
        public int getMapping( int targetColumn )
        {
            Object val = getModel().getValueAt( targetColumn, FieldAssignmentTargetColumnsTableModel.ASSIGNMENT_COLUMN_INDEX );
            if( val != null )
            {
                try
                {
                    return IntegerTransformer.instance().transform( val );
                }
                catch( FunctorException failure )
                {
                    logger.debug( "handled failure", failure ); //NON-NLS
                }
            }
            return -1;
        }

        /**
         * Writes only the link; keeping the usage counts in step is left to addAssignment.
         */
        public void addMapping( int targetColumn, int sourceColumn )
        {
            getModel().setValueAt( Integer.valueOf( sourceColumn ), targetColumn, FieldAssignmentTargetColumnsTableModel.ASSIGNMENT_COLUMN_INDEX );
        }

        /**
         * Clears only the link; removeAssignment adjusts the usage count.
         */
        public void removeMapping( int targetColumn )
        {
            getModel().setValueAt( null, targetColumn, FieldAssignmentTargetColumnsTableModel.ASSIGNMENT_COLUMN_INDEX );
        }
    }

    /**
     * Installed on the source table. As a drop target it accepts rows dragged from the target
     * table and unlinks the target row selected there; as a drag source it exports the selected
     * source rows as text.
     */
    final class FieldAssignmentSourceColumnsTableTransferHandler extends TransferHandler
    {

        private static final long serialVersionUID = 1L;

        FieldAssignmentTargetColumnsTable dragSource;

        FieldAssignmentSourceColumnsTableTransferHandler( final FieldAssignmentTargetColumnsTable dragSource )
        {
            this.dragSource = dragSource;
        }

        @Override
        protected Transferable createTransferable( JComponent component )
        {
            if( component instanceof FieldAssignmentSourceColumnsTable )
            {
                FieldAssignmentSourceColumnsTable table = (FieldAssignmentSourceColumnsTable)component;
                if( table.getRowSelectionAllowed() || table.getColumnSelectionAllowed() )
                {
                    // Takes the selected rows if row selection is on, otherwise all rows, and the
                    // same for columns. Under JTable's defaults (row selection on, column
                    // selection off), dragging one row exports all three cells of that row.
                    int[] selectedRows = table.getRowSelectionAllowed() ? table.getSelectedRows() : IntStream.range( 0, table.getRowCount() ).toArray();
                    int[] selectedCols = table.getColumnSelectionAllowed() ? table.getSelectedColumns() : IntStream.range( 0, table.getColumnCount() ).toArray();

                    if( selectedRows.length != 0 && selectedCols.length != 0 )
                    {
                        StringBuilder plainStr = new StringBuilder();
                        StringBuilder htmlStr = new StringBuilder();

                        htmlStr.append( "<html>\n<body>\n<table>\n" ); //NON-NLS

                        for( int selectedRow : selectedRows )
                        {
                            htmlStr.append( "<tr>\n" ); //NON-NLS
                            for( int selectedCol : selectedCols )
                            {
                                Object obj = table.getValueAt( selectedRow, selectedCol );
                                String val = obj == null ? "" : obj.toString(); //NON-NLS
                                plainStr.append( val ).append( '\t' );
                                htmlStr.append( "  <td>" ).append( val ).append( "</td>\n" ); //NON-NLS
                            }
                            // Replaces the row's trailing tab with a newline; the builder is never
                            // empty here, because both index arrays were checked to be non-empty.
                            // For cells 1, "Feld2" and "42" the text becomes "1\tFeld2\t42\n".
                            plainStr.deleteCharAt( plainStr.length() - 1 ).append( '\n' );
                            htmlStr.append( "</tr>\n" ); //NON-NLS
                        }
                        // Drops the newline after the last row, so a single row ends up as
                        // "1\tFeld2\t42".
                        plainStr.deleteCharAt( plainStr.length() - 1 );
                        htmlStr.append( "</table>\n</body>\n</html>" ); //NON-NLS

                        // BasicTransferable offers the plain and HTML text; the extra flavor marks
                        // where the drag started. getRicherData returns null for that flavor, so
                        // it carries no object and serves only as the marker that canImport
                        // checks.
                        return new BasicTransferable( plainStr.toString(), htmlStr.toString() )
                        {
                            @Override
                            protected DataFlavor[] getRicherFlavors()
                            {
                                return new DataFlavor[] { FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_FLAVOR };
                            }

                            @Override
                            protected Object getRicherData( DataFlavor flavor ) throws UnsupportedFlavorException
                            {
                                if( FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_FLAVOR.equals( flavor ) )
                                {
                                    return null;
                                }
                                throw new UnsupportedFlavorException( flavor );
                            }
                        };
                    }
                    return null;
                }
                return null;
            }
            return null;
        }

        @Override
        public int getSourceActions( JComponent component )
        {
            // COPY leaves the dragged row in place; nothing is removed from the table it came
            // from.
            return COPY;
        }

        @Override
        public boolean canImport( JComponent component, DataFlavor[] flavors )
        {
            // Only drags that started in the target table are accepted, so dropping a source row
            // back onto the source table is refused.
            return Arrays.stream( flavors ).anyMatch( FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_FLAVOR::equals );
        }

        @Override
        public boolean importData( JComponent component, Transferable transferable )
        {
            // The transferable's content is ignored: the row to unlink is the one currently
            // selected in the target table the drag came from, mapped to its model index. The
            // method returns false when that row has no link.
            int row = this.dragSource.convertRowIndexToModel( this.dragSource.getSelectedRow() );
            int sourceColumn = this.dragSource.getMapping( row );
            if( sourceColumn == -1 )
            {
                return false;
            }
            removeAssignment( row, sourceColumn );
            return true;
        }
    }

    /**
     * Installed on the target table. As a drop target it links the selected target row to the
     * source row being dragged; as a drag source it exports its selected rows as text in the same
     * format as the source handler.
     */
    final class FieldAssignmentTargetColumnsTableTransferHandler extends TransferHandler
    {

        private static final long serialVersionUID = 1L;

        FieldAssignmentSourceColumnsTable dragSource;

        FieldAssignmentTargetColumnsTableTransferHandler( final FieldAssignmentSourceColumnsTable dragSource )
        {
            this.dragSource = dragSource;
        }

        @Override
        protected Transferable createTransferable( JComponent component )
        {
            if( component instanceof FieldAssignmentTargetColumnsTable )
            {
                FieldAssignmentTargetColumnsTable table = (FieldAssignmentTargetColumnsTable)component;
                if( table.getRowSelectionAllowed() || table.getColumnSelectionAllowed() )
                {
                    int[] selectedRows = table.getRowSelectionAllowed() ? table.getSelectedRows() : IntStream.range( 0, table.getRowCount() ).toArray();
                    int[] selectedCols = table.getColumnSelectionAllowed() ? table.getSelectedColumns() : IntStream.range( 0, table.getColumnCount() ).toArray();

                    if( selectedRows.length != 0 && selectedCols.length != 0 )
                    {
                        StringBuilder plainStr = new StringBuilder();
                        StringBuilder htmlStr = new StringBuilder();

                        htmlStr.append( "<html>\n<body>\n<table>\n" ); //NON-NLS

                        for( int selectedRow : selectedRows )
                        {
                            htmlStr.append( "<tr>\n" ); //NON-NLS
                            for( int selectedCol : selectedCols )
                            {
                                Object obj = table.getValueAt( selectedRow, selectedCol );
                                String val = obj == null ? "" : obj.toString(); //NON-NLS
                                plainStr.append( val ).append( '\t' );
                                htmlStr.append( "  <td>" ).append( val ).append( "</td>\n" ); //NON-NLS
                            }
                            plainStr.deleteCharAt( plainStr.length() - 1 ).append( '\n' );
                            htmlStr.append( "</tr>\n" ); //NON-NLS
                        }
                        plainStr.deleteCharAt( plainStr.length() - 1 );
                        htmlStr.append( "</table>\n</body>\n</html>" ); //NON-NLS

                        return new BasicTransferable( plainStr.toString(), htmlStr.toString() )
                        {
                            @Override
                            protected DataFlavor[] getRicherFlavors()
                            {
                                return new DataFlavor[] { FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_FLAVOR };
                            }

                            @Override
                            protected Object getRicherData( DataFlavor flavor ) throws UnsupportedFlavorException
                            {
                                if( FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_FLAVOR.equals( flavor ) )
                                {
                                    return null;
                                }
                                throw new UnsupportedFlavorException( flavor );
                            }
                        };
                    }
                    return null;
                }
                return null;
            }
            return null;
        }

        @Override
        public int getSourceActions( JComponent component )
        {
            return COPY;
        }

        @Override
        public boolean canImport( JComponent component, DataFlavor[] flavors )
        {
            // Only drags that started in the source table are accepted, so rows of the target
            // table cannot be dropped onto each other.
            return Arrays.stream( flavors ).anyMatch( FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_FLAVOR::equals );
        }

        @Override
        public boolean importData( JComponent component, Transferable transferable )
        {
            // Both rows are read from selections. JTable's default USE_SELECTION drop mode moves
            // the selection to the row under the pointer while dragging, so the drop target's
            // selected row is the drop row, and the source table's selected row is the dragged
            // one. Both are mapped to model indices before linking.
            FieldAssignmentTargetColumnsTable dropTarget = (FieldAssignmentTargetColumnsTable)component;
            int targetColumn = dropTarget.getSelectedRow();
            int sourceColumn = this.dragSource.getSelectedRow();

            int modelTargetColumn = dropTarget.convertRowIndexToModel( targetColumn );
            int modelSourceColumn = this.dragSource.convertRowIndexToModel( sourceColumn );
            return addAssignment( modelTargetColumn, modelSourceColumn );
        }
    }

    /**
     * Draws counts and flags as an icon. A true Boolean or any non-zero Number shows the flag with
     * the text cleared and centred, so a usage count of 2 shows the flag and 0 shows nothing;
     * other values keep their text, left-aligned.
     */
    static final class FlagIconTableCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private final transient Icon icon = new ImageIcon( this.getClass().getResource( "flag.gif" ) ); //NON-NLS

        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            Component rendererComponent = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            JLabel label = (JLabel)rendererComponent;
            if( value instanceof Boolean )
            {
                Boolean boolValue = (Boolean)value;
                // The renderer is one label reused for every cell, so the icon and alignment are
                // set on every call, including back to null and LEFT in the last branch; otherwise
                // one cell's flag would show up in the next cell painted.
                setIcon( boolValue.booleanValue() ? this.icon : null );
                label.setText( "" ); //NON-NLS
                label.setHorizontalAlignment( SwingConstants.CENTER );
            }
            else if( value instanceof Number )
            {
                Number numberValue = (Number)value;
                setIcon( numberValue.longValue() != 0L ? this.icon : null );
                label.setText( "" ); //NON-NLS
                label.setHorizontalAlignment( SwingConstants.CENTER );
            }
            else
            {
                setIcon( null );
                label.setHorizontalAlignment( SwingConstants.LEFT );
            }
            return rendererComponent;
        }
    }

    /**
     * Listeners are kept in the listenerList inherited from JComponent, under the
     * FieldAssignmentListener class key.
     */
    public void addFieldAssignmentListener( FieldAssignmentListener listener )
    {
        this.listenerList.add( FieldAssignmentListener.class, listener );
    }

    public void removeFieldAssignmentListener( FieldAssignmentListener listener )
    {
        this.listenerList.remove( FieldAssignmentListener.class, listener );
    }

    /**
     * Called by addAssignment and removeAssignment after each change, with this panel as the event
     * source.
     */
    void fireFieldAssignmentChanged( Object source )
    {
        // Guaranteed to return a non-null array
        Object[] listeners = this.listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        FieldAssignmentEvent assignmentEvent = null;
        // The list stores pairs of (class, listener). For [FieldAssignmentListener.class, a,
        // X.class, b, FieldAssignmentListener.class, c], i starts at 4 and notifies c, skips 2,
        // then notifies a at 0. One event object is created on the first match and shared, and
        // none is created when there is no listener.
        for( int i = listeners.length - 2; i >= 0; i -= 2 )
        {
            if( FieldAssignmentListener.class.equals( listeners[i] ) )
            {
                if( assignmentEvent == null )
                {
                    assignmentEvent = new FieldAssignmentEvent( source );
                }
                ( (FieldAssignmentListener)listeners[i + 1] ).assignmentChanged( assignmentEvent );
            }
        }
    }
}
