package ixrevel.io;

/**
 * A data object that could not be read or written.
 */
public class DataFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	private final transient DataObject dataObject;

	public DataFormatException(Throwable cause) {
		super(cause);
		this.dataObject = null;
	}

	public DataFormatException(DataObject dataObject, String message, Throwable cause) {
		super(message, cause);
		this.dataObject = dataObject;
	}

	/**
	 * @return The data object that failed, or null if none is known.
	 */
	public DataObject getDataObject() {
		return dataObject;
	}
}
