/*
 * Wizard dialog for the tests, built from properties or a profile. Through an output factory it
 * collects every written record and commit into a list. Saving a profile only records the profile,
 * and the one dictionary it serves is backed by a MatchMap. OptionPanes runs a background thread
 * that answers any modal option pane and keeps its message, so a button click that opens one
 * returns and the test can check the text.
 */
package ixrevel.ui.importwizard;

import ixrevel.io.DataObject;
import ixrevel.io.OutputDataFormat;
import ixrevel.io.OutputDataFormatFactory;
import ixrevel.io.SimpleDataObjectMetaData;
import ixrevel.util.map.MatchMap;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A host of the wizard for the tests: it writes the records into a list, keeps saved profiles and
 * offers one dictionary.
 */
final class TestHost extends ImportWizardDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared with the output format made in the constructor. The private constructors take the
	 * list as a parameter because it has to reach super() before the field can be assigned.
	 */
	final List<List<Object>> written;
	final List<Profile> saved = new ArrayList<>();

	/**
	 * Four attributes in this order; a written record lists its values in the same order, so
	 * Betrag is at index 3.
	 */
	static SimpleDataObjectMetaData target() {
		SimpleDataObjectMetaData target = new SimpleDataObjectMetaData();
		target.addAttributeMetaData("Name", "Name", String.class, true);
		target.addAttributeMetaData("Vorname");
		target.addAttributeMetaData("Geburtstag", "Geburtstag", java.util.Date.class);
		target.addAttributeMetaData("Betrag", "Betrag", Number.class);
		return target;
	}

	/**
	 * A new output per call, all appending to the one list: write adds the record's values in
	 * iteration order, and commit adds a one-element row ["COMMIT"].
	 */
	private static OutputDataFormatFactory listOutput(List<List<Object>> written) {
		return () -> new OutputDataFormat() {
			@Override
			public void write(DataObject dob) {
				List<Object> values = new ArrayList<>();
				dob.forEach(values::add);
				written.add(values);
			}

			@Override
			public void commit() {
				written.add(List.of("COMMIT"));
			}

			@Override
			public void close() {
			}
		};
	}

	TestHost(Properties properties) {
		this(properties, new ArrayList<>());
	}

	private TestHost(Properties properties, List<List<Object>> written) {
		super(null, "Import", properties, target(), listOutput(written));
		this.written = written;
	}

	TestHost(Profile profile) {
		this(profile, new ArrayList<>());
	}

	private TestHost(Profile profile, List<List<Object>> written) {
		super(null, "Import", profile, target(), listOutput(written));
		this.written = written;
	}

	ImportWizardComponents components() {
		return wizardComponents;
	}

	/**
	 * The caller's target type chooses the cast, so asking for the wrong panel type fails with
	 * ClassCastException where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	<T> T current() {
		return (T) wizardComponents.getCurrentPanel();
	}

	/**
	 * ArrayList.add always returns true, so every save reports success.
	 */
	@Override
	public boolean doSaveProfile(Profile profile) {
		return saved.add(profile);
	}

	@Override
	public Dictionary<Object, Object> doLoadDictionary(String id) {
		// Only the id "laender" is known; any other id yields null.
		if (!"laender".equals(id))
			return null;
		MatchMap map = new MatchMap();
		// The '*' makes this key match any text that starts with "Deutsch".
		map.put("Deutsch*", "DE");
		map.put("Frankreich", "FR");
		return new Dictionary<>() {
			@Override
			public Map<Object, Object> getMap() {
				return map;
			}

			@Override
			public String getTitle() {
				return "Länder";
			}

			@Override
			public String getID() {
				return "laender";
			}
		};
	}

	/**
	 * Returns the single dictionary at once instead of showing a dialog.
	 */
	@Override
	public Dictionary<Object, Object> showSelectDictionaryDialog(Component parentComponent) {
		return doLoadDictionary("laender");
	}

	/**
	 * Answers every option pane that shows while it is open, and keeps their messages.
	 */
	static final class OptionPanes implements AutoCloseable {
		final List<String> messages = new CopyOnWriteArrayList<>();
		private final Thread answerer;

		/**
		 * Every 50 ms the thread scans the windows on the event thread, because Swing state must
		 * be read there. Any showing dialog whose first content component is a JOptionPane has its
		 * message recorded and its value set to the given answer, and setting the value closes a
		 * pane opened by the showXxxDialog methods.
		 */
		OptionPanes(int answer) {
			answerer = new Thread(() -> {
				try {
					while (true) {
						SwingUtilities.invokeAndWait(() -> {
							for (Window window : Window.getWindows()) {
								if (window.isShowing() && window instanceof JDialog dialog
									&& dialog.getContentPane().getComponentCount() > 0
									&& dialog.getContentPane().getComponent(0) instanceof JOptionPane pane) {
									messages.add(String.valueOf(pane.getMessage()));
									pane.setValue(answer);
								}
							}
						});
						Thread.sleep(50);
					}
				} catch (Exception stopped) {
					// closed
				}
			});
			// As a daemon, a thread that is still running does not keep the JVM alive after the
			// tests.
			answerer.setDaemon(true);
			answerer.start();
		}

		@Override
		public void close() {
			answerer.interrupt();
		}
	}
}
