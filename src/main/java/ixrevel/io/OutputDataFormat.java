package ixrevel.io;

/**
 * Writes data objects to a target.
 */
public interface OutputDataFormat extends AutoCloseable {
	void write(DataObject dob) throws DataFormatException;

	/**
	 * Makes what was written so far lasting.
	 */
	void commit() throws DataFormatException;

	/**
	 * Narrows AutoCloseable's Exception to DataFormatException, so callers catch only that.
	 */
	@Override
	void close() throws DataFormatException;
}
