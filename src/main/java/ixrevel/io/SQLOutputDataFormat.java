package ixrevel.io;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

/**
 * Writes data objects to a database. Its context gives the JDBC connection ("CONNECTION"), the
 * SQL statement or statements ("SQL", a String or a String[]) and how many objects are written
 * between two commits ("COMMIT_INTERVAL", none: 0, never).
 */
public abstract class SQLOutputDataFormat implements OutputDataFormat {
	public static final String CONNECTION = "CONNECTION";
	public static final String SQL = "SQL";
	public static final String COMMIT_INTERVAL = "COMMIT_INTERVAL";

	private final Connection connection;
	protected final SQLTemplate[] templates;
	protected final int commitInterval;
	/** How many data objects were written. */
	protected int count;

	protected SQLOutputDataFormat(DataFormatContext ctx) {
		// A missing key fails at once, with the key as the message.
		this.connection = (Connection) Objects.requireNonNull(ctx.get(CONNECTION), CONNECTION);
		Object sql = Objects.requireNonNull(ctx.get(SQL), SQL);
		// A String[] gives one template per statement; any other value gives one from its
		// toString.
		this.templates = Arrays.stream(sql instanceof String[] ? (String[]) sql : new String[] { sql.toString() })
			.map(SQLTemplate::new).toArray(SQLTemplate[]::new);
		Object interval = ctx.get(COMMIT_INTERVAL);
		// Only a Number counts, truncated by intValue; anything else gives 0.
		this.commitInterval = (interval instanceof Number) ? ((Number) interval).intValue() : 0;
	}

	protected Connection getConnection() {
		return connection;
	}

	@Override
	public void commit() throws DataFormatException {
		try {
			// In auto-commit mode each statement is already committed, and JDBC refuses commit().
			if (!connection.getAutoCommit())
				connection.commit();
		} catch (SQLException failure) {
			throw new DataFormatException(failure);
		}
	}

	/**
	 * One SQL statement with '?' parameters; parameter j takes value j of the data object.
	 */
	public static final class SQLTemplate {
		private final String sql;
		private final int parameterCount;

		SQLTemplate(String sql) {
			this.sql = sql;
			int parameters = 0;
			boolean quoted = false;
			// A '?' inside a quoted literal is text, not a parameter.
			for (char c : sql.toCharArray()) {
				// Two quotes in a row toggle twice, so an escaped '' keeps the state. Example:
				// "VALUES (?, '?', ?)" gives 2 parameters.
				if (c == '\'')
					quoted = !quoted;
				else if (c == '?' && !quoted)
					parameters++;
			}
			this.parameterCount = parameters;
		}

		public String getSQLPreparedStmt() {
			return sql;
		}

		public Object[] getSQLParameters(DataObject dob) {
			Object[] parameters = new Object[parameterCount];
			// Every template starts at value 0, so each reads the first values of the data object.
			for (int j = 0; j < parameterCount; j++)
				parameters[j] = dob.getObject(j);
			return parameters;
		}

		@Override
		public String toString() {
			return sql;
		}
	}
}
