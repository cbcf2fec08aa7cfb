package ixrevel.ui.importwizard;

import ixrevel.io.DataObject;
import ixrevel.io.InputDataFormat;
import ixrevel.io.InputDataFormatFactory;
import ixrevel.io.SimpleDataObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Makes the input formats that the wizard's properties describe.
 */
final class InputDataFormatFactories {

	private InputDataFormatFactories() {
	}

	/**
	 * Reads the file in the charset of "charenc"; text that is not of that charset fails.
	 */
	static CharSequence newInputCharacterBuffer(ImportWizardComponents wizardComponents) throws IOException {
		// A malformed or unmappable byte sequence throws CharacterCodingException, an IOException,
		// instead of being replaced. The whole file is held in memory.
		String charsetName = wizardComponents.getProperties().getProperty("charenc", Profile.Parameter.CHARENC_DEFAULT);
		byte[] bytes = Files.readAllBytes(new File(wizardComponents.getResolvedFilename()).toPath());
		return Charset.forName(charsetName).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
			.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
	}

	/**
	 * The suffix check is case-sensitive, so "DATA.XLS" is read as text.
	 */
	static boolean isExcelFile(String filename) {
		return filename.endsWith(".xls") || filename.endsWith(".xlsx");
	}

	/**
	 * The format of the properties: an Excel file by its name, else the text from "start.line" and
	 * "start.char" on, as "format" says: S delimited by "separators" with the text qualifier
	 * "qualifier", F in fixed "widths", R as the matches of "regex". Delimited and fixed lines that
	 * start with one of the characters of "comment" are left out.
	 */
	static InputDataFormatFactory newInputDataFormatFactory(ImportWizardComponents wizardComponents) {
		if (isExcelFile(wizardComponents.getResolvedFilename()))
			return newExcelInputDataFormatFactory(wizardComponents, true);
		// The lambda reads the properties each time a format is made, so changes after the factory
		// was made still count. Input already held by the wizard takes the place of the file.
		return () -> {
			Properties props = wizardComponents.getProperties();
			CharSequence input = wizardComponents.getInput();
			if (input == null)
				input = newInputCharacterBuffer(wizardComponents);
			// The start is cut before the split, so "start.char" only shortens the first line.
			String text = fromStart(input.toString(), intProperty(props, "start.line", Profile.Parameter.START_LINE_DEFAULT),
				intProperty(props, "start.char", Profile.Parameter.START_CHAR_DEFAULT));
			// Any format other than R and F, the default "N" among them, is delimited.
			String format = props.getProperty("format", "N");
			if ("R".equals(format))
				return regexFormat(text, props.getProperty("regex", "(?m)^(.*)$"));
			String comment = props.getProperty("comment", "");
			List<DataObject> records = new ArrayList<>();
			// The line break that ends the text starts no line.
			for (String line : text.isEmpty() ? new String[0] : text.split("\r\n|\r|\n")) {
				// An empty line is never a comment. It gives one empty field, or one empty field
				// per width.
				if (!line.isEmpty() && comment.indexOf(line.charAt(0)) != -1)
					continue;
				records.add("F".equals(format) ? fixedWidthRecord(line, props.getProperty("widths", Profile.Parameter.WIDTHS_DEFAULT))
					: delimitedRecord(line, props.getProperty("separators", CSVFormatWizardPanel.SEPARATORS_DEFAULT),
						props.getProperty("qualifier", CSVFormatWizardPanel.QUALIFIER_DEFAULT)));
			}
			// All records are built up front; the format only walks the list.
			return of(records.iterator());
		};
	}

	/**
	 * A value that is not a whole number throws NumberFormatException.
	 */
	private static int intProperty(Properties props, String key, Integer defaultValue) {
		return Integer.parseInt(props.getProperty(key, defaultValue.toString()));
	}

	/**
	 * The text from line startLine and, in that line, character startChar on, both counted from 1.
	 */
	static String fromStart(String text, int startLine, int startChar) {
		int offset = 0;
		for (int line = 1; line < startLine && offset < text.length(); line++) {
			int lineEnd = nextLineBreak(text, offset);
			// "\r\n" counts as one break; a lone "\r" or "\n" ends a line too.
			offset = lineEnd + (text.startsWith("\r\n", lineEnd) ? 2 : 1);
		}
		if (offset >= text.length())
			return "";
		return text.substring(Math.min(offset + startChar - 1, nextLineBreak(text, offset)));
	}

	private static int nextLineBreak(String text, int from) {
		int end = from;
		while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r')
			end++;
		return end;
	}

