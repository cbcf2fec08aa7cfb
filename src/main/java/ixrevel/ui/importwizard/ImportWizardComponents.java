package ixrevel.ui.importwizard;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import info.clearthought.layout.TableLayout;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.InputDataFormatFactory;
import ixrevel.io.OutputDataFormatFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;

import jwizardcomponent.DefaultRetraceableJWizardComponents;

/**
 * A {@link DefaultRetraceableJWizardComponents} object to import data.
 *
 */
public final class ImportWizardComponents extends DefaultRetraceableJWizardComponents {


	//
	// cache for wizard panels
	//


	/** Cache for single instances of wizard panel types. */
	private final LoadingCache<Class<? extends AbstractImportWizardPanel>, AbstractImportWizardPanel> wizardPanelCache = CacheBuilder.newBuilder()
			.build( new CacheLoader<Class<? extends AbstractImportWizardPanel>, AbstractImportWizardPanel>() {

				// Loaded lazily once per panel class; the panel class must have a public
				// constructor taking ImportWizardComponents, or the reflective lookup fails and
				// the cache reports it as an ExecutionException. Each class is built and
				// registered with the wizard only on first request.
				@Override
				public AbstractImportWizardPanel load( Class<? extends AbstractImportWizardPanel> wizardPanelClass ) throws InstantiationException,
						IllegalAccessException, InvocationTargetException, NoSuchMethodException {
					// invoke constructor and cast
					AbstractImportWizardPanel wizardPanel = wizardPanelClass.getConstructor( ImportWizardComponents.class ).newInstance( ImportWizardComponents.this );
					// add new panel
					addWizardPanel( wizardPanel );

					// The panel is added to the wizard before being cached, so panels appear in
					// the order they are first requested, not in any fixed order.
					return wizardPanel;
				}
			} );


	//
	// properties
	//


	/** The wizard. */
	private ImportWizardDialog wizard;

	/** The profile, may be {@code null}. */
	private Profile profile;

	/** The properties. May not be {@code null} */
	private Properties properties;

	/** The input buffer. May be {@code null} */
	private CharSequence input;

	/** The inputDataFormatFactory, may be {@code null}. */
	private InputDataFormatFactory inputDataFormatFactory;

	/** The table model for preview, may be {@code null} */
	private TableModel previewTableModel;

	/** The target meta data, may be {@code null} */
	private DataObjectMetaData targetMetaData;

	/** The {@link OutputDataFormat} factory. */
	private OutputDataFormatFactory outputDataFormatFactory;

	/** The {@link JButton} for {@link Profile}s. */
	private final JButton profileButton;


	/**
	 * Creates an {@code ImportWizardComponents}.
	 * @param properties The properties. May not be {@code null}.
	 */
	public ImportWizardComponents( Properties properties ) {
		// Properties are never null afterwards; showAskSaveProfileDialog and the save action read
		// them without further checks.
		this.properties = Objects.requireNonNull( properties );

		// the finish button starts reading the input
		getFinishButton().setText( "Einlesen" );
		// Alt+E, the E of "Einlesen".
		getFinishButton().setMnemonic( KeyEvent.VK_E );

		// The action refers to profileButton itself; that works only because the action runs after
		// construction, once the final field has been assigned.
		profileButton = new JButton( new AbstractAction( "Profil..." ) {

			private static final long serialVersionUID = 1L;


			@Override
			public void actionPerformed( ActionEvent event ) {
				showSaveProfileDialog( profileButton );
			}
		} );

		// The button starts hidden and disabled; updateComponents shows it only while the read
		// panel is current.
		profileButton.setVisible( false );
		profileButton.setEnabled( false );
	}


	/**
	 * Sets whether the current import file contains a header row.
	 * @param headerRowPresent If {@code true} assume a header row.
	 */
	public void assumeHeaderRow( boolean headerRowPresent ) {
		// Stored as the text "true" or "false" so that hasHeaderRow can parse it back with
		// Boolean.parseBoolean.
		getProperties().setProperty( "header", Boolean.toString( headerRowPresent ) );
	}


	/**
	 * Sets the wizard.
	 * @param wizard The wizard.
	 */
	public final void setWizard( ImportWizardDialog wizard ) {
		this.wizard = wizard;
	}

	/**
	 * Returns the wizard.
	 * @return The wizard.
	 */
	public final ImportWizardDialog getWizard() {
		return wizard;
	}

