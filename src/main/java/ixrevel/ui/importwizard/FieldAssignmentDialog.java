package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Modaler <code>JDialog</code> zur Feldzuordnung.
 *
 */
final class FieldAssignmentDialog extends JDialog {

    /**
     * Serial identifier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kontrollieren des Exit-Status - erfolgreiche Beendigung.
     */
    public static final int OK_OPTION = 0;

    /**
     * Kontrollieren des Exit-Status - Benutzer-Abbruch oder Fensterschließen.
     */
    public static final int CANCEL_OPTION = 2;

    /**
     * Panel zur Feldzuordnung.
     */
    FieldAssignmentPanel fieldAssignmentPanel;

    /**
     * OK-Button.
     */
    JButton okButton;

    /**
     * Cancel-Button.
     */
    JButton cancelButton;

    /**
     * Exit-Status.
     */
    int status;

    /**
     * {@link FieldAssignmentDialog} konstruktor mit {@link Dialog} als parent und einem {@link TableCellRenderer} als parameter.
     *
     * @param owner der parent
     * @param defaultTableCellRenderer der {@link TableCellRenderer}
     */
    public FieldAssignmentDialog(Dialog owner, TableCellRenderer defaultTableCellRenderer) {
        // The dialog is modal, so setVisible(true) in showFieldAssignmentDialog blocks until doOK
        // or doCancel hides it.
        super(owner, true);

        init(defaultTableCellRenderer);

        /*
         * register close handling
         */
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent event) {
                doCancel();
            }
        });
    }

    /**
     * Initialize GUI.
     *
     * @param defaultTableCellRenderer ein {@link TableCellRenderer} der standardmäßige Table-Zellenrenderer
     */
    private void init(TableCellRenderer defaultTableCellRenderer) {

        fieldAssignmentPanel = new FieldAssignmentPanel(defaultTableCellRenderer);
        fieldAssignmentPanel.setBorder(BorderFactory.createEmptyBorder(13, 13, 7, 7));

        okButton = new JButton(new AbstractAction("OK") {

            /**
             * Serial identifier.
             */
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent event) {
                doOK();
            }
        });

        cancelButton = new JButton(new AbstractAction("Abbrechen") {

            /**
             * Serial identifier.
             */
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent event) {
                doCancel();
            }
        });

        JPanel buttonPanel = makeButtonPanel(okButton, cancelButton);

        // The column fills the width; the label rows take 10% each, the separators their preferred
        // height, and the panel the rest.
        double[][] sizes = new double[][] {
                { TableLayout.FILL },
                { 0.1, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, 0.1 }
        };
        getContentPane().setLayout(new TableLayout(sizes));

        JLabel banner = new JLabel(FieldAssignmentPanel.BANNER_TEXT);
        banner.setBorder(BorderFactory.createEmptyBorder(0, 13, 0, 0));
        getContentPane().add(banner, "0,0");
        getContentPane().add(new JSeparator(), "0,1");
        getContentPane().add(fieldAssignmentPanel, "0,2");
        getContentPane().add(new JSeparator(), "0,3");
        getContentPane().add(buttonPanel, "0,4");
    }

    /**
     * Button-Panel erzeugen.
     *
     * @param okButton der Button für OK.
     * @param cancelButton der Button für Abbrechen
     * @return das Button-Panel
     */
    private static JPanel makeButtonPanel(JButton okButton, JButton cancelButton) {

        // The leading fill column pushes the buttons to the right edge; the buttons use columns 1
        // and 2.
        double[][] sizes = new double[][] { { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED } };
        var buttonPanel = new JPanel(new TableLayout(sizes));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 4));

        buttonPanel.add(okButton, "1,0");
        buttonPanel.add(cancelButton, "2,0");

        return buttonPanel;
    }

    /**
     * Modaler Dialog.
     *
     * @return Exit-Status
     */
    public int showFieldAssignmentDialog() {

        setVisible(true);
        // Reached only after the modal dialog has been hidden; the dialog is then disposed, so
        // each instance is meant to be shown once.
        dispose();

        // Until a button or close sets it, status keeps the int default 0, which equals OK_OPTION.
        return status;
    }

    /**
     * Action performed by {@link #okButton}.
     */
    void doOK() {

        setVisible(false);
        status = OK_OPTION;
    }

    /**
     * Action performed by {@link #cancelButton}.
     */
    void doCancel() {

        setVisible(false);
        status = CANCEL_OPTION;
    }
}
