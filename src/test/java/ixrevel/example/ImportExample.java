/*
 * Runs the import wizard against a fresh in-memory H2 table named person and prints every row the
 * table holds once the wizard has closed. main reads the optional flag and profile path, loads a
 * saved profile when that file exists, and builds target metadata whose four attributes line up,
 * in order, with the four placeholders of the INSERT in the output context. The Wizard subclass
 * writes records through a new prepared output format for each run. It saves profiles to the same
 * path, with title and comment folded in under two extra keys that readProfile strips out again,
 * and offers two fixed dictionaries.
 */
package ixrevel.example;

import ixrevel.io.DataFormatContext;
import ixrevel.io.SQLOutputDataFormat;
import ixrevel.io.SQLPreparedOutputDataFormat;
import ixrevel.io.SimpleDataObjectMetaData;
import ixrevel.ui.importwizard.Dictionary;
import ixrevel.ui.importwizard.ImportWizardDialog;
import ixrevel.ui.importwizard.Profile;
import ixrevel.ui.importwizard.SimpleProfile;
import ixrevel.util.map.MatchMap;

import java.awt.Component;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A host of the import wizard: it imports into a table of an in-memory H2 database and prints the
 * table once the wizard closes.
 *
 * Arguments: [--mehrfach] [profile file]. "--mehrfach" enables several mappings; a profile file,
 * saved by an earlier run ("Profil..."), is handed to the wizard. Without one, profiles are saved
 * to "importprofil.properties".
 */
public final class ImportExample {
	private static final String TITLE_KEY = "profil.titel";
	private static final String COMMENT_KEY = "profil.kommentar";

	private ImportExample() {
	}

	public static void main(String[] args) throws Exception {
		boolean multi = args.length > 0 && "--mehrfach".equals(args[0]);
		// The flag counts only as the first argument, and the last argument is the profile path
		// only when one follows the flag: ["--mehrfach"] keeps the default file, while
		// ["--mehrfach", "p.properties"] and ["p.properties"] both give p.properties.
		Path profileFile = Path.of(args.length > (multi ? 1 : 0) ? args[args.length - 1] : "importprofil.properties");
		// Without a saved file the wizard starts from empty Properties, through the first
		// constructor below.
		Profile profile = Files.exists(profileFile) ? readProfile(profileFile) : null;

		Connection connection = DriverManager.getConnection("jdbc:h2:mem:beispiel");
		connection.createStatement().execute(
			"CREATE TABLE person (name VARCHAR(100) NOT NULL, vorname VARCHAR(100), geburtstag DATE, betrag DECIMAL(12, 2))");
		// With auto-commit off, the inserts are committed by the output format, which gets a
		// commit interval of 100 below.
		connection.setAutoCommit(false);

		SimpleDataObjectMetaData target = new SimpleDataObjectMetaData();
		// The fourth argument marks Name and Vorname as mandatory; the attribute order must match
		// the column order of the INSERT.
		target.addAttributeMetaData("Name", "Name", String.class, true);
		target.addAttributeMetaData("Vorname", "Vorname", String.class, true);
		target.addAttributeMetaData("Geburtstag", "Geburtstag", java.util.Date.class);
		target.addAttributeMetaData("Betrag", "Betrag", Number.class);

		Map<String, Object> context = Map.of(SQLOutputDataFormat.CONNECTION, connection,
			SQLOutputDataFormat.SQL, "INSERT INTO person (name, vorname, geburtstag, betrag) VALUES (?, ?, ?, ?)",
			SQLOutputDataFormat.COMMIT_INTERVAL, 100);
		// Lookups go straight to the map, so a key that is not in it yields null.
		DataFormatContext dataFormatContext = context::get;

		// The wizard is built and shown on the event dispatch thread, and invokeAndWait keeps main
		// from querying the table until that runnable has returned.
		SwingUtilities.invokeAndWait(() -> {
			ImportWizardDialog wizard = profile == null
				? new Wizard(new Properties(), target, dataFormatContext, profileFile)
				: new Wizard(profile, target, dataFormatContext, profileFile);
			wizard.setMultiFieldAssignmentEnabled(multi);
			wizard.setVisible(true);
		});

		// The query runs on the same connection, so rows of its still open transaction are listed
		// as well.
		try (ResultSet rows = connection.createStatement().executeQuery("SELECT * FROM person")) {
			while (rows.next())
				System.out.println(rows.getString(1) + " | " + rows.getString(2) + " | " + rows.getDate(3) + " | " + rows.getBigDecimal(4));
		}
		connection.close();
		// exit ends the process even while Swing threads are still running.
		System.exit(0);
	}

