package ixrevel.ui.importwizard;

import java.util.Collections;
import java.util.Map;

/**
 * The dictionary that stands for none: it has no entries, no title and no ID.
 */
public final class NOPDictionary<K, V> implements Dictionary<K, V> {
	/**
	 * One shared instance serves every type argument, since it never holds an entry.
	 */
	private static final NOPDictionary<?, ?> INSTANCE = new NOPDictionary<>();

	private NOPDictionary() {
	}

	public static NOPDictionary<?, ?> getInstance() {
		return INSTANCE;
	}

	@Override
	public Map<K, V> getMap() {
		return Collections.emptyMap();
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getID() {
		return null;
	}
}
