package ixrevel.io;

/**
 * A data object that could not be read or written.
 */
public class DataFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Wraps a failure such as an SQLException, keeping it as the cause.
	 */
	public DataFormatException(Throwable cause) {
		super(cause);
	}

	public DataFormatException(DataObject dataObject, String message, Throwable cause) {
		super(message, cause);
	}
}
