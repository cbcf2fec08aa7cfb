package ixrevel.ui.importwizard;

import java.util.Map;

/**
 * A dictionary of the host: a map that translates the values of a column.
 */
public interface Dictionary<K, V> {
	/**
	 * Maps a column's value to the value that replaces it.
	 */
	Map<K, V> getMap();

	String getTitle();

	/**
	 * @return The ID under which the host loads the dictionary again.
	 */
	String getID();
}
