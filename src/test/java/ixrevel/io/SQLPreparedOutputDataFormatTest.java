/*
 * Tests writing records through a prepared INSERT into a fresh in-memory H2 table. Each record is
 * wrapped with metadata so that age is bound as Integer. The tests check that rows are committed
 * at each commit interval and that a failed write raises DataFormatException naming the query or
 * the target column, without spoiling later writes.
 */
package ixrevel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SQLPreparedOutputDataFormatTest {
	private Connection connection;
	private final SimpleDataObjectMetaData metaData = new SimpleDataObjectMetaData();

	@BeforeEach
	void createTable() throws SQLException {
		// An unnamed in-memory URL gives this connection a private, empty database, so each test
		// starts from an empty table.
		connection = DriverManager.getConnection("jdbc:h2:mem:");
		connection.createStatement().execute("CREATE TABLE person (name VARCHAR(20) NOT NULL, age INT)");
		// With auto-commit off, a rollback in a test removes whatever the output format has not
		// committed.
		connection.setAutoCommit(false);
		metaData.addAttributeMetaData("name");
		metaData.addAttributeMetaData("age", "age", Integer.class);
	}

	@AfterEach
	void close() throws SQLException {
		connection.close();
	}

	private OutputDataFormat output(int commitInterval) {
		Map<String, Object> context = Map.of(SQLOutputDataFormat.CONNECTION, connection,
			SQLOutputDataFormat.SQL, "INSERT INTO person (name, age) VALUES (?, ?)",
			SQLOutputDataFormat.COMMIT_INTERVAL, commitInterval);
		return new SQLPreparedOutputDataFormat(context::get) {};
	}

	private DataObject person(Object name, Object age) {
		DataObject dob = new SimpleDataObject();
		dob.add(name);
		dob.add(age);
		// The metadata supplies the target type Integer of age, which the bind failure below
		// names.
		return new TransposeMetaDataDataObjectDecorator(dob, metaData);
	}

	private int count() throws SQLException {
		try (ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM person")) {
			rows.next();
			return rows.getInt(1);
		}
	}

	@Test
	void writesAndCommitsEveryInterval() throws Exception {
		try (OutputDataFormat output = output(2)) {
			output.write(person("Meier", 42));
			// A numeric string is accepted for the Integer column.
			output.write(person("Schulz", "17"));
			output.write(person("Lehmann", null));
		}
		// With an interval of 2 only the first two writes are committed; the rollback discards the
		// third, which close left uncommitted.
		connection.rollback();
		// Only the first two were committed by the interval.
		assertEquals(2, count());
	}

	@Test
	void failuresNameTheQueryOrTheColumn() throws Exception {
		// Interval 0 leaves committing to the explicit commit below.
		OutputDataFormat output = output(0);
		// The null name breaks the NOT NULL constraint, so the database refuses the row and the
		// message names the query.
		DataFormatException refused = assertThrows(DataFormatException.class, () -> output.write(person(null, 1)));
		assertTrue(refused.getMessage().startsWith("Fehler beim Ausführen der Query: INSERT"), refused.getMessage());

		// An Object cannot be bound to the Integer column; the message counts columns from 1 and
		// names the attribute, its type and the value.
		DataFormatException unbindable = assertThrows(DataFormatException.class, () -> output.write(person("Meier", new Object())));
		assertTrue(unbindable.getMessage().contains("Zielspalte 2 (Name=age,Typ=class java.lang.Integer) für Wert java.lang.Object@"),
			unbindable.getMessage());
		output.write(person("Meier", 1));
		output.commit();
		output.close();
		connection.rollback();
		assertEquals(1, count());
	}
}
