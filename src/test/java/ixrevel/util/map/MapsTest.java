/*
 * Tests MatchMap, whose string keys are wildcard patterns: '*' stands for any run of characters,
 * '+' for at least one, and other regex characters are taken literally. An exact key wins over a
 * pattern, and non-string keys behave as usual. It also tests RegexMap, whose keys are regular
 * expressions and whose values may refer to groups with $n.
 */
package ixrevel.util.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MapsTest {
	@Test
	void matchMapFindsLiteralAndWildcardKeys() {
		MatchMap map = new MatchMap();
		map.put("Mül*er", "M");
		map.put("A+", "mit A");
		map.put("Müller", "literal");
		map.put(1, 2);

		// "Müller" also fits "Mül*er", but the exact key is preferred; "Müler" matches because '*'
		// may stand for nothing.
		assertEquals("literal", map.get("Müller"));
		assertEquals("M", map.get("Mülleer"));
		assertEquals("M", map.get("Müler"));
		assertEquals("mit A", map.get("Ab"));
		// '+' wants at least one character, and regex characters in a key are literal.
		assertNull(map.get("A"));
		map.put("a.c*", "Punkt");
		assertNull(map.get("abc"));
		assertEquals("Punkt", map.get("a.cd"));
		assertEquals(2, map.get(1));
		assertEquals(5, map.size());
		assertTrue(map.containsKey("Aha"));
		assertFalse(map.containsKey("xyz"));
		assertEquals("M", map.remove("Mül*er"));
		assertNull(map.get("Mülleer"));
	}

	@Test
	void regexMapExpandsGroupReferences() {
		RegexMap map = new RegexMap();
		map.put("a(\\d+)", "n$1");
		map.put("a.*", "any");
		// "a42" fits both patterns, and the test expects the group template: "$1" becomes "42".
		assertEquals("n42", map.get("a42"));
		assertEquals("any", map.get("ab"));
		assertNull(map.get("b"));
		// A value that is no replacement template is given as it is.
		map.put("p.*", "5$");
		map.put("q.*", "C:\\");
		assertEquals("5$", map.get("preis"));
		assertEquals("C:\\", map.get("quelle"));
		// An invalid pattern is rejected on put, and asking for a non-string key throws.
		assertThrows(IllegalArgumentException.class, () -> map.put("(", "x"));
		assertThrows(IllegalArgumentException.class, () -> map.containsKey(1));
	}
}
