package ixrevel.ui.importwizard;

/**
 * Loads the host's dictionaries by their ID.
 */
public interface DictionaryLoader<K, V> {
	/**
	 * @return The dictionary, or null if there is none with that ID.
	 */
	Dictionary<K, V> doLoadDictionary(String id);
}
