package ixrevel.io;

import java.io.IOException;

/**
 * Makes a new reader of the source each time it is asked.
 */
@FunctionalInterface
public interface InputDataFormatFactory {
	/**
	 * The caller owns the reader it gets and closes it.
	 */
	InputDataFormat makeInputDataFormat() throws IOException;
}