	/**
	 * Inverse of doSaveProfile: title and comment are removed from the loaded properties before
	 * these become the profile's settings, so only wizard settings remain; a missing key leaves
	 * title or comment null.
	 */
	static Profile readProfile(Path file) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		Profile profile = new SimpleProfile();
		profile.setTitle((String) properties.remove(TITLE_KEY));
		profile.setComment((String) properties.remove(COMMENT_KEY));
		profile.setProperties(properties);
		return profile;
	}

	static final class Wizard extends ImportWizardDialog {
		private static final long serialVersionUID = 1L;

		private final transient Path profileFile;

		Wizard(Properties properties, SimpleDataObjectMetaData target, DataFormatContext context, Path profileFile) {
			// Each call of the supplier makes a new output format over the same context, hence the
			// same connection, INSERT and commit interval.
			super(null, "Import", properties, target, () -> new SQLPreparedOutputDataFormat(context) {});
			this.profileFile = profileFile;
		}

		Wizard(Profile profile, SimpleDataObjectMetaData target, DataFormatContext context, Path profileFile) {
			super(null, "Import", profile, target, () -> new SQLPreparedOutputDataFormat(context) {});
			this.profileFile = profileFile;
		}

		@Override
		public boolean doSaveProfile(Profile profile) {
			// Title and comment go into a clone, so the profile's own properties never gain the
			// two keys.
			Properties properties = (Properties) profile.getProperties().clone();
			properties.setProperty(TITLE_KEY, profile.getTitle());
			properties.setProperty(COMMENT_KEY, profile.getComment());
			// The file is overwritten as a whole; on failure the user sees the message and false
			// is returned.
			try (Writer writer = Files.newBufferedWriter(profileFile, StandardCharsets.UTF_8)) {
				properties.store(writer, "Importprofil");
				return true;
			} catch (IOException failure) {
				JOptionPane.showMessageDialog(this, "Das Profil kann nicht gespeichert werden: " + failure.getMessage());
				return false;
			}
		}

		@Override
		public Dictionary<Object, Object> doLoadDictionary(String id) {
			MatchMap map = new MatchMap();
			if ("vornamen".equals(id)) {
				map.put("Hans*", "Johannes");
				map.put("Bernd", "Bernhard");
				return dictionary(id, "Vornamen", map);
			}
			if ("kuerzel".equals(id)) {
				map.put("M*", "Meier");
				return dictionary(id, "Namenskürzel", map);
			}
			// Any other id has no dictionary.
			return null;
		}

		@Override
		public Dictionary<Object, Object> showSelectDictionaryDialog(Component parentComponent) {
			Object[] ids = { "vornamen", "kuerzel" };
			Object id = JOptionPane.showInputDialog(parentComponent, "Wörterbuch:", "Wörterbuch wählen",
				JOptionPane.QUESTION_MESSAGE, null, ids, ids[0]);
			// Cancelling the input dialog returns null, which is passed on as no dictionary.
			return id == null ? null : doLoadDictionary(id.toString());
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static Dictionary<Object, Object> dictionary(String id, String title, MatchMap map) {
			return new Dictionary<>() {
				@Override
				public Map<Object, Object> getMap() {
					// The raw cast hands out the MatchMap object itself under the Map type the
					// interface asks for.
					return (Map) map;
				}

				@Override
				public String getTitle() {
					return title;
				}

				@Override
				public String getID() {
					return id;
				}
			};
		}
	}
}
