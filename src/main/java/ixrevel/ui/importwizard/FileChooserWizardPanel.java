/*
 * Lets the user type or browse for the import file and decides whether the wizard may go on. Typed
 * text is written to the wizard properties under "file.name" 300 ms after the last keystroke. A
 * file picked in the browse dialog is written there at once. Either way update() then reloads the
 * field through getFilename() and enables Next only for a readable regular file. The browse dialog
 * starts at the nearest existing folder of the typed path and preselects a matching filter. The
 * chosen filter is kept in latestFileFilter for the next opening, and next() routes by file suffix
 * to the Excel or the generic format panel.
 */
package ixrevel.ui.importwizard;

import com.google.common.base.Strings;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

/**
 * Wizard panel for choice of the input file.
 */
final class FileChooserWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;

	final JTextField filenameTextField = new JTextField();

	/**
	 * Filter shown preselected when the browse dialog opens; it keeps the user's last choice
	 * between openings and falls back to the Excel filter while it is still null.
	 */
	transient FileFilter latestFileFilter;

	public FileChooserWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);

		// Banner:
		setBannerTitle("Importdaten");
		setBannerText("W\u00e4hlen Sie die zu importierende Datei aus.");

		// File name:
		final String filepath = wizardComponents.getFilename();
		filenameTextField.setText(filepath); // unresolved, may contain placeholders

		filenameTextField.addKeyListener(new KeyAdapter() {

			// Each keystroke restarts this timer, so it fires once, 300 ms after the last typed
			// key, not once per key.
			final Timer enterTimer = new Timer(300, event -> {
				final int keptCaretPosition = filenameTextField.getCaretPosition();
				final Properties props = getImportWizardComponents().getProperties();
				// Surrounding blanks are trimmed, and a name that is empty after trimming becomes
				// null.
				final String filename = Strings.emptyToNull(Strings.nullToEmpty(filenameTextField.getText()).trim());
				// Properties does not accept null values, so an empty name clears the entry
				if (filename == null)
					props.remove("file.name");
				else
					props.setProperty("file.name", filename);
				update();
				// update() resets the text from the properties, which moves the caret; restoring
				// the old position keeps editing in place, at most at the end of the trimmed name.
				filenameTextField.setCaretPosition(Math.min(keptCaretPosition, filenameTextField.getText().length()));
				filenameTextField.requestFocusInWindow();
			});

			{
				// Without this the timer would keep firing every 300 ms and reset the text over
				// and over.
				enterTimer.setRepeats(false);
			}

			@Override
			public void keyTyped(final KeyEvent event) {
				enterTimer.restart();
			}
		});

		final JButton browse = new JButton(new AbstractAction("Durchsuchen...") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent event) {
				// Create file chooser:
				final JFileChooser browser = new JFileChooser();
				browser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				browser.setMultiSelectionEnabled(false);

				FileFilter fileFilter;
				File file = null;
				String filepath = Strings.nullToEmpty(filenameTextField.getText()).trim();
				if (filepath.length() > 0) {
					// The typed text may hold placeholders, so it is resolved before it is used as
					// a path.
					file = new File(getImportWizardComponents().resolveProperties(filepath));
					Path path;
					// Walk up to the nearest existing ancestor
					for (path = file.toPath(); path != null && !Files.exists(path); path = path.getParent())
						;
					// If no part of the path exists, the loop ends with null and no file is
					// preselected.
					browser.setSelectedFile(path != null ? path.toFile() : null);
				}
				fileFilter = new FileFilter() {

					@Override
					public boolean accept(final File file) {
						return file.isDirectory() || file.getName().indexOf('.') != -1;
					}

					@Override
					public String getDescription() {
						return "Alle Dateien (*.*)";
					}
				};
				browser.addChoosableFileFilter(fileFilter);

				fileFilter = new FileFilter() {

					@Override
					public boolean accept(final File file) {
						final String name = file.getName();
						return file.isDirectory() || name.endsWith(".txt") || name.endsWith(".csv")
								|| name.endsWith(".prn");
					}

					@Override
					public String getDescription() {
						return "Textdateien (*.prn; *.txt; *.csv)";
					}
				};
				browser.addChoosableFileFilter(fileFilter);

				final FileFilter excelFileFilter = new FileFilter() {

					@Override
					public boolean accept(final File file) {
						if (file.isDirectory())
							return true;
						final String filename = file.getName();
						// With no dot, lastIndexOf gives -1 and the whole name is compared.
						final String suffix = filename.substring(filename.lastIndexOf('.') + 1);
						return "xls".equals(suffix) || "xlsx".equals(suffix);
					}

					@Override
					public String getDescription() {
						return "Excel-Dateien (*.xls; *.xlsx)";
					}
				};
				browser.addChoosableFileFilter(excelFileFilter);

				if (null != file) {
					// Search from the last filter down, skipping the chooser's default filter at index 0
					final FileFilter[] ffs = browser.getChoosableFileFilters();
					// Starts at the last filter and stops before index 0, so the Excel, text and
					// "*.*" filters are tried in that order. For example, "data.csv" is rejected
					// by Excel and accepted by the text filter. A name without a dot matches none
					// of them and keeps the previous filter.
					for (int i = ffs.length; --i > 0;)
						if (ffs[i].accept(file)) {
							latestFileFilter = ffs[i];
							break;
						}
				}
				if (null == latestFileFilter) {
					latestFileFilter = excelFileFilter;
				}
				browser.setFileFilter(latestFileFilter);

				final int returnVal = browser.showOpenDialog(FileChooserWizardPanel.this);
				if (returnVal != JFileChooser.APPROVE_OPTION)
					return;
				final File selectedFile = browser.getSelectedFile();
				latestFileFilter = browser.getFileFilter();
				// The property is only overwritten when the user picks a different file than the
				// resolved typed one. This keeps placeholder text when the same file is confirmed.
				if (selectedFile != null && (file == null || !file.getAbsolutePath().equals(selectedFile.getAbsolutePath()))) {
					final Properties props = getImportWizardComponents().getProperties();
					props.setProperty("file.name", selectedFile.getAbsolutePath());
					update();
				}
			}
		});

		// Columns are the 87-pixel label, the stretching name field, a 7-pixel gap and the button.
		// The second row takes up the remaining height.
		final double[][] sizes = {
			{ 87, TableLayout.FILL, 7, TableLayout.PREFERRED },
			{ TableLayout.PREFERRED, TableLayout.FILL }
		};

		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(new JLabel("Datei:"), "0,0");
		getWizardPane().add(filenameTextField, "1,0");
		getWizardPane().add(browse, "3,0");
	}

	@Override
	public void update() {

		// Cleared on every update, since the file name may have changed.
		getImportWizardComponents().setInputDataFormatFactory(null);

		final String filepath = getImportWizardComponents().getFilename();
		filenameTextField.setText(filepath);
		final String trimmedPathToFile = getImportWizardComponents().resolveProperties(Strings.nullToEmpty(filepath)).trim();
		File file;
		// The path is checked after placeholder resolution. An empty name, an unreadable file or a
		// directory leaves Next disabled.
		final boolean readableFile = !trimmedPathToFile.isEmpty()
				&& (file = new File(trimmedPathToFile)).canRead() && file.isFile();

		// Set button states:
		setNextButtonEnabled(readableFile);
		// Finish additionally needs a profile to be loaded.
		setFinishButtonEnabled(readableFile && getImportWizardComponents().getProfile() != null);
		getImportWizardComponents().getFinishButton().setToolTipText(FINISH_BUTTON_TOOL_TIP_TEXT_ABBREVIATION);
	}

	@Override
	public void back() {

		// Offer to save the profile:
		getImportWizardComponents().showAskSaveProfileDialog(this);

		super.back();
	}

	public void next() {
		final String filename = getImportWizardComponents().getResolvedFilename();
		// As in the Excel filter, a name without a dot is compared whole. Only the exact lowercase
		// "xls" or "xlsx" leads to the Excel panel.
		final String suffix = filename.substring(filename.lastIndexOf('.') + 1);

		switch (suffix) {
		case "xls":
		case "xlsx":
			switchPanel(getWizardPanel(ExcelFormatStartWizardPanel.class));
			break;
		default:
			switchPanel(getWizardPanel(FormatChooserWizardPanel.class));
			break;
		}
	}
}