	/**
	 * Splits a line at each of the separator characters; within the text qualifier separators are
	 * text, and a doubled qualifier is one qualifier character.
	 */
	static DataObject delimitedRecord(String line, String separators, String qualifier) {
		DataObject record = new SimpleDataObject();
		StringBuilder field = new StringBuilder();
		// Only the first qualifier character counts; an empty qualifier turns quoting off.
		char quote = qualifier.isEmpty() ? 0 : qualifier.charAt(0);
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quote != 0 && c == quote) {
				// With separator "," and qualifier '"', the line x,"a,b","""" gives the fields x,
				// a,b and ". An unclosed qualifier makes the rest of the line one field.
				if (quoted && i + 1 < line.length() && line.charAt(i + 1) == quote)
					field.append(line.charAt(++i));
				else
					quoted = !quoted;
			} else if (!quoted && separators.indexOf(c) != -1) {
				record.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		// The last field is always added, so n separators give n+1 fields.
		record.add(field.toString());
		return record;
	}

	/**
	 * Cuts a line into fields of the widths of the pattern, such as "10,5,8"; a "*" takes the rest
	 * of the line. The values are trimmed.
	 */
	static DataObject fixedWidthRecord(String line, String widths) {
		DataObject record = new SimpleDataObject();
		int begin = 0;
		// Widths may be split by spaces, tabs or ",;.:#", so "." cannot be a decimal point. For a
		// 20-character line, "10,5,*" cuts 0-10, 10-15 and 15-20.
		for (String width : widths.split("[ \t\f,;.:#]+")) {
			if (width.isEmpty())
				continue;
			// There is always one field per width. Widths past the line's end, or after a "*",
			// give "".
			int end = "*".equals(width) ? line.length() : Math.min(line.length(), begin + Integer.parseInt(width));
			record.add(begin < end ? line.substring(begin, end).trim() : "");
			begin = Math.max(begin, end);
		}
		return record;
	}

	/**
	 * Each match of the regular expression is a record, each of its groups a field; a regular
	 * expression without groups gives the whole match as the one field.
	 */
	static InputDataFormat regexFormat(String text, String regex) {
		// A group that took no part in a match adds null.
		Matcher matcher = Pattern.compile(regex).matcher(text);
		List<DataObject> records = new ArrayList<>();
		while (matcher.find()) {
			DataObject record = new SimpleDataObject();
			if (matcher.groupCount() == 0)
				record.add(matcher.group());
			for (int group = 1; group <= matcher.groupCount(); group++)
				record.add(matcher.group(group));
			records.add(record);
		}
		return of(records.iterator());
	}

	/**
	 * The first sheet of the Excel file: a row a record, a cell a value (text, number, date or
	 * truth value; whole numbers as Long, empty cells null). With fromStartLine, the rows above
	 * "start.line" are left out.
	 */
	static InputDataFormatFactory newExcelInputDataFormatFactory(ImportWizardComponents wizardComponents, boolean fromStartLine) {
		// Without fromStartLine, reading starts at the first row. The file is opened read-only and
		// without a password, and it is closed before the format is returned.
		return () -> {
			int startLine = fromStartLine ? intProperty(wizardComponents.getProperties(), "start.line", Profile.Parameter.START_LINE_DEFAULT) : 1;
			List<DataObject> records = new ArrayList<>();
			try (Workbook workbook = WorkbookFactory.create(new File(wizardComponents.getResolvedFilename()), null, true)) {
				Sheet sheet = workbook.getSheetAt(0);
				// A missing row gives an empty record, so records stay in line with the sheet's
				// rows.
				for (int rowIndex = startLine - 1; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
					Row row = sheet.getRow(rowIndex);
					DataObject record = new SimpleDataObject();
					// getLastCellNum is one past the last cell, and -1 for a row without cells.
					// Missing cells give null.
					for (int column = 0; row != null && column < row.getLastCellNum(); column++)
						record.add(valueOf(row.getCell(column)));
					records.add(record);
				}
			}
			return of(records.iterator());
		};
	}

	private static Object valueOf(Cell cell) {
		if (cell == null)
			return null;
		// A formula gives its cached result; it is not evaluated again.
		CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
		case STRING:
			return cell.getStringCellValue();
		case BOOLEAN:
			return cell.getBooleanCellValue();
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell))
				return cell.getDateCellValue();
			double number = cell.getNumericCellValue();
			// 3.0 becomes 3L and 2.5 stays a Double. The bound keeps the cast to long from
			// saturating.
			return number == Math.rint(number) && Math.abs(number) < Long.MAX_VALUE ? (Object) (long) number : (Object) number;
		// Blank and error cells give null.
		default:
			return null;
		}
	}

	private static InputDataFormat of(Iterator<DataObject> records) {
		// Close has nothing to free, since the records are in memory. Read gives null at the end.
		return new InputDataFormat() {
			@Override
			public DataObject read() {
				return records.hasNext() ? records.next() : null;
			}

			@Override
			public void close() {
			}
		};
	}
}
