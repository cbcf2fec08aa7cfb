package ixrevel.ui.importwizard;

import java.util.Properties;

/**
 * The saved settings of an import: a title, a comment and the wizard's properties.
 */
public interface Profile {
	String getTitle();

	void setTitle(String title);

	String getComment();

	void setComment(String comment);

	Properties getProperties();

	void setProperties(Properties properties);

	/**
	 * The defaults of the properties that the wizard's steps share.
	 */
	final class Parameter {
		/** The first line read, counted from 1. */
		public static final Integer START_LINE_DEFAULT = 1;
		/** The first character read in the start line, counted from 1. */
		public static final Integer START_CHAR_DEFAULT = 1;
		/** Fixed widths: the whole line is one field. */
		public static final String WIDTHS_DEFAULT = "*";
		/**
		 * Whether the first record names the columns instead of being data.
		 */
		public static final Boolean HEADER_ROW_DEFAULT = Boolean.FALSE;
		/**
		 * A charset name as Charset.forName takes it; the text input is decoded in it.
		 */
		public static final String CHARENC_DEFAULT = "UTF-8";

		private Parameter() {
		}
	}
}
