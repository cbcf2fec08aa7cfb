/*
 * Base for the import wizard steps: builds a header banner with a bold title and plain text over a
 * separator, with an empty wizard pane below that subclasses fill through getWizardPane. It also
 * offers a shortcut past the remaining steps. The finish button is enabled only while the loaded
 * profile has a title and the current properties do not differ from it. Finishing rebuilds the
 * input format factory from the properties, loads a preview and, if that works, switches to the
 * read step. Small helpers for default properties, separators and error dialogs are shared with
 * the subclasses.
 */
package ixrevel.ui.importwizard;

import com.google.common.base.Strings;

import info.clearthought.layout.TableLayout;

import ixrevel.io.InputDataFormat;
import ixrevel.ui.swing.Separator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import jwizardcomponent.RetraceableJWizardPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractImportWizardPanel extends RetraceableJWizardPanel {

    private static final long serialVersionUID = 1L;

    protected static final String FINISH_BUTTON_TOOL_TIP_TEXT_ABBREVIATION =
            "Profil-Einstellungen unverändert übernehmen und direkt zum letzten Schritt Einlesen wechseln.";

    protected static final int BORDER_TOP = 7;

    protected static final int BORDER_LEFT = 5;

    /**
     * Named after the runtime class, so each subclass logs under its own name; transient because
     * instances are never written out.
     */
    protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    protected JPanel headerPane;

    /**
     * Created in the field initializer, so its font is available when the constructor body reads
     * it.
     */
    protected JLabel bannerTitle = new JLabel("Your banner title goes here.");

    protected JLabel bannerText;

    protected JPanel wizardPane;

    protected AbstractImportWizardPanel(ImportWizardComponents wizardComponents) {
        this(wizardComponents, null);
    }

    protected AbstractImportWizardPanel(ImportWizardComponents wizardComponents, String title) {
        super(wizardComponents, title);
        //
        // Header pane
        //

        Font defaultFont = bannerTitle.getFont();
        // The default font is read before either label changes, so the title becomes bold only if
        // the look and feel gives plain text, and the banner text becomes plain only if the
        // default is bold.
        if (defaultFont.isPlain()) {
            bannerTitle.setFont(defaultFont.deriveFont(Font.BOLD));
        }

        bannerText = new JLabel("Your banner text goes here.");
        if (defaultFont.isBold()) {
            bannerText.setFont(defaultFont.deriveFont(Font.PLAIN));
        }

        double fillsize = TableLayout.FILL;
        int paddingsize = 5;
        int textxoffset = 7; // space before the text

        // Banner grid: a 7 px indent column and a filling column; rows are title, 5 px gap, text,
        // then filler.
        double[][] bannersizes = {{textxoffset, fillsize},
                {TableLayout.PREFERRED, paddingsize, TableLayout.PREFERRED, fillsize}};
        headerPane = new JPanel(new TableLayout(bannersizes));
        headerPane.setBorder(BorderFactory.createEmptyBorder(paddingsize, paddingsize, paddingsize, paddingsize));
        headerPane.setBackground(Color.WHITE);

        // The title spans both columns from the left edge, while the text sits only in column 1
        // and so starts 7 px further right.
        headerPane.add(bannerTitle, "0,0,1,0");
        headerPane.add(bannerText, "1,2");

        //
        // Wizard pane
        //
        wizardPane = new JPanel();
        // With a padding of 5 this gives 12 px top and left, 7 px bottom and 5 px right.
        wizardPane.setBorder(BorderFactory
                .createEmptyBorder(paddingsize + 7, paddingsize + 7, paddingsize + 2, paddingsize));

        double wizardsize = TableLayout.FILL;
        double bannersize = 50;
        // One filling column; rows are the 50 px banner, the separator at its preferred height,
        // and the wizard pane taking the rest.
        double[][] bodysizes = {{wizardsize}, {bannersize, TableLayout.PREFERRED, wizardsize}};
        this.setLayout(new TableLayout(bodysizes));
        this.add(headerPane, "0,0");
        this.add(new JSeparator(), "0,1");
        this.add(wizardPane, "0,2");
    }

    /**
     * Final so the calls made from this constructor cannot reach a subclass override that would
     * run before the subclass's own fields are set.
     */
    @Override
    public final void add(Component comp, Object constraints) {
        super.add(comp, constraints);
    }

    @Override
    public final void setLayout(LayoutManager manager) {
        super.setLayout(manager);
    }

    /**
     * Disable serialization.
     *
     * @param oos The output stream used for disabling serialization.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        throw new IOException("This class is NOT serializable!");
    }

    final void setBannerTitle(String title) {
        this.bannerTitle.setText(title);
    }

    final void setBannerText(String text) {
        this.bannerText.setText(text);
    }

    final JPanel getWizardPane() {
        return wizardPane;
    }

    /**
     * No action by default; subclasses may override to react when the wizard is cancelled.
     */
    public void cancelling() throws ImportWizardStateChangeExcpetion {
        // nothing
    }

    /**
     * Override this method to install a custom handling for finishing.<br>
     * <br>
     * After you did the custom handling throw a new {@link ImportWizardStateChangeExcpetion} in order to get
     * the import process finished. You don't need to cancel the dialog or anything else.
     *
     * @throws ImportWizardStateChangeExcpetion
     */
    public void finishing() throws ImportWizardStateChangeExcpetion {
        // The exception is thrown whether or not the switch succeeded; on failure handleException
        // has already shown the error.
        switchDirectlyToReadWizardPanel();
        throw new ImportWizardStateChangeExcpetion();
    }

    /**
     * Only the main table is checked, not any defaults table, and a missing key is written back so
     * later reads and a saved profile see it. For example, an absent "start.line" with default "1"
     * is stored as "1" and "1" is returned.
     */
    protected static String ensureProperty(Properties properties, String key, String defaultValue) {
        if (!properties.containsKey(key)) {
            properties.setProperty(key, defaultValue);
            return defaultValue;
        }
        return properties.getProperty(key);
    }

    protected void toggleDirectSwitchToReadWizardPanel() {
        // Subclasses call this after any change to the properties so that the finish button
        // follows the current state.
        setFinishButtonEnabled(isDirectSwitchToReadWizardPanelFeasible());
    }

    private boolean isDirectSwitchToReadWizardPanelFeasible() {
        ImportWizardComponents importWizardComponents = this.getImportWizardComponents();
        Profile importProfile = importWizardComponents.getProfile();
        // Profiles.isModified is passed the current properties; any difference from the profile
        // disables the shortcut.
        return importProfile != null && !Strings.isNullOrEmpty(importProfile.getTitle())
                && !Profiles.isModified(importProfile, importWizardComponents.getProperties(), true);
    }

    private void switchDirectlyToReadWizardPanel() {
        ImportWizardComponents importWizardComponents = this.getImportWizardComponents();
        // The format and Excel start steps leave factories of raw lines or rows, so the read step
        // always gets the format that the properties describe.
        importWizardComponents.setInputDataFormatFactory(
                InputDataFormatFactories.newInputDataFormatFactory(importWizardComponents));
        // Built from the properties and the wizard before the input is opened; the model is only
        // stored once it has been filled.
        ImportWizardPreviewTableModelChain previewTableModel = ImportWizardPreviewTableModelChain
                .from(importWizardComponents.getProperties(), importWizardComponents.getWizard());
        // The preview model is stored and the panel switched only after updateData succeeds; on
        // failure the user sees a dialog and stays on this panel. The input is closed either way.
        try (InputDataFormat input = importWizardComponents.getInputDataFormatFactory().makeInputDataFormat()) {
            previewTableModel.updateData(input);
            importWizardComponents.setPreviewTableModel(previewTableModel);
            this.switchPanel(getWizardPanel(ReadWizardPanel.class));
        } catch (final Exception directSwitchFailed) {
            this.handleException("Fehler beim Wechseln zur Vorschau.", directSwitchFailed);
        }
    }

    protected final <T extends AbstractImportWizardPanel> T getWizardPanel(Class<T> wizardPanelType) {
        return this.getImportWizardComponents().getWizardPanel(wizardPanelType);
    }

    final ImportWizardComponents getImportWizardComponents() {
        // Both constructors hand an ImportWizardComponents to the superclass, and this cast relies
        // on that.
        return (ImportWizardComponents) this.getWizardComponents();
    }

    static Separator createDefaultSeparator() {
        // Adds 7 px of empty space above and below the separator line.
        return new Separator(BorderFactory.createEmptyBorder(7, 0, 7, 0));
    }

    static JPanel createLabeledSeparator(String text) {
        // The trailing space keeps a gap between the label text and the line.
        JLabel headerLabel = new JLabel(text + " ");
        headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.PLAIN));
        headerLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        JSeparator separator = new JSeparator();
        // The label column takes its preferred width and the line fills the rest; the first row is
        // 14 px high.
        double[][] sizes = {{TableLayout.PREFERRED, TableLayout.FILL},
                {14, TableLayout.PREFERRED}};
        JPanel panel = new JPanel(new TableLayout(sizes));
        // The label spans both rows and is bottom aligned, while the line fills column 1
        // horizontally and sits at the bottom of the 14 px row, level with the text.
        panel.add(headerLabel, "0,0,0,1");
        panel.add(separator, "1,0,f,b");
        return panel;
    }

    protected void handleException(String messageToShow, final Exception exceptionToHandle) {
        String title = "Fehler";
        // Logged only at debug level; the dialog shows just the message, without exception
        // details.
        logger.debug(messageToShow, exceptionToHandle);
        // Modal; with a null icon the default error icon for ERROR_MESSAGE is used.
        JOptionPane.showMessageDialog(this, messageToShow, title, JOptionPane.ERROR_MESSAGE, null);

    }
}