	/**
	 * Sets the {@code Profile}.
	 * @param profile The profile.
	 */
	final void setProfile( Profile profile ) {
		this.profile = profile;
	}

	/**
	 * Returns the current {@code Profile} or {@code null}.
	 * @return The current profile or {@code null}.
	 */
	final Profile getProfile() {
		return profile;
	}

	//
	// properties
	//


	/**
	 * Sets the properties.
	 * @param properties Properties. May not be {@code null}.
	 */
	final void setProperties( Properties properties ) {
		this.properties = Objects.requireNonNull( properties );
	}

	/**
	 * Returns the properties. The properties should be set, if
	 * the user makes a selection or accepts an assertion.
	 * @return The properties.
	 */
	final Properties getProperties() {
		return properties;
	}

	//
	// input
	//


	/**
	 * Sets the input to import.
	 * @param input The input.
	 */
	final void setInput( CharSequence input ) {
		this.input = input;
	}


	/**
	 * Returns the input set by {@link #setInput(CharSequence)}.
	 * @return The input.
	 */
	final CharSequence getInput() {
		return input;
	}

	//
	// DataFormatTableModel and DataObjectMetaData
	//


	/**
	 * Returns the factory used to create the {@link InputDataFormat}
	 * for the input.
	 * @return The {@link InputDataFormatFactory}.
	 */
	public final InputDataFormatFactory getInputDataFormatFactory() {
		return inputDataFormatFactory;
	}


	/**
	 * Sets the factory used to create the {@link InputDataFormat} for the input.
	 * @param inputDataFormatFactory The {@link InputDataFormatFactory}.
	 */
	public final void setInputDataFormatFactory( InputDataFormatFactory inputDataFormatFactory ) {
		this.inputDataFormatFactory = inputDataFormatFactory;
	}


	/**
	 * Sets the {@link TableModel} used for the preview.
	 * @param previewTableModel The {@link TableModel}.
	 */
	public final void setPreviewTableModel( TableModel previewTableModel ) {
		this.previewTableModel = previewTableModel;
	}


	/**
	 * Returns the {@link TableModel} used for the preview.
	 * @return The {@link TableModel}.
	 */
	public final TableModel getPreviewTableModel() {
		return previewTableModel;
	}


	/**
	 * Sets the target {@link DataObjectMetaData meta data}.
	 * @param targetMetaData The data format.
	 */
	public final void setTargetMetaData( DataObjectMetaData targetMetaData ) {
		this.targetMetaData = targetMetaData;
	}

	/**
	 * The target {@link DataObjectMetaData meta data}.
	 * @return The data format.
	 */
	public final DataObjectMetaData getTargetMetaData() {
		return targetMetaData;
	}


	/**
	 * Sets the {@link OutputDataFormatFactory} used to create a new
	 * {@link OutputDataFormat output format}.
	 * @param factory Factory.
	 */
	public final void setOutputDataFormatFactory( OutputDataFormatFactory factory ) {
		this.outputDataFormatFactory = factory;
	}


	/**
	 * Returns the {@link OutputDataFormatFactory} used to create a new
	 * {@link OutputDataFormat output format}.
	 * @return The factory.
	 */
	public final OutputDataFormatFactory getOutputDataFormatFactory() {
		return outputDataFormatFactory;
	}

	//
	// model access for AbstractImportWizardPanels
	//

	/**
	 * Returns {@code true} if the current active panel is the last one.
	 * @return {@code true} if the current active panel is the last one, {@code false} otherwise.
	 */
	public boolean onLastPanel() {
		// The read panel counts as last regardless of how many panels have been registered.
		return getCurrentPanel() instanceof ReadWizardPanel;
	}

	/**
	 * Updates visible and enabled properties of the components
	 * managed by the wizard.
	 */
	@Override
	public void updateComponents() {
		boolean onLastPanel = onLastPanel();

		// the profile button is enabled and visible if the current panel is the last one
		profileButton.setVisible( onLastPanel );
		// Visibility and enabled state are both tied to the last panel, so the profile dialog
		// cannot be opened from an earlier step.
		profileButton.setEnabled( onLastPanel );

		// update the rest
		super.updateComponents();
	}

