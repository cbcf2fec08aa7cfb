package ixrevel.io;

/**
 * Makes the OutputDataFormat an import writes to.
 */
@FunctionalInterface
public interface OutputDataFormatFactory {
	/**
	 * Failing to make the output is a DataFormatException, like a failed write.
	 */
	OutputDataFormat makeOutputDataFormat() throws DataFormatException;
}
