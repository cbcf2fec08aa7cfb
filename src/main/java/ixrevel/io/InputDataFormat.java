package ixrevel.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reads the records of a source one by one.
 */
public interface InputDataFormat extends Closeable {
	/**
	 * @return The next record, or null at the end of the source.
	 */
	DataObject read() throws IOException;

	/**
	 * Ends reading; the wizard's preview closes each reader by try-with-resources.
	 */
	@Override
	void close() throws IOException;
}
