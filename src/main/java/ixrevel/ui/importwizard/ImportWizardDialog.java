package ixrevel.ui.importwizard;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.OutputDataFormatFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The import wizard. A host subclasses it to store profiles and to own its dictionaries, hands in
 * the target's metadata and the factory of the output the records are written to, and shows it.
 */
public abstract class ImportWizardDialog extends JDialog implements DictionaryLoader<Object, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches ${name}; the name is one or more characters other than '}', so "${}" stays as text.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	final transient ImportWizardComponents wizardComponents;

	/**
	 * One renderer, shared by every caller.
	 */
	private final TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

	/**
	 * Off unless the host enables it.
	 */
	private boolean multiFieldAssignmentEnabled;

	/**
	 * Opens the wizard on the host's properties.
	 */
	protected ImportWizardDialog(Window owner, String title, Properties properties, DataObjectMetaData targetMetaData,
		OutputDataFormatFactory outputDataFormatFactory) {
		// No profile: settings go straight into the host's properties.
		this(owner, title, properties, null, targetMetaData, outputDataFormatFactory);
	}

	/**
	 * Opens the wizard on a copy of the profile's properties, so that changes to them show.
	 */
	protected ImportWizardDialog(Window owner, String title, Profile profile, DataObjectMetaData targetMetaData,
		OutputDataFormatFactory outputDataFormatFactory) {
		// The wizard works on the copy, not on the profile's own properties.
		this(owner, title, (Properties) profile.getProperties().clone(), profile, targetMetaData, outputDataFormatFactory);
	}

	private ImportWizardDialog(Window owner, String title, Properties properties, Profile profile,
		DataObjectMetaData targetMetaData, OutputDataFormatFactory outputDataFormatFactory) {
		// Blocks the other windows of the application, and the caller's setVisible(true), until
		// disposed.
		super(owner, title, ModalityType.APPLICATION_MODAL);
		wizardComponents = new ImportWizardComponents(properties);
		wizardComponents.setProfile(profile);
		wizardComponents.setWizard(this);
		wizardComponents.setTargetMetaData(targetMetaData);
		wizardComponents.setOutputDataFormatFactory(outputDataFormatFactory);
		wizardComponents.getFinishButton().addActionListener(event -> finish());
		wizardComponents.getCancelButton().addActionListener(event -> cancel());

		JPanel buttonPane = new JPanel(new BorderLayout());
		buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel profilePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		profilePane.add(wizardComponents.getProfileButton());
		JPanel wizardButtonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		wizardButtonPane.add(wizardComponents.getBackButton());
		wizardButtonPane.add(wizardComponents.getNextButton());
		wizardButtonPane.add(wizardComponents.getFinishButton());
		wizardButtonPane.add(wizardComponents.getCancelButton());
		buttonPane.add(profilePane, BorderLayout.WEST);
		buttonPane.add(wizardButtonPane, BorderLayout.EAST);
		getContentPane().add(wizardComponents.getWizardPanelsContainer(), BorderLayout.CENTER);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		// The close button goes through cancel, so the step can refuse and the save offer appears.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				cancel();
			}
		});
		setSize(800, 600);
		setLocationRelativeTo(owner);

		// Comes last, after everything the steps read from wizardComponents is set.
		wizardComponents.setCurrentPanel(wizardComponents.getWizardPanel(FileChooserWizardPanel.class));
	}

	private AbstractImportWizardPanel currentPanel() {
		return (AbstractImportWizardPanel) wizardComponents.getCurrentPanel();
	}

	/**
	 * The current step finishes; unless it changed the wizard's state instead, the wizard closes.
	 */
	void finish() {
		try {
			// A step that throws ImportWizardStateChangeExcpetion has moved the wizard to another
			// state; the dialog stays open.
			currentPanel().finishing();
		} catch (ImportWizardStateChangeExcpetion stateChanged) {
			return;
		}
		close();
	}

	void cancel() {
		try {
			currentPanel().cancelling();
		} catch (ImportWizardStateChangeExcpetion stateChanged) {
			return;
		}
		close();
	}

	/**
	 * Offers to save changed settings, then closes the wizard.
	 */
	private void close() {
		// Asked before dispose, while this dialog can still be the parent of the question.
		wizardComponents.showAskSaveProfileDialog(this);
		dispose();
	}

	/**
	 * Saves the profile for the host.
	 *
	 * @return Whether it was saved.
	 */
	public abstract boolean doSaveProfile(Profile profile);

	/**
	 * Lets the user choose one of the host's dictionaries.
	 *
	 * @return The dictionary, or null if none was chosen.
	 */
	public abstract Dictionary<Object, Object> showSelectDictionaryDialog(Component parentComponent);

	/**
	 * Replaces each ${name} in the value by the system property or, if there is none, the
	 * environment variable of that name; unknown names stay.
	 */
	public String resolveProperties(String value) {
		Matcher matcher = PLACEHOLDER.matcher(value);
		StringBuilder resolved = new StringBuilder();
		while (matcher.find()) {
			String name = matcher.group(1);
			// A system property wins over an environment variable of the same name; getenv is
			// asked every time.
			String replacement = System.getProperty(name, System.getenv(name));
			// quoteReplacement keeps '$' and '\' in values literal. Example: "${user.home}/data"
			// becomes the home directory plus "/data"; an unknown "${X}" stays.
			matcher.appendReplacement(resolved, Matcher.quoteReplacement(replacement == null ? matcher.group() : replacement));
		}
		return matcher.appendTail(resolved).toString();
	}

	public TableCellRenderer getDefaultRenderer() {
		return defaultRenderer;
	}

	public boolean isMultiFieldAssignmentEnabled() {
		return multiFieldAssignmentEnabled;
	}

	public void setMultiFieldAssignmentEnabled(boolean multiFieldAssignmentEnabled) {
		this.multiFieldAssignmentEnabled = multiFieldAssignmentEnabled;
	}
}
