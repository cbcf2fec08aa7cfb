package ixrevel.io;

/**
 * Reads a text line by line; each line, without its line break, is a record of one value.
 */
public final class LineInputDataFormat implements InputDataFormat {
	private final CharSequence input;
	private final int size;
	private int position;

	/**
	 * @param context Its "SIZE", if given, is how many characters of the input are read.
	 */
	public LineInputDataFormat(DataFormatContext context, CharSequence input) {
		this.input = input;
		Object size = context.get("SIZE");
		// Only a Number counts; without one, the whole input is read.
		this.size = (size instanceof Number) ? ((Number) size).intValue() : input.length();
	}

	@Override
	public DataObject read() {
		// Also true after a trailing line break: "a\n" gives one record, and empty input gives
		// none.
		if (position >= size)
			return null;
		int end = position;
		// A lone '\r' also ends a line; "a\n\rb" gives "a", "" and "b".
		while (end < size && input.charAt(end) != '\n' && input.charAt(end) != '\r')
			end++;
		DataObject line = new SimpleDataObject();
		line.add(input.subSequence(position, end).toString());
		// "\r\n" counts as one line break.
		position = (end < size && input.charAt(end) == '\r' && end + 1 < size
			&& input.charAt(end + 1) == '\n') ? end + 2 : end + 1;
		return line;
	}

	@Override
	public void close() {
	}
}
