/*
 * Lets the user enter fixed field widths for a text import and shows the preview and comment
 * settings inherited from the character-format base panel. The widths field only accepts digits,
 * whitespace and a few separator characters. 500 ms after the last keystroke its text is stored
 * under the "widths" property, falling back to the default when blank, and update() refreshes the
 * panel.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.Properties;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.text.DefaultFormatter;

/**
 * Wizard panel for fixed width format.
 */
final class FixedWidthFormatWizardPanel extends AbstractCharacterFormatWizardPanel {

	private static final long serialVersionUID = 1L;

	JFormattedTextField widthsTextField;

	public FixedWidthFormatWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);

		// Banner:
		setBannerTitle("Feldbreiten");
		setBannerText("Legen Sie die Spaltenumbrüche fest, durch die die Felder getrennt sind.");

		final Properties props = wizardComponents.getProperties();

		// Appearance
		final JLabel widthsLabel = new JLabel("Feldbreiten:");
		final DefaultFormatter formatter = new FieldWidthPatternFormatter();
		widthsTextField = new JFormattedTextField(formatter);
		// Starts from the stored widths or, when none are stored, from the profile default.
		widthsTextField.setText(props.getProperty("widths", Profile.Parameter.WIDTHS_DEFAULT.toString()));
		widthsTextField.addKeyListener(new KeyAdapter() {

			// Restarted by every keystroke, so it runs once after typing pauses for 500 ms.
			Timer enterTimer = new Timer(500, event -> {
				String widths = widthsTextField.getText();
				// A blank field stores the default widths instead of an empty property.
				if (widths == null || widths.isBlank())
					widths = Profile.Parameter.WIDTHS_DEFAULT.toString();
				getImportWizardComponents().getProperties().setProperty("widths", widths);
				update();
			});

			{ enterTimer.setRepeats(false); } // initialization block

			@Override
			public void keyTyped(final KeyEvent e) {
				enterTimer.restart();
			}
		});

		// Ten columns, so the label can span 0 to 2 and the widths field 3 to 8. The last row
		// stretches to give the preview the remaining height.
		final double[][] sizes = {
			{ 22, 65, 22, 65, 22, 65, 22, 125, 55, TableLayout.FILL },
			{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL }
		};

		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(widthsLabel, "0,0,2,0");
		getWizardPane().add(widthsTextField, "3,0,8,0");
		getWizardPane().add(createDefaultSeparator(), "0,1,9,1");
		getWizardPane().add(fieldCheckBox, "0,2");
		getWizardPane().add(fieldLabel, "1,2,3,2");
		getWizardPane().add(commentLabel, "7,2");
		getWizardPane().add(commentIndicatorsTextField, "8,2");
		getWizardPane().add(previewScrollPane, "0,3,9,3");
	}

	static final class FieldWidthPatternFormatter extends DefaultFormatter {

		// UID is necessary for serializable classes:
		private static final long serialVersionUID = 1L;

		/**
		 * Digits plus blank, tab, form feed and the separators , ; . : # *. Every other character
		 * is refused.
		 */
		static final String VALID_CHARACTERS = "0123456789 \t\f,;.:#*";

		FieldWidthPatternFormatter() {
			// With invalid input disallowed, an edit that would produce a rejected character is
			// dropped as it is typed rather than accepted and flagged later.
			setAllowsInvalid(false);
			setOverwriteMode(false);
		}

		@Override
		public Object stringToValue(final String string) throws ParseException {
			if (string != null) {
				final int len = string.length();
				// The exception offset is the first bad character. For example, "10,5;x" fails at
				// offset 5.
				for (int i = 0; i < len; ++i) {
					final char c = string.charAt(i);
					if (VALID_CHARACTERS.indexOf(c) == -1)
						throw new ParseException("Pattern did not match", i);
				}
			}
			return super.stringToValue(string);
		}
	}
}
