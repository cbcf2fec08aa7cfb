/*
 * Tests that an import wizard opened from a titled, unchanged profile can finish straight from its
 * first steps and run the whole import. It also checks that editing a setting takes that shortcut
 * away and offers to save the profile on cancel, and that an untitled profile never has the
 * shortcut. Each test builds its profile with the helper, which writes a small semicolon-separated
 * file into a temporary directory, and drives the wizard by clicking its buttons on a TestHost.
 */
package ixrevel.ui.importwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileTest {
	@TempDir
	Path dir;

	private Profile profile(String title) throws Exception {
		Path file = dir.resolve("personen.csv");
		Files.writeString(file, "Name;Betrag\nMeier;1.234,5\nSchulz;7\n");
		Profile profile = new SimpleProfile();
		profile.setTitle(title);
		Properties props = profile.getProperties();
		props.setProperty("file.name", file.toString());
		props.setProperty("format", "S");
		props.setProperty("start.line", "1");
		props.setProperty("start.char", "1");
		props.setProperty("charenc", "UTF-8");
		props.setProperty("type0", "S");
		props.setProperty("header", "true");
		props.setProperty("type1", "N");
		props.setProperty("type1.N.grouping", ".");
		props.setProperty("type1.N.decimal", ",");
		props.setProperty("expand1.name", "Quelle");
		props.setProperty("expand1.value", "Datei");
		props.setProperty("mappings1", "Name:0:Name,Vorname:2:Quelle,Betrag:1:Betrag");
		return profile;
	}

	@Test
	void unchangedTitledProfileFinishesStraightToTheReadStep() throws Exception {
		TestHost host = new TestHost(profile("Personen"));
		ImportWizardComponents components = host.components();
		assertTrue(components.getFinishButton().isEnabled());
		// From the format step, whose preview reads whole lines, too.
		components.getNextButton().doClick();
		components.getFinishButton().doClick();
		assertInstanceOf(ReadWizardPanel.class, host.current());
		assertTrue(components.getProfileButton().isVisible());

		host.addNotify();
		// OK answers the message that reports how many records were read, so the click does not
		// block on a modal pane.
		try (TestHost.OptionPanes panes = new TestHost.OptionPanes(JOptionPane.OK_OPTION)) {
			components.getFinishButton().doClick();
			assertEquals(List.of("2 Datensätze wurden eingelesen."), panes.messages);
		}
		// Rows follow the order of the target attributes: 0 Name, 1 Vorname, 2 Geburtstag
		// (unmapped), 3 Betrag.
		assertEquals(List.of("Meier", "Datei", 1234.5), List.of(host.written.get(0).get(0), host.written.get(0).get(1), host.written.get(0).get(3)));
		assertFalse(host.isDisplayable());
		assertTrue(host.saved.isEmpty());
	}

	@Test
	void changedProfileIsOfferedForSavingAndStopsTheShortcut() throws Exception {
		Profile profile = profile("Personen");
		TestHost host = new TestHost(profile);
		ImportWizardComponents components = host.components();
		components.getNextButton().doClick();
		FormatChooserWizardPanel format = host.current();
		assertTrue(components.getFinishButton().isEnabled());
		// Moving the start line from 1 to 3 is a change, so finish turns off, yet the profile's
		// own properties still hold "1".
		format.lineSpinner.setValue(3);
		assertFalse(components.getFinishButton().isEnabled());
		assertEquals("1", profile.getProperties().getProperty("start.line"));

		// NO declines the offer to save the changed profile, so nothing reaches doSaveProfile.
		try (TestHost.OptionPanes panes = new TestHost.OptionPanes(JOptionPane.NO_OPTION)) {
			components.getCancelButton().doClick();
			assertTrue(panes.messages.get(0).startsWith("Das Profil Personen wurde von Ihnen geändert."), panes.messages.toString());
		}
		assertTrue(host.saved.isEmpty());
	}

	@Test
	void untitledProfileGivesNoShortcut() throws Exception {
		TestHost host = new TestHost(profile(""));
		host.components().getNextButton().doClick();
		assertFalse(host.components().getFinishButton().isEnabled());
	}
}
