package ixrevel.ui.importwizard;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.function.IntFunction;

final class Profiles
{
	private Profiles()
	{
	}

	static boolean isModified(Profile profile, Properties newProperties)
	{
		return isModified(profile, newProperties, false);
	}

	/**
	 * Passing true treats profiles that differ only in "file.name" as equal.
	 */
	static boolean isModified(Profile profile, Properties newProperties, boolean ignoreFileNameParameter)
	{
		Properties profileProperties = profile.getProperties();
		return ignoreFileNameParameter ? isDifferentIgnoringFileNameParameter(profileProperties, newProperties)
			: !profileProperties.equals(newProperties);
	}

	private static boolean isDifferentIgnoringFileNameParameter(Map<Object, Object> profileProperties,
		Map<Object, Object> newProperties)
	{
		// Uses the union of both key sets, so a key found in only one map counts as a difference
		// because the missing value is null.
		Set<Object> usedProfileParameterKeys = Sets.union(profileProperties.keySet(), newProperties.keySet());
		for (Object profileParameterKey : usedProfileParameterKeys) {
			if (!"file.name".equals(profileParameterKey)
				&& !Objects.equals(profileProperties.get(profileParameterKey),
					newProperties.get(profileParameterKey))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Diese Hilfsfunktion entfernt die überzähligen Eigenschaften zur Spaltendefinition in
	 * den Eigenschaften eines Profils nach, wenn die Anzahl der tatsächlich zum Abschneiden
	 * verwendeten Spalten kleiner gewesen ist als die Anzahl der Spaltendefinitionen in den
	 * Profileigenschaften.
	 * 
	 * @param properties Profileigenschaften
	 * @param columnCount Anzahl der tatsächlich zum Abschneiden verwendeten Spalten
	 * @param propertyNameBuilder erzeugt die Beschreibungsfelder der Spaltendefinitionen
	 */
	static void clearObsoletePropertySettings(Properties properties, final int columnCount,
		IntFunction<String> propertyNameBuilder)
	{
		// Removes consecutive keys from columnCount upward and stops at the first gap. For
		// example, with columnCount 2 and keys for 2, 3 and 5, keys 2 and 3 are removed and 5 is
		// kept.
		int detailIndex = columnCount;
		while (true) {
			String key = propertyNameBuilder.apply(detailIndex);
			if (!properties.containsKey(key))
				break;
			properties.remove(key);
			detailIndex += 1;
		}
	}
}
