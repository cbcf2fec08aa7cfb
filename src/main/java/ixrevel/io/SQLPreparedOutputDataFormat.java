/*
 * Writes each data object to a database by running one prepared statement per template, with
 * parameters the template takes from the object, and commits after every commitInterval objects.
 * The statements are prepared lazily from the connection on first use, in template order, and
 * memoized so every later write and close reuses the same array. A preparation failure leaves the
 * supplier wrapped in an unchecked exception and is turned back into a SQLException by
 * getPreparedStatements.
 */
package ixrevel.io;

import com.google.common.base.Suppliers;
import com.google.common.base.Throwables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL writer using prepared statements.
 *
 */
public abstract class SQLPreparedOutputDataFormat extends SQLOutputDataFormat
{
	private static final Logger LOGGER = LoggerFactory
		.getLogger(SQLPreparedOutputDataFormat.class);

	/**
	 * Memoized, so the statements are prepared once, on the first get; entry i belongs to
	 * templates[i], which write relies on to pair each statement with its parameters. SQLException
	 * cannot leave a Supplier, so it is wrapped.
	 */
	private final Supplier<PreparedStatement[]> preparedStatementsSupplier = Suppliers.memoize(() -> {
		try
		{
			final Connection conn = getConnection();
			final PreparedStatement[] preparedStmts = new PreparedStatement[templates.length];

			for (int i = 0; i < templates.length; ++i)
			{
				final String sql = templates[i].getSQLPreparedStmt();
				preparedStmts[i] = conn.prepareStatement(sql);
			}

			return preparedStmts;
		}
		catch (SQLException failure)
		{
			throw new IllegalStateException(failure);
		}
	});

	protected SQLPreparedOutputDataFormat(final DataFormatContext ctx)
	{
		super(ctx);
	}

	@Override
	public void close()
	{
		destroyPreparedStatements();
	}

	/**
	 * Turns the wrapped SQLException from the supplier back into a checked one; a runtime failure
	 * without a cause is rethrown as it is.
	 */
	private PreparedStatement[] getPreparedStatements() throws SQLException
	{
		try
		{
			return preparedStatementsSupplier.get();
		}
		catch (RuntimeException failure)
		{
			final SQLException cause = Throwables.getCauseAs(
				failure, SQLException.class);
			if (cause == null)
				throw failure;
			throw cause;
		}
	}

	/**
	 * Each statement is closed on its own, and a failure is only logged, so one failing close does
	 * not stop the rest.
	 */
	protected void destroyPreparedStatements()
	{
		try
		{
			for (final PreparedStatement stmt : getPreparedStatements())
				closeQuietly(stmt);
		}
		catch (SQLException ignored)
		{
			logIgnoredException(ignored);
		}
	}

	@Override
	public void write(final DataObject dob) throws DataFormatException
	{
		final PreparedStatement[] preparedStatements;

		try
		{
			preparedStatements = getPreparedStatements();
		}
		catch (SQLException failure)
		{
			throw new DataFormatException(failure);
		}

		// The first failing statement ends the write with a DataFormatException, so later
		// templates are not run for that object.
		for (int i = 0; i < preparedStatements.length; ++i)
		{
			final PreparedStatement stmt = preparedStatements[i];

			try
			{
				final Object[] params = templates[i].getSQLParameters(dob);
				tryToExecuteQuery(stmt, params, dob);
			}
			catch (SQLException exc)
			{
				final String message = String.format(
					"Fehler beim Ausführen der Query: %s für: %s", templates[i], dob);
				throw new DataFormatException(dob, message, exc);
			}
			finally
			{
				// Clears the bindings even after a failure, so values from one object never stay
				// on the shared statement for the next.
				clearParametersQuietly(stmt);
			}
		}

		// The counter counts finished writes; with commitInterval 100 the 100th, 200th and so on
		// commit, and zero or below never commits here.
		++count;
		if (commitInterval > 0 && count % commitInterval == 0)
			commit();
	}

	private static void tryToExecuteQuery(final PreparedStatement stmt, final Object[] params,
		final DataObject dob) throws DataFormatException, SQLException
	{
		for (int j = 0; j < params.length; ++j)
		{
			final Object param = params[j];

			try
			{
				// JDBC parameter positions start at 1, so params[j] goes to position j+1, while
				// the meta data below is looked up with j.
				stmt.setObject(j + 1, param);
			}
			catch (SQLException sqlex)
			{
				final DataObjectMetaData metaData = dob.getMetaData();

				final StringBuilder message = new StringBuilder();
				message.append("Fehler beim Schreiben in Zielspalte ");
				message.append(j + 1);

				// Without meta data the message names only the column position.
				if (metaData != null)
				{
					message.append(" (");
					message.append("Name=");
					message.append(metaData.getAttributeName(j));
					message.append(',');
					message.append("Typ=");
					message.append(metaData.getAttributeClass(j));
					message.append(')');
				}

				message.append(" für Wert ");
				message.append(param);
				message.append(" vom Typ ");
				message.append(param == null ? "null" : param.getClass().getName());
				message.append(':');
				message.append(sqlex.getMessage());

				throw new DataFormatException(dob, message.toString(), sqlex);
			}
		}

		// Insert and update statements give no result set; one that a statement gives is closed at
		// once, because only running the statement matters here.
		final ResultSet resultSet = stmt.execute() ? stmt.getResultSet() : null;
		if (resultSet != null)
			resultSet.close();
	}

	// ---------------------------------------------------------------------------

	protected static void closeQuietly(final ResultSet resultSet)
	{
		try
		{
			close(resultSet);
		}
		catch (SQLException ignored)
		{
			logIgnoredException(ignored);
		}
	}

	protected static void close(final ResultSet resultSet) throws SQLException
	{
		if (resultSet != null)
			resultSet.close();
	}

	/**
	 * A null statement is allowed and skipped.
	 */
	protected static void closeQuietly(final Statement stmt)
	{
		try
		{
			close(stmt);
		}
		catch (SQLException ignored)
		{
			logIgnoredException(ignored);
		}
	}

	protected static void close(final Statement stmt) throws SQLException
	{
		if (stmt != null)
			stmt.close();
	}

	protected static void clearParametersQuietly(final PreparedStatement stmt)
	{
		try
		{
			stmt.clearParameters();
		}
		catch (SQLException ignored)
		{
			logIgnoredException(ignored);
		}
	}

	// ---------------------------------------------------------------------------

	private static void logIgnoredException(final SQLException ignored)
	{
		LOGGER.debug("ignored exception", ignored);
	}
}
