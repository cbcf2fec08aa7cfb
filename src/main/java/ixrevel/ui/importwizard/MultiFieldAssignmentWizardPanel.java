/*
 * Wizard panel that keeps an ordered list of named field mappings, each an array giving a source
 * column index, or -1, for every target attribute. The mappings are shown in a tree whose levels
 * are mappings, one assignment per target field, and preview values of the assigned source column.
 * update() points the model at the wizard's preview table and reloads the mappings from the wizard
 * Properties under keys numbered from 1. Each tree model event writes the whole list back through
 * storeOptions, and oldMappingCount tells it which numbered keys from a longer earlier list to
 * remove. Side buttons move, add, duplicate, edit and delete the selected mapping, and a selection
 * listener enables them only while a mapping node is selected.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.SimpleTableModelDataObjectMetaData;
import ixrevel.ui.swing.tree.AbstractTreeModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTree;

/**
 * importAssistant import wizard: Panel for multiple field assignments.
 */
final class MultiFieldAssignmentWizardPanel extends AbstractImportWizardPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Joined as "mappings" + n + NAME_SUFFIX, so the second mapping's name is stored under
     * mappings2.name.
     */
    private static final String NAME_SUFFIX = ".name";    // suffix appended to property keys to store/load name of a mapping

    // icons
    final ImageIcon mapIcon = new ImageIcon(MultiFieldAssignmentWizardPanel.this.getClass().getResource("map.gif"));
    /**
     * The renderer gives mapIcon to Mapping nodes and this icon to Assignment nodes; both are
     * looked up with getClass().getResource, so the gif files must sit beside this class on the
     * classpath.
     */
    final ImageIcon mapEntryIcon = new ImageIcon(MultiFieldAssignmentWizardPanel.this.getClass().getResource("mapentry.gif"));

    /**
     * A named assignment array; it has no equals override, so indexOf and remove in the model
     * match the same instance, not an equal one.
     */
    static final class Mapping {
        static final String STANDARD_MAPPING_NAME = "Standard";
        String name;    // name of mapping
        /**
         * For example {2, -1} assigns source column 2 to target 0 and leaves target 1 unassigned;
         * the array stays null for a mapping created by newMapping or as the standard fallback.
         */
        int[] assignments;   // field assignments, array index is target, value is index of source

        /**
         * Leaves both name and assignments null; makeMapping uses it and addMapping(String, int[])
         * then fills the fields.
         */
        Mapping() {
        }

        Mapping(String name) {
            this.name = name;
        }

        /**
         * Used as a method reference in testMappingName; it can return null after a name edit
         * committed with a null value.
         */
        String getName() {
            return name;
        }
    }

    /**
     * Utility class for a single mapping entry in the assignment tree.
     */
    static final class Assignment {

        /**
         * Display text "target label : source name", built fresh on each getChild call, so the
         * node for one position is a new object every time it is asked for.
         */
        String label;
        /**
         * -1 means no source column; such an assignment then has no preview children.
         */
        int sourceColumnIndex;
    }

    /**
     * Tree model to display a list of Mappings, which themself are arrays of integers.
     */
    static final class MappingTreeModel extends AbstractTreeModel {

        /**
         * Caps preview rows per assignment; with 100 source rows an assignment gets 26 children,
         * indices 0 to 24 giving "[1] = ..." to "[25] = ..." and index 25 the ellipsis, while with
         * 10 rows it gets 10 children.
         */
        static final int PREVIEW_LIMIT = 25;
        /**
         * Plain sentinel, matched by identity in getChild, getChildCount and getIndexOfChild; the
         * tree hides it.
         */
        final Object root = new Object();
        /**
         * List order is display order and also the numbering that storeOptions writes, starting at
         * 1.
         */
        final List<Mapping> mappings = new ArrayList<>();
        /**
         * Must be set before any assignment with a source column is expanded or counted, since
         * getChild and getChildCount read rows and column names from it.
         */
        TableModel sourceTableModel;
        /**
         * Every Mapping node gets getAttributeCount children from this, whatever the length of its
         * assignments array.
         */
        DataObjectMetaData targetMetaData;

        public MappingTreeModel(DataObjectMetaData targetMetaData) {
            this.targetMetaData = targetMetaData;
        }

        /**
         * Fires no event; updateTreeModel follows it with loadOptions, whose reload refreshes the
         * tree.
         */
        public final void setSourceTableModel(TableModel sourceTableModel) {
            this.sourceTableModel = sourceTableModel;
        }

        public final TableModel getSourceTableModel() {
            return sourceTableModel;
        }

        /**
         * Exposes the live list, read-only by type, so storeOptions can walk it in display order.
         */
        final Iterable<Mapping> mappings() {
            return mappings;
        }

        /**
         * Fires no event and leaves the tree stale until a reload, as loadOptions does next.
         */
        public void clear() {
            mappings.clear();
        }

        /**
         * Swaps the mapping with its predecessor, or with the last entry when it is first and wrap
         * is set, so [A, B, C] with moveUp(A, true) becomes [C, B, A]; it returns false on an
         * empty list, an unknown mapping, or the first entry without wrap.
         */
        public boolean moveUp(Mapping mapping, boolean wrap) {
            if (mappings.isEmpty()) {
                return false;
            } else {
                int index = mappings.indexOf(mapping);
                if (index != -1) {
                    int siblingIndex = index - 1;
                    if (siblingIndex == -1) {
                        if (!wrap) {
                            return false;
                        }
                        siblingIndex = mappings.size() - 1;
                    }
                    Mapping sibling = mappings.get(siblingIndex);
                    mappings.set(siblingIndex, mapping);
                    mappings.set(index, sibling);
                    // The structure event also reaches the panel's listener, which stores the new
                    // order.
                    reload();
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Mirror of moveUp: swaps with the successor, or with entry 0 when the mapping is last and
         * wrap is set, so [A, B, C] with moveDown(C, true) becomes [C, B, A].
         */
        public boolean moveDown(Mapping mapping, boolean wrap) {
            if (mappings.isEmpty()) {
                return false;
            } else {
                int index = mappings.indexOf(mapping);
                if (index != -1) {
                    int siblingIndex = index + 1;
                    if (siblingIndex == mappings.size()) {
                        if (!wrap) {
                            return false;
                        }
                        siblingIndex = 0;
                    }
                    Mapping sibling = mappings.get(siblingIndex);
                    mappings.set(siblingIndex, mapping);
                    mappings.set(index, sibling);
                    reload();
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Stores the array reference as given and fires no event; the caller must reload.
         */
        public boolean addMapping(String name, int[] assignments) {
            Mapping mapping = MappingTreeModel.makeMapping();
            mapping.name = name;
            mapping.assignments = assignments;
            return addMapping(mapping);
        }

        /**
         * No name or duplicate check, so loaded names may repeat; ArrayList.add returns true here.
         */
        public boolean addMapping(Mapping mapping) {
            return mappings.add(mapping);
        }

        /**
         * Removes by identity, as Mapping keeps Object.equals, and returns false when the mapping
         * is absent.
         */
        public boolean removeMapping(Mapping mapping) {
            return mappings.remove(mapping);
        }

        /**
         * Returns an unattached mapping with null assignments; callers add it and reload.
         */
        public Mapping newMapping() {
            return new Mapping(makeNextMappingNameForNew());
        }

        /**
         * The copy shares the source's int[] reference, so a change made inside that array shows
         * in both mappings until one is given a new array.
         */
        public Mapping copyMapping(Mapping source) {
            Mapping ret = new Mapping(makeNextMappingNameForCopyOf(source));
            ret.assignments = source.assignments;
            return ret;
        }

        public static Mapping makeMapping() {
            return new Mapping();
        }

        /**
         * Returns the first free name among the base name, then base + " (2)", " (3)" and so on;
         * with the base and " (2)" taken, it yields " (3)".
         */
        private String makeNextMappingNameForNew() {
            String baseName = "Neue Feldzuordnung";
            if (testMappingName(baseName)) {
                return baseName;
            }
            for (int i = 2; i < Integer.MAX_VALUE; i++) {
                String name = baseName + " (" + i + ")";
                if (testMappingName(name)) {
                    return name;
                }
            }
            return baseName;
        }

        /**
         * Same search for copies: "Kopie von X" first, then "Kopie (2) von X", "Kopie (3) von X"
         * and so on.
         */
        private String makeNextMappingNameForCopyOf(Mapping mapping) {
            String baseName = "Kopie von " + mapping.name;
            if (testMappingName(baseName)) {
                return baseName;
            }
            for (int i = 2; i < Integer.MAX_VALUE; i++) {
                String name = "Kopie (" + i + ") von " + mapping.name;
                if (testMappingName(name)) {
                    return name;
                }
            }
            return baseName;
        }

        /**
         * True when no mapping already carries exactly this name; mappings whose name is null
         * never block a name, since name.equals(null) is false.
         */
        private boolean testMappingName(String name) {
            if (null == name) {
                throw new IllegalArgumentException();
            }
            return mappings.stream()
                    .map(Mapping::getName)
                    .noneMatch(name::equals);
        }

        /**
         * A structure change at the root with no child indices makes JTree rebuild every row,
         * collapsing expanded mappings and dropping the selection; the event also triggers the
         * panel's store through its listener.
         */
        public void reload() {
            fireTreeStructureChanged(this, new Object[]{root}, null, null);
        }

        @Override
        public Object getRoot() {
            return root;
        }

        @Override
        public Object getChild(Object parent, int index) {
            // Three node levels: the root yields mappings by list index, a Mapping yields one
            // Assignment per target attribute index, and an Assignment yields preview strings by
            // source row.
            if (parent == root) {
                return mappings.get(index);
            } else if (parent instanceof Mapping) {
                String sourceColumnName = "";
                int sourceColumnIndex = -1;
                Mapping mapping = (Mapping) parent;
                // An assignments array that is null or shorter than the attribute count leaves the
                // target with an empty source name and index -1; with {3, -1}, index 0 shows
                // column 3 and index 1 shows nothing.
                if (null != mapping.assignments && index < mapping.assignments.length) {
                    sourceColumnIndex = mapping.assignments[index];
                    // source index is zero-based, -1 indicates no assignment
                    if (sourceColumnIndex != -1) {
                        sourceColumnName = FieldAssignmentPanel.FieldAssignmentSourceColumnsTableModel.maskFieldName(sourceColumnIndex, sourceTableModel.getColumnName(sourceColumnIndex));
                    }
                }
                Assignment assignment = new Assignment();
                assignment.label = targetMetaData.getAttributeLabel(index) + " : " + sourceColumnName;
                assignment.sourceColumnIndex = sourceColumnIndex;
                return assignment;
            } else if (parent instanceof Assignment) {
                Assignment assignment = (Assignment) parent;
                // Only reached with index 25, the extra child that getChildCount adds.
                if (index == PREVIEW_LIMIT) {
                    return "[...] = < ... >";
                } else {
                    // index is the source row; the label is 1-based, so row 0 shows as "[1] =
                    // value".
                    Object value = sourceTableModel.getValueAt(index, assignment.sourceColumnIndex);
                    return "[" + (index + 1) + "] = " + value;
                }
            } else {
                // Preview strings are leaves and have no children.
                return null;
            }
        }

        @Override
        public int getChildCount(Object parent) {
            int count = 0;
            if (parent == root) {
                count = mappings.size();
            } else if (parent instanceof Mapping) {
                count = targetMetaData.getAttributeCount();
            } else if (parent instanceof Assignment) {
                Assignment assignment = (Assignment) parent;
                // An unassigned field reports 0 children, so no preview is built for it.
                if (assignment.sourceColumnIndex != -1) {
                    // show 25 items, which is a preview. If there are more, add one
                    // element to the preview, which is not a regular value but an ellipsis
                    count = Math.min(sourceTableModel.getRowCount(), PREVIEW_LIMIT + 1);
                }
            }
            return count;
        }

        @Override
        public boolean isLeaf(Object node) {
            // Only preview strings are leaves; Mapping and Assignment nodes stay non-leaf even
            // with no children, so the renderer gives them folder-style icons.
            return node instanceof String;
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
            // Reached when the cell editor commits; isPathEditable limits editing to mapping
            // nodes, and the new name is not checked for uniqueness.
            if (path.getLastPathComponent() instanceof Mapping) {
                Mapping mapping = (Mapping) path.getLastPathComponent();
                mapping.name = null == newValue ? null : newValue.toString();
                // Reports the change as a node-changed event of the root's child, which also
                // reaches the panel's listener and so stores the new name.
                int[] childIndices = {mappings.indexOf(mapping)};
                Object[] children = {mapping};
                fireTreeNodesChanged(this, path.getParentPath().getPath(), childIndices, children);
            } else {
                throw new IllegalArgumentException("Unexpected value change encountered.");
            }
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            // Only children of the root are resolved; for any other parent it answers -1.
            int indexOfChild = -1;
            if (parent == root) {
                indexOfChild = mappings.indexOf(child);
            }
            return indexOfChild;
        }
    }

    // we remember which target fields are mandatory
    final boolean[] mandatory;
    /**
     * Shows mappingTreeModel; the button actions read its single selection path.
     */
    JTree mappingTree;
    MappingTreeModel mappingTreeModel;
    /**
     * Mapping count the properties held after the last load or store; storeOptions clears numbered
     * keys from its current count up to this value, and loadOptions sets it before the standard
     * fallback is added, so it can be 0.
     */
    int oldMappingCount;

    /**
     * Creates a new instance of MultiFieldAssignmentWizardPanel
     */
    public MultiFieldAssignmentWizardPanel(ImportWizardComponents wizardComponents) {
        super(wizardComponents);

        // set banner info
        this.setBannerTitle("Mehrfach-Import");
        this.setBannerText("Zusätzliche Feldzuordnungen über Erweiterungs-Tasten hinzufügen.");

        // determine mandatory fields
        DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
        // One flag per target attribute index, passed to the edit dialog's reset.
        mandatory = new boolean[targetMetaData.getAttributeCount()];
        for (int i = 0; i < mandatory.length; ++i) {
            mandatory[i] = targetMetaData.isMandatory(i);
        }

        DataObjectMetaData metaData = this.getImportWizardComponents().getTargetMetaData();
        mappingTreeModel = new MappingTreeModel(metaData);
        // Every model event stores the whole list, then updates the direct switch, then records
        // the count.
        mappingTreeModel.addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                doOnChange();
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
                doOnChange();
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e) {
                doOnChange();
            }

            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                doOnChange();
            }

            private void doOnChange() {
                // Must run before oldMappingCount is updated: with three stored mappings and one
                // deleted, storeOptions writes keys 1 and 2 and clears 3, which it would skip if
                // the count were already 2.
                storeOptions();
                toggleDirectSwitchToReadWizardPanel();
                oldMappingCount = mappingTreeModel.getChildCount(mappingTreeModel.getRoot());
            }
        });

        // Tree that shows mapping names and assignment labels, falling back to the superclass text
        // for preview strings or a null mapping name.
        mappingTree = new JXTree(mappingTreeModel) {
            private static final long serialVersionUID = 1L;

            @Override
            public String convertValueToText(Object value, boolean selected,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                String stringValue = null;
                if (value instanceof Mapping) {
                    stringValue = ((Mapping) value).name;
                } else if (value instanceof Assignment) {
                    stringValue = ((Assignment) value).label;
                }
                if (null != stringValue) {
                    return stringValue;
                } else {
                    return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
                }
            }

            @Override
            public boolean isPathEditable(TreePath path) {
                // allow editing mapping names , which are displayed one deep in the tree
                return path.getPathCount() == 2;
            }
        };
        // Editing is further limited by isPathEditable; a committed edit reaches
        // valueForPathChanged.
        mappingTree.setEditable(true);
        mappingTree.setRootVisible(false);
        mappingTree.setShowsRootHandles(true);
        mappingTree.expandRow(0);
        // Single selection lets each action and the selection listener act on one path.
        mappingTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // use default cell renderer, otherwise there is no editor
        DefaultTreeCellRenderer customTreeCellRenderer = new DefaultTreeCellRenderer() {
            private static final long serialVersionUID = 1L;

            {
                // Preview strings, the only leaves, are drawn without an icon.
                setLeafIcon(null);
            }

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                Icon newIcon = null;
                if (value instanceof Mapping) {
                    newIcon = mapIcon;
                } else if (value instanceof Assignment) {
                    newIcon = mapEntryIcon;
                }
                // The open or closed icon is reset on the shared renderer for each non-leaf row
                // before the superclass paints it, so a row never keeps the previous row's icon.
                if (!leaf) {
                    if (expanded) {
                        setOpenIcon(newIcon);
                    } else {
                        setClosedIcon(newIcon);
                    }
                }
                return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            }
        };
        mappingTree.setCellRenderer(customTreeCellRenderer);
        // The editor is built on the same renderer, so a mapping name being edited keeps its icon.
        DefaultTreeCellEditor customTreeCellEditor = new DefaultTreeCellEditor(mappingTree, customTreeCellRenderer);
        mappingTree.setCellEditor(customTreeCellEditor);
        JScrollPane scrollPane = new JScrollPane(mappingTree);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        Border border = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
        scrollPane.setBorder(border);

        // arrow up
        JButton upButton = new JButton(new AbstractAction(null, new ImageIcon(MultiFieldAssignmentWizardPanel.this.getClass().getResource("up.gif"))) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is enabled only while a mapping is selected, so a selection path
                // exists here.
                TreePath path = mappingTree.getSelectionModel().getSelectionPath();
                if (path.getLastPathComponent() instanceof Mapping) {
                    Mapping mapping = (Mapping) path.getLastPathComponent();
                    // Without wrap the first mapping stays in place; after the reload clears the
                    // selection, the same root-to-mapping path is selected again, which also
                    // enables the buttons again.
                    if (mappingTreeModel.moveUp(mapping, false)) {
                        mappingTree.setSelectionPath(path);
                    }
                }
            }
        });
        // Enabled by the selection listener once a mapping is selected.
        upButton.setEnabled(false);
        upButton.setToolTipText("Ausgewählte Feldzuordnung nach oben verschieben.");

        // arrow down
        JButton downButton = new JButton(new AbstractAction(null, new ImageIcon(MultiFieldAssignmentWizardPanel.this.getClass().getResource("down.gif"))) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath path = mappingTree.getSelectionModel().getSelectionPath();
                if (path.getLastPathComponent() instanceof Mapping) {
                    Mapping mapping = (Mapping) path.getLastPathComponent();
                    if (mappingTreeModel.moveDown(mapping, false)) {
                        mappingTree.setSelectionPath(path);
                    }
                }
            }
        });
        downButton.setEnabled(false);
        downButton.setToolTipText("Ausgewählte Feldzuordnung nach unten verschieben.");

        // add mapping button
        JButton appendButton = new JButton();
        appendButton.setAction(new AbstractAction(null, new ImageIcon(MultiFieldAssignmentWizardPanel.this.getClass().getResource("newmap.gif"))) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The new mapping goes to the end of the list with an unused name and no
                // assignments.
                Mapping mapping = mappingTreeModel.newMapping();
                mappingTreeModel.addMapping(mapping);
                mappingTreeModel.reload();

                // After the reload every mapping is collapsed, so rows match list indices; with
                // three mappings the new one sits at index and row 3.
                mappingTree.setSelectionRow(mappingTreeModel.getChildCount(mappingTreeModel.getRoot()) - 1);
            }
        });
        appendButton.setToolTipText("Neue Feldzuordung einfügen.");

        // duplicate mapping button
        JButton duplicateButton = new JButton();
        duplicateButton.setAction(new AbstractAction(null, new ImageIcon(MultiFieldAssignmentWizardPanel.this.getClass().getResource("dupmap.gif"))) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath path = mappingTree.getSelectionModel().getSelectionPath();
                if (path.getLastPathComponent() instanceof Mapping) {
                    Mapping mapping = (Mapping) path.getLastPathComponent();
                    // The copy is appended at the end, not next to the original, and selected by
                    // path.
                    Mapping mappingCopy = mappingTreeModel.copyMapping(mapping);
                    mappingTreeModel.addMapping(mappingCopy);
                    mappingTreeModel.reload();
                    TreePath newPath = path.getParentPath().pathByAddingChild(mappingCopy);
                    mappingTree.setSelectionPath(newPath);
                }
            }
        });
        duplicateButton.setEnabled(false);
        duplicateButton.setToolTipText("Ausgewählte Feldzuordnung duplizieren.");

        // edit mapping button
        JButton editButton = new JButton();
        editButton.setAction(new AbstractAction(null, new ImageIcon(MultiFieldAssignmentWizardPanel.this.getClass().getResource("mapprops.gif"))) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (mappingTree.getSelectionModel().getSelectionPath().getLastPathComponent() instanceof Mapping) {
                    Mapping mapping = (Mapping) mappingTree.getSelectionModel().getSelectionPath().getLastPathComponent();
                    // create the field assignment dialog
                    FieldAssignmentDialog dialog = new FieldAssignmentDialog(MultiFieldAssignmentWizardPanel.this.getImportWizardComponents().getWizard(), MultiFieldAssignmentWizardPanel.this.getImportWizardComponents().getWizard().getDefaultRenderer());
                    // Sized to match the wizard window.
                    dialog.setSize(MultiFieldAssignmentWizardPanel.this.getImportWizardComponents().getWizard().getSize());
                    dialog.setTitle("Feldzuordnung bearbeiten");
                    dialog.setLocationRelativeTo(editButton);
                    ImportWizardComponents wizardComponents = MultiFieldAssignmentWizardPanel.this.getImportWizardComponents();
                    TableModel previewTableModel = wizardComponents.getPreviewTableModel();
                    DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
                    TableModel targetTableModel = new DataObjectMetaDataTableModelAdapter(targetMetaData);
                    dialog.fieldAssignmentPanel.reset(previewTableModel, targetTableModel, mandatory);           // load previously stored assignments
                    dialog.fieldAssignmentPanel.addAssignments(mapping.assignments);
                    int status = dialog.showFieldAssignmentDialog();
                    // Anything but OK leaves the mapping unchanged.
                    if (status == FieldAssignmentDialog.OK_OPTION) {
                        // store updated field assignment
                        mapping.assignments = dialog.fieldAssignmentPanel.getAssignments();
                        storeOptions();
                        toggleDirectSwitchToReadWizardPanel();
                        mappingTreeModel.reload();
                    }
                }
            }
        });
        editButton.setEnabled(false);
        editButton.setToolTipText("Ausgewählte Feldzuordnung bearbeiten.");

        // delete mapping button
        JButton deleteButton = new JButton();
        deleteButton.setAction(new AbstractAction(null, new ImageIcon(MultiFieldAssignmentWizardPanel.this.getClass().getResource("delete.gif"))) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (mappingTree.getSelectionModel().getSelectionPath().getLastPathComponent() instanceof Mapping) {
                    Mapping mapping = (Mapping) mappingTree.getSelectionModel().getSelectionPath().getLastPathComponent();
                    // Read before removeMapping; reload collapses every mapping, so that a
                    // mapping's row is then its index.
                    int selectedIndex = mappingTreeModel.getIndexOfChild(mappingTreeModel.getRoot(), mapping);
                    mappingTreeModel.removeMapping(mapping);
                    mappingTreeModel.reload();
                    // select the previous row
                    int selectionRow = selectedIndex == 0 ? 0 : selectedIndex - 1;
                    // Deleting index 2 selects row 1; deleting index 0 selects row 0, which is now
                    // the former second mapping.
                    mappingTree.setSelectionRow(selectionRow);
                }
            }
        });
        deleteButton.setEnabled(false);
        deleteButton.setToolTipText("Ausgewählte Feldzuordnung löschen.");

        // e.getPath is the first changed path; a removed path, or any node other than a mapping,
        // disables every button.
        mappingTree.getSelectionModel().addTreeSelectionListener(e -> {
            TreePath path = e.getPath();
            Object node = path.getLastPathComponent();
            if (e.isAddedPath() && node instanceof Mapping) {
                upButton.setEnabled(true);
                downButton.setEnabled(true);
                duplicateButton.setEnabled(true);
                editButton.setEnabled(true);
                // Delete needs more than one mapping, so the list never drops below the one
                // mapping loadOptions guarantees.
                deleteButton.setEnabled(mappingTreeModel.getChildCount(mappingTreeModel.getRoot()) > 1);
            } else {
                upButton.setEnabled(false);
                downButton.setEnabled(false);
                duplicateButton.setEnabled(false);
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
        });

        // create a panel to contain the command buttons for the tree
        JPanel treeCmdPanel = new JPanel(new TableLayout(
                new double[][]{
                    {TableLayout.PREFERRED},
                    {TableLayout.PREFERRED, 4, TableLayout.PREFERRED, 8, TableLayout.PREFERRED, 4, TableLayout.PREFERRED, 4, TableLayout.PREFERRED, 4, TableLayout.PREFERRED, TableLayout.FILL}
                }));
        Border cmdPanelBorder = BorderFactory.createEmptyBorder(0, 4, 0, 0);
        treeCmdPanel.setBorder(cmdPanelBorder);

        // Buttons sit in the PREFERRED rows 0 to 10; the odd rows are gaps, 8 pixels after the
        // move pair and 4 elsewhere, and the final FILL row keeps them at the top.
        treeCmdPanel.add(upButton, "0,0");
        treeCmdPanel.add(downButton, "0,2");
        treeCmdPanel.add(appendButton, "0,4");
        treeCmdPanel.add(duplicateButton, "0,6");
        treeCmdPanel.add(editButton, "0,8");
        treeCmdPanel.add(deleteButton, "0,10");

        // create a panel to contain the tree and the command buttons
        JPanel treePanel = new JPanel(new BorderLayout());
        // These strings equal BorderLayout.CENTER and BorderLayout.EAST.
        treePanel.add(scrollPane, "Center");
        treePanel.add(treeCmdPanel, "East");
        Border treePanelBorder = BorderFactory.createEmptyBorder(7, 0, 0, 0);
        treePanel.setBorder(treePanelBorder);

        // the main panel is inside the pane, which is in the wizard dialog. Place it in the
        // middle column, with relative margins on the left and right and a small gap below
        this.getWizardPane().setLayout(new TableLayout(
                new double[][]{
                    {0.15, TableLayout.FILL, 0.15},
                    {TableLayout.FILL, 14}
                }));
        // Cell "1,0" is the middle column and top row; the side columns each take 15 percent of
        // the width and the 14 pixel row below stays empty.
        this.getWizardPane().add(treePanel, "1,0");
    }

    /**
     * Serialization is disabled for this class.
     */
    private void writeObject(java.io.ObjectOutputStream oos) throws IOException {
        // Any attempt to serialize the panel fails with this exception.
        throw new IOException("This class is NOT serializable!");
    }

    @Override
    public void update() {
        // Rebuilds the tree from the current properties each time the panel is updated.
        updateTreeModel();
    }

    public void next() {
        // Moves on to the panel that reads the data.
        switchPanel(getWizardPanel(ReadWizardPanel.class));
    }

    void updateTreeModel() {
        // clear tree model and fill it 
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        TableModel previewTableModel = wizardComponents.getPreviewTableModel();
        // Only a different table instance replaces the source; the tree is then emptied and
        // refilled.
        if (mappingTreeModel.getSourceTableModel() != previewTableModel) {
            mappingTreeModel.setSourceTableModel(previewTableModel);
        }
        mappingTreeModel.clear();
        // Its reload fires an event, so the listener at once writes back what was loaded,
        // including out-of-range indices reset to -1 and any standard mapping added.
        loadOptions();
    }

    private void loadOptions() {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        Properties props = wizardComponents.getProperties();
        DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
        SimpleTableModelDataObjectMetaData sourceMetaData = new SimpleTableModelDataObjectMetaData(wizardComponents.getPreviewTableModel());
        int i = 1;
        int[] assignments = null;
        String assignmentName = null;
        // Reads numbered mappings 1, 2, 3 and so on until loadAssignments returns null, so a gap
        // in the numbering ends loading; a missing name defaults to "Standard".
        while ((assignments = FieldAssignmentWizardPanel.loadAssignments(props, Integer.toString(i), sourceMetaData, targetMetaData)) != null) {
            assignmentName = props.getProperty("mappings" + Integer.toString(i) + NAME_SUFFIX, Mapping.STANDARD_MAPPING_NAME);

            // a stored mapping may refer to source fields beyond the current number of
            // source fields; treat those like unassigned fields (-1)
            for (int j = 0; j < assignments.length; ++j) {
                // With 5 source columns, a stored index of 7 becomes -1.
                if (assignments[j] >= sourceMetaData.getAttributeCount()) {
                    assignments[j] = -1;
                }
            }
            mappingTreeModel.addMapping(assignmentName, assignments);
            ++i;
        }
        // Counted before the fallback is added, so empty properties give 0 and the next store
        // writes key 1 without clearing anything.
        oldMappingCount = mappingTreeModel.getChildCount(mappingTreeModel.getRoot());

        // always provide at least one mapping
        if (oldMappingCount == 0) {
            // This fallback has null assignments, so every target field shows no source.
            mappingTreeModel.addMapping(new Mapping(Mapping.STANDARD_MAPPING_NAME));
        }

        mappingTreeModel.reload();
    }

    final void storeOptions() {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        Properties properties = wizardComponents.getProperties();
        SimpleTableModelDataObjectMetaData sourceMetaData = new SimpleTableModelDataObjectMetaData(wizardComponents.getPreviewTableModel());
        DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();

        // Numbering starts at 1, as in loadOptions.
        int mappingCount = 0;
        for (Mapping mapping : mappingTreeModel.mappings()) {
            mappingCount++;
            FieldAssignmentWizardPanel.storeAssignments(properties, Integer.toString(mappingCount), sourceMetaData, targetMetaData, mapping.assignments);
            properties.setProperty("mappings" + Integer.toString(mappingCount) + NAME_SUFFIX, mapping.name);
        }
        // if the current mapping count is smaller than the previous count, we must delete the
        // previously stored mappings from the properties
        for (int i = mappingCount; i < oldMappingCount; ++i) {
            FieldAssignmentWizardPanel.clearAssignments(properties, Integer.toString(i + 1));
            properties.remove("mappings" + Integer.toString(i + 1) + NAME_SUFFIX);
        }
    }

    /**
     * Static method to load multiple assignments from a config file.
     */
    static int[][] loadAssignments(Properties props, DataObjectMetaData sourceMetaData, DataObjectMetaData targetMetaData) {
        // Same numbered loop as loadOptions, but it keeps stored indices unchanged, ignores names
        // and returns an empty array when nothing is stored.
        List<int[]> list = new ArrayList<int[]>();
        int mapping = 1;
        int[] assignment = null;
        while ((assignment = FieldAssignmentWizardPanel.loadAssignments(props, String.valueOf(mapping), sourceMetaData, targetMetaData)) != null) {
            list.add(assignment);
            ++mapping;
        }
        int[][] ret = new int[list.size()][];
        list.toArray(ret);
        return ret;
    }
}
