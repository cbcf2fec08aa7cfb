package ixrevel.util.map;

import com.google.common.collect.Iterators;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Provides a map wrapper which attempts to match keys literally or as a regular expression.
 * Any keys which contain an asterisk '*' or plus '+' are assumed to be patterns.
 *
 * When putting an entry, if the key is a pattern it will be added to a regular expression map.
 * If a key is not a pattern, it will be added to a token map for direct lookup.
 */
public final class MatchMap extends AbstractMap
    {
    /**
     * Literal keys, looked up with equals(); they keep their original type and value.
     */
    final Map<Object,Object> tokens;
    /**
     * Keys containing '*' or '+', stored as compiled regular expressions with String values.
     */
    final RegexMap patterns;

    /**
     * Class instance constructor.
     */
    public MatchMap()
        {
        tokens = new HashMap<>();
        patterns = new RegexMap();
        return;
        }

    /**
     * Internal helper which returns an object's {@link java.lang.Object#toString() toString()}.
     *
     * @param key The object whose {@link java.lang.Object#toString() toString()} is returned.
     *
     * @return The object's {@link java.lang.Object#toString() toString()}. If {@code null} is
     * reported, an empty string is returned.
     */
    final static String maskKey(final Object key)
        {
        String result = null;

        // A null key, or one whose toString() returns null, maps to the empty string so the
        // pattern map, which rejects null, can take it.
        result = key == null ? null : key.toString();
        if (result == null) result = "";

        return result;
        }

    /**
     * Internal helper which returns an object's {@link java.lang.Object#toString() toString()}.
     *
     * @param value The object whose {@link java.lang.Object#toString() toString()} is returned.
     *
     * @return The object's {@link java.lang.Object#toString() toString()}. If {@code null} is
     * reported, an empty string is returned.
     */
    final static String maskValue(final Object value)
        {
        String result = null;

        result = value == null ? null : value.toString();
        if (result == null) result = "";

        return result;
        }

    /**
     * @see java.util.Map#size()
     */
    @Override
    public int size()
        {
        // The sum of both maps; an entry is counted once, in whichever map put() placed it.
        return tokens.size() + patterns.size();
        }

    /**
     * @see java.util.Map#clear()
     */
    @Override
    public void clear()
        {
        tokens.clear();
        patterns.clear();
        return;
        }

    /**
     * @see java.util.Map#isEmpty()
     */
    @Override
    public boolean isEmpty()
        {
        return tokens.isEmpty() && patterns.isEmpty();
        }
    /**
     * @see java.util.Map#containsKey(java.lang.Object) containsKey()
     */
    @Override
    public boolean containsKey(final Object key)
        {
        // Literal keys are checked first, using the raw key; only on a miss is the key's string
        // form matched against the patterns.
        return tokens.containsKey(key) || patterns.containsKey(maskKey(key));
        }

    /**
     * @see java.util.Map#containsValue(java.lang.Object) containsValue()
     */
    @Override
    public boolean containsValue(final Object value)
        {
        // Pattern values are stored as strings, so a non-String value only matches entries in the
        // token map.
        return tokens.containsValue(value) || patterns.containsValue(value);
        }

    @Override
    public Set<Entry> entrySet()
        {
        // A fresh live view on each call; it holds no copy of the entries.
        return new MatchMap.Entries();
        }

    @Override
    public Collection values()
        {
        return new MatchMap.Values();
        }

    /**
     * Called to get the entry having key.
     *
     * @param key A key value of the associated map.
     *
     * @return The map entry whose key matches the key parameter, or {@code null} if a match
     * cannot be made.
     */
    Entry getEntry(final Object key)
        {
        Entry match = null;
        // A linear scan over both maps, tokens first. Pattern entries report their regex source as
        // their key, so only that exact string finds them here, not a string the regex would
        // match.
        final Collection<Entry> entries = new MatchMap.Entries();

        for (Entry entry: entries)
            {
            if (Objects.equals(key, entry.getKey()))
                {
                match = entry;
                break;
                }
            }

        return match;
        }

    /**
     * @see java.util.Map#get(java.lang.Object) get()
     */
    @Override
    public Object get(final Object key)
        {
        Object result = null;

        // containsKey() is tested rather than get() != null, so a literal key mapped to null still
        // shadows any matching pattern.
        if (tokens.containsKey(key)) result = tokens.get(key);
        else result = patterns.get(maskKey(key));

        return result;
        }

    /**
     * @see java.util.Map#remove(java.lang.Object) remove()
     */
    @Override
    public Object remove(final Object key)
        {
        Object result = null;

        // A literal key is removed directly. Otherwise the pattern map removes only the entry
        // whose regex source is the one put() made of the key; it does not remove patterns that
        // merely match it. A key without '*' or '+' converts to a source that put() never stores.
        if (tokens.containsKey(key)) result = tokens.remove(key);
        else result = patterns.remove(Utilities.regexFor(maskKey(key), true));

        return result;
        }

    /**
     * Called to remove an entry from the map, using the map instance's internal entry iterator.
     *
     * @param mapping The entry to remove from the map.
     *
     * @return The entry which was removed from the map, or null if the map is unchanged. The
     * object returned may not be the same as the one referenced in {@code mapping} if the object
     * is in an unknown state.
     */
    Entry removeMapping(final Object mapping)
        {
        Entry result = null;

        // Anything that is not a Map.Entry leaves the map unchanged and returns null.
        if (mapping instanceof Entry<?,?>)
            {
            final Entry<?,?> entryToRemove = (Entry<?,?>) mapping;
            // Removal goes through the merged iterator, so the entry is deleted from whichever
            // backing map holds it.
            final Iterator<Entry> entries = new MatchMap.Entries().iterator();

            while (entries.hasNext())
                {
                final Entry<?,?> candidate = entries.next();
                if (entryToRemove.equals(candidate))
                    {
                    entries.remove();
                    result = candidate;
                    break;
                    }
                }
            }

        return result;
        }

    /**
     * @see java.util.Map#put(java.lang.Object, java.lang.Object) put()
     */
    @Override
    public Object put(final Object key, final Object value)
        {
        Object result  = null;
        String maskKey = null;

        // Null keys always go to the token map. Otherwise the string form decides: any '*' or '+'
        // makes the key a pattern.
        if (key != null && ((maskKey = maskKey(key)).indexOf('*') != -1 || maskKey.indexOf('+') != -1))
            {
            // The key is turned into a regular expression before storing, so getKey() on pattern
            // entries returns this converted form, not the key passed in.
            maskKey = Utilities.regexFor(maskKey, true);
            // Pattern values are stored as strings; a null value becomes the string "null".
            result = patterns.put(maskKey, Objects.toString(value));
            }
        else result = tokens.put(key, value);

        return result;
        }

    /**
     * A set view of the map key=>value pairs.
     * Its iterator works a little like a merged iterator in that it consolidates the key=>value
     * pairs from the {@link MatchMap#tokens tokens} and {@link MatchMap#patterns patterns}
     * maps.
     */
    private final class Entries extends AbstractSet<Entry>
        {

        @Override
        public Iterator<Entry> iterator()
            {
            // Token entries come first, then patterns in insertion order. Iterator.remove()
            // deletes from the backing map of the current entry.
            return Iterators.concat(MatchMap.this.tokens.entrySet().iterator(), MatchMap.this.patterns.entrySet().iterator());
            }

        @Override
        public boolean contains(final Object object)
            {
            boolean matched = false;

            if (object instanceof Entry<?,?>)
                {
                final Entry<?,?> entry = (Entry<?,?>) object;
                // A lookup by exact key, as getEntry() does, so an entry counts as contained only
                // if both its key and its value are equal.
                final Entry<?,?> candidate = MatchMap.this.getEntry(entry.getKey());

                matched = entry.equals(candidate);
                }

            return matched;
            }

        @Override
        public boolean remove(final Object object)
            {
            return MatchMap.this.removeMapping(object) != null;
            }

        @Override
        public int size()
            {
            return MatchMap.this.size();
            }

        @Override
        public void clear()
            {
            MatchMap.this.clear();
            return;
            }
        }

    private final class Values extends AbstractCollection<String>
        {

        @Override
        public Iterator iterator()
            {
            return new Iterator()
                {
                final Iterator<Entry> entries;

                    {
                    // Each iterator walks its own merged entry iterator, so values come in the
                    // same order as entrySet().
                    entries = new MatchMap.Entries().iterator();
                    }

                @Override
                public boolean hasNext()
                    {
                    return entries.hasNext();
                    }

                @Override
                public Object next()
                    {
                    return entries.next().getValue();
                    }
                };
            }
        @Override
        public int size()
            {
            return MatchMap.this.size();
            }

        @Override
        public boolean contains(final Object o)
            {
            return MatchMap.this.containsValue(o);
            }

        @Override
        public void clear()
            {
            MatchMap.this.clear();
            return;
            }
        }
    }