	/**
	 * Returns a single reference to some object implementing
	 * {@link AbstractImportWizardPanel}.
	 * @param wizardPanelType The object implementing {@link AbstractImportWizardPanel}.
	 * @return The object implementing {@link AbstractImportWizardPanel}.
	 * @throws NoSuchElementException If the object could not be created.
	 */
	<T extends AbstractImportWizardPanel> T getWizardPanel( Class<T> wizardPanelType ) {
		// get from cache or throw exception
		try {
			// A panel of the wrong type fails the cast with ClassCastException rather than
			// NoSuchElementException.
			return wizardPanelType.cast( wizardPanelCache.get( wizardPanelType ) );
		}
		catch ( ExecutionException exc ) {
			// Reflection failures during panel creation reach callers wrapped in
			// NoSuchElementException.
			throw new NoSuchElementException( exc );
		}
	}

	//
	// profiles
	//


	/**
	 * Returns the button for {@link Profile} actions for this
	 * {@link ImportWizardComponents}.
	 * @return The {@link JButton}.
	 */
	public JButton getProfileButton() {
		return profileButton;
	}


	/**
	 * Shows a dialog, asking if the user wants to save the current
	 * {@link Profile}. If the user answers with "yes", the save dialog is opened.
	 * @param parentComponent The dialog's parent component.
	 */
	public void showAskSaveProfileDialog( Component parentComponent ) {
		// CANCEL_OPTION is the default so that, when no question is asked, the YES check below
		// fails and nothing opens.
		int opt = JOptionPane.CANCEL_OPTION;

		// Without a profile, the question is asked only if some property has been set; with one,
		// only if Profiles.isModified reports a change.
		if ( profile == null ) {
			// no profile: only ask, if technical parameters are set 
			if ( null != properties && !properties.isEmpty() ) {
				// ask if user wants to save properties in profile
				var title = "Einstellungen speichern";
				var message = "Wollen Sie die vorgenommenen Einstellungen\nin einem Profil abspeichern?";

				opt = JOptionPane.showConfirmDialog( parentComponent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
			}
		}
		else {
			// there is a profile: only ask if it is modified
			if ( Profiles.isModified( profile, properties ) ) {
				var title = "Einstellungen speichern";
				// A profile without a title is shown as 'unbenannt' in the message.
				var profileTitle = profile.getTitle() == null ? "'unbenannt'" : profile.getTitle();
				var message = "Das Profil " + profileTitle + " wurde von Ihnen ge\u00e4ndert.\nWollen Sie diese \u00c4nderungen abspeichern?";

				opt = JOptionPane.showConfirmDialog( parentComponent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
			}
		}

		// A NO answer, a closed dialog and an unasked question all leave the wizard without
		// saving.
		if ( opt == JOptionPane.YES_OPTION ) {
			showSaveProfileDialog( parentComponent );
		}
	}

	/**
	 * Displays a dialog to save the current {@link Profile}.
	 * @param parentComponent The dialog's parent component.
	 */
	public void showSaveProfileDialog( Component parentComponent ) {
		// find parent dialog
		Dialog parentDialog = (Dialog) SwingUtilities.getAncestorOfClass( Dialog.class, getCurrentPanel() );
		// The owner is the dialog that holds the current panel when there is one; otherwise it is
		// the frame around parentComponent, which may be null.
		JDialog profileDialog;
		String profileDialogTitle = "Profil speichern"; // TODO internalize

		// create corresponding dialog with ancestor as parent, if any
		if ( parentDialog != null ) {
			profileDialog = new JDialog( parentDialog, profileDialogTitle, true );
		}
		else {
			final Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass( Frame.class, parentComponent );

			profileDialog = new JDialog( parentFrame, profileDialogTitle, true );
		}

		// components
		final double[][] sizes = { { 80.0, 220.0 }, { TableLayout.PREFERRED, 7, 90.0 } };

		// Columns are 80 and 220 pixels wide. Rows are the title (preferred height), a 7 pixel
		// gap, and a 90 pixel comment area, which is why the comment is placed in row 2.
		final var profilePanel = new JPanel( new TableLayout( sizes ) );

		profilePanel.setBorder( BorderFactory.createEmptyBorder( 7, 7, 7, 7 ) );

		// title
		profilePanel.add( new JLabel( "Titel:" ), "0,0,l,t" ); // TODO internalize

		final JTextField titleField = new JTextField();
		titleField.setBorder( BorderFactory.createLoweredBevelBorder() );

		profilePanel.add( titleField, "1,0" );

		// comment
		profilePanel.add( new JLabel( "Kommentar:" ), "0,2,l,t" ); // TODO internalize

		final JTextArea commentTextArea = new JTextArea();
		commentTextArea.setLineWrap( true );
		commentTextArea.setBorder( BorderFactory.createLoweredBevelBorder() );

		profilePanel.add( commentTextArea, "1,2" );

		final var profileTab = new JTabbedPane();

		profileTab.add( "Profil", profilePanel ); // TODO internalize

		// with given profile, use that to fill in the title and comment
		if ( profile != null ) {
			// An existing profile pre-fills the fields, so saving overwrites that profile rather
			// than creating a new one.
			titleField.setText( profile.getTitle() );
			commentTextArea.setText( profile.getComment() );
		}

		// create elements for profile dialog: actions and buttonPane
		final Action saveAction = new AbstractAction( "Speichern" ) {

			private static final long serialVersionUID = 1L;


			@Override
			public void actionPerformed( ActionEvent event ) {
				// create a new profile, if there is none
				if ( profile == null ) {
					// This assigns the field, so the new profile stays current after the dialog
					// closes, even if the save fails.
					profile = new SimpleProfile();
				}

				// clone the current properties
				profile.setProperties( (Properties) getProperties().clone() );
				profile.setTitle( titleField.getText() );
				profile.setComment( commentTextArea.getText() );

				// save the properties and mark as profile
				boolean saved = getWizard().doSaveProfile( profile );

				// When the save fails the dialog stays open, so the user can retry or cancel.
				if ( saved ) {
					// profile was successfully saved
					profileDialog.setVisible( false );
				}
			}
		};

		// save action is only enabled when title is not empty
		saveAction.setEnabled( titleField.getText() != null && !titleField.getText().isBlank() );

		titleField.addKeyListener( new KeyAdapter() {

			// The button state is rechecked 300 ms after the last keystroke, with the timer
			// restarted on every key, so rapid typing triggers a single check. A title that is
			// empty or only whitespace disables saving.
			Timer enterTimer = new Timer( 300, ( event ) -> saveAction.setEnabled( titleField.getText() != null && !titleField.getText().isBlank() ) );

			{
				enterTimer.setRepeats( false );
			}


			@Override
			public void keyTyped( KeyEvent event ) {
				// restart timer
				enterTimer.restart();
			}
		} );

		// buttonPane for actions
		final var buttonPane = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );

		final var saveButton = new JButton( saveAction );

		final var cancelButton = new JButton( new AbstractAction( "Abbrechen" ) {

			private static final long serialVersionUID = 1L;


			@Override
			public void actionPerformed( ActionEvent event ) {
				// just close dialog
				profileDialog.setVisible( false );
			}

		} );

		buttonPane.add( saveButton );
		buttonPane.add( cancelButton );

		profileDialog.getContentPane().setLayout( new BorderLayout() );

		final var profilePane = new JPanel();
		profilePane.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		profilePane.add( profileTab );

		profileDialog.getContentPane().add( profilePane, BorderLayout.CENTER );
		profileDialog.getContentPane().add( buttonPane, BorderLayout.SOUTH );
		// Enter triggers Save, but only when saveAction is enabled.
		profileDialog.getRootPane().setDefaultButton( saveButton );
		profileDialog.pack();
		profileDialog.setResizable( false );
		profileDialog.setLocationRelativeTo( getCurrentPanel() );
		// The dialog is modal, so this call blocks until Save or Cancel hides it; dispose then
		// releases it.
		profileDialog.setVisible( true );
		profileDialog.dispose();
	}

	//
	// internal utility methods
	//


	/**
	 * Resolves the given String thru the respective call onto the
	 * underlying {@link ImportWizardDialog} instance.
	 * @param value The string.
	 * @return The result of {@link ImportWizardDialog#resolveProperties(String)}.
	 */
	String resolveProperties( String value ) {
		return getWizard().resolveProperties( value );
	}

	/**
	 * Returns the filename according to the property {@code file.name}.
	 * If no filename is set, returns an empty String.
	 * @return The filename.
	 */
	String getFilename() {
		return getProperties().getProperty( "file.name", "" );
	}

	/**
	 * Returns the resolved filename according to the property {@code file.name}.
	 * @return The resolved filename.
	 */
	String getResolvedFilename() {
		// The name is trimmed after resolving, so whitespace coming from the substituted values is
		// removed too.
		return resolveProperties( getFilename() ).trim();
	}
}
