/*
 * Maps regular-expression source strings to string values, keeping each compiled Pattern with its
 * value in a list in insertion order. get and containsKey test a lookup key against every stored
 * pattern in turn and use the first full match; get then expands group references in the stored
 * value against the key. put and remove work on the exact regex source instead. Every scan goes
 * through EntryIterator, which compares a shared modification counter with its own snapshot and
 * throws ConcurrentModificationException once put adds a pattern or clear, remove or removeMapping
 * runs elsewhere.
 */
package ixrevel.util.map;

import com.google.common.base.MoreObjects;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RegexMap extends AbstractMap<String,String>
    {
    private static final Logger logger = LoggerFactory.getLogger(RegexMap.class);

    /**
     * Insertion order matters: it decides which pattern wins when several match one key in get.
     */
    final List<RegexMapEntry> patterns;
    /**
     * Raised by clear, by put when it adds a new pattern, and by remove and removeMapping;
     * replacing an existing pattern's value leaves it unchanged.
     */
    AtomicInteger modCount;

    public RegexMap()
        {
        patterns = new ArrayList<>();
        modCount = new AtomicInteger(0);
        return;
        }

    @Override
    public int size()
        {
        return patterns.size();
        }

    @Override
    public void clear()
        {
        modCount.incrementAndGet();
        patterns.clear();
        return;
        }

    @Override
    public boolean isEmpty()
        {
        return patterns.isEmpty();
        }

    @Override
    public boolean containsKey(final Object key)
        {
        Matcher matcher;
        Pattern pattern;

        // A null key also fails this test, so it raises IllegalArgumentException here, whereas get
        // and remove raise NullPointerException.
        if (!(key instanceof String)) throw new IllegalArgumentException("key must be of type String");

        // Uses matches(), so the whole key must match: pattern "ab.*" accepts "abc" but not
        // "xabc". This is matching, not source equality, so containsKey("abc") can be true while
        // remove("abc") removes nothing.
        for (Iterator<RegexMapEntry> entries = new EntryIterator(); entries.hasNext();)
            {
            final RegexMapEntry entry = entries.next();

            pattern = entry.pattern;
            matcher = pattern.matcher(key.toString());
            if (matcher.matches()) return true;
            }

        return false;
        }

    @Override
    public boolean containsValue(final Object value)
        {
        // Compares the stored values as written, before any group expansion that get would apply.
        for (Iterator<String> values = new ValueIterator(); values.hasNext();)
            {
            final Object containedValue = values.next();
            if (Objects.equals(value, containedValue)) return true;
            }

        return false;
        }

    @Override
    public Collection<String> values()
        {
        return new RegexMap.Values();
        }

    /**
     * A live view backed by the map; its iterator is a ValueIterator, which has no remove of its
     * own.
     */
    private final class Values extends AbstractCollection<String>
        {
        @Override
        public Iterator<String> iterator()
            {
            return new ValueIterator();
            }

        @Override
        public int size()
            {
            return RegexMap.this.size();
            }

        @Override
        public boolean contains(final Object object)
            {
            return RegexMap.this.containsValue(object);
            }

        @Override
        public void clear()
            {
            RegexMap.this.clear();
            return;
            }
        }

    @Override
    public Set<Entry<String,String>> entrySet()
        {
        // The raw cast is needed because Entries holds RegexMapEntry elements, which implement
        // Entry<String,String> but are not declared as that type.
        return (Set) new RegexMap.Entries();
        }

    private final class Entries extends AbstractSet<RegexMapEntry>
        {
        @Override
        public Iterator<RegexMapEntry> iterator()
            {
            return new RegexMap.EntryIterator();
            }

        @Override
        public boolean contains(final Object object)
            {
            boolean result = false;

            if (object instanceof RegexMapEntry)
                {
                final RegexMapEntry entry = (RegexMapEntry) object;
                // The lookup is by exact regex source, so an entry counts as contained only if a
                // stored entry has the same source and the same value.
                final RegexMapEntry candidate = RegexMap.this.getEntry(entry.getKey());

                result = entry.equals(candidate);
                }

            return result;
            }

        @Override
        public boolean remove(final Object object)
            {
            return RegexMap.this.removeMapping(object) != null;
            }

        @Override
        public int size()
            {
            return RegexMap.this.size();
            }

        @Override
        public void clear()
            {
            RegexMap.this.clear();
            return;
            }
        }

    /**
     * Called to get the entry having key.
     *
     * @param key A key value of the associated map.
     *
     * @return The map entry whose key matches the key parameter, or {@code null} if a match
     * cannot be made.
     */
    RegexMapEntry getEntry(final Object key)
        {
        RegexMapEntry result = null;

        for (Iterator<RegexMapEntry> iter = new EntryIterator(); iter.hasNext();)
            {
            final RegexMapEntry entry = iter.next();

            // Compares with the regex source text, not by matching; getEntry("abc") finds nothing
            // when only "a.*" is stored.
            if (Objects.equals(key, entry.getKey()))
                {
                result = entry;
                break;
                }
            }

        return result;
        }

    @Override
    public String get(final Object key)
        {
        Matcher               matcher;
        Pattern               pattern;
        String                        val = null;

        Objects.requireNonNull(key);

        if (!(key instanceof String)) throw new ClassCastException();

        // The first matching pattern in insertion order wins. After put("a.*", "x") and then
        // put("ab", "y"), get("ab") returns "x", and "y" is never consulted.
        for (Iterator<RegexMapEntry> entries = new EntryIterator(); entries.hasNext();)
            {
            final RegexMapEntry entry = entries.next();

            pattern = entry.pattern;
            matcher = pattern.matcher(key.toString());

            if (!matcher.matches()) continue;

            val = entry.getValue();

            try
                {
                    // The stored value acts as a replacement template, so group references are
                    // expanded. With pattern "a(\d+)", value "n$1" and key "a42", the result is
                    // "n42". A value that is no valid template, such as "5$", is given as it is.
                    val = matcher.replaceFirst(val);
                }
            catch (IndexOutOfBoundsException | IllegalArgumentException ignored)
                {
                // The failure is only logged at debug level with its cause, and no error reaches
                // the caller.
                logger.atDebug().setCause(ignored).log();
                }
            break;
            }

        return val;
        }

    @Override
    public String remove(final Object key)
        {
        String oldVal = null;

        Objects.requireNonNull(key);

        if (!(key instanceof String)) throw new ClassCastException();

        for (Iterator<RegexMapEntry> entries = new EntryIterator(); entries.hasNext();)
            {
            final RegexMapEntry entry = entries.next();

            // Removal needs the exact regex source: with "a.*" stored, remove("abc") returns null
            // and remove("a.*") removes it.
            if (entry.pattern.pattern().equals(key))
                {
                oldVal = entry.getValue();
                entries.remove();
                // Raising the counter makes every other open iterator of this map fail on its next
                // call.
                modCount.incrementAndGet();
                break;
                }
            }

        return oldVal;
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
    RegexMapEntry removeMapping(final Object mapping)
        {
        RegexMapEntry result = null;

        if (mapping instanceof RegexMapEntry)
            {
            final RegexMapEntry entryToRemove = (RegexMapEntry) mapping;

            for (Iterator<RegexMapEntry> entries = new EntryIterator(); entries.hasNext();)
                {
                final RegexMapEntry candidate = entries.next();
                // RegexMapEntry equality needs both source and value, so a mapping with the right
                // pattern but a different value removes nothing.
                if (entryToRemove.equals(candidate))
                    {
                    entries.remove();
                    modCount.incrementAndGet();
                    result = candidate;
                    break;
                    }
                }
            }

        return result;
        }

    @Override
    public String put(final String key, final String value)
        {
        // Only the key is checked; a null value is stored and later returned by get as null.
        Objects.requireNonNull(key);

        for (Iterator<RegexMapEntry> entries = new EntryIterator(); entries.hasNext();)
            {
            final RegexMapEntry entry = entries.next();

            // A key equal to an existing source replaces that value in place and returns the old
            // one; the counter is untouched, so open iterators keep working.
            if (key.equals(entry.pattern.pattern()))
                {
                return entry.setValue(value);
                }
            }

        try
            {
            // Compiling before anything is added means an invalid expression leaves the map
            // unchanged and surfaces as IllegalArgumentException wrapping the
            // PatternSyntaxException.
            final Pattern pattern = Pattern.compile(key);

            modCount.incrementAndGet();
            patterns.add(new RegexMapEntry(pattern, value));
            }
        catch (PatternSyntaxException failure)
            {
            throw new IllegalArgumentException(failure);
            }

        return null;
        }

    private static final class RegexMapEntry implements Entry<String,String>
        {
        /**
         * Holds the compiled expression; its source text also serves as the entry's key.
         */
        final Pattern pattern;
        private String value;

        RegexMapEntry(final Pattern pattern, final String value)
            {
            this.pattern = pattern;
            this.value = value;
            }

        @Override
        public String getKey()
            {
            return pattern.pattern();
            }

        @Override
        public String getValue()
            {
            return this.value;
            }

        @Override
        public String setValue(final String newValue)
            {
            final String oldValue;

            oldValue = value;
            value = newValue;

            return oldValue;
            }

        @Override
        public boolean equals(final Object object)
            {
            final RegexMapEntry that;

            if (this == object) return true;
            if (object == null || object.getClass() != getClass()) return false;

            that = (RegexMapEntry) object;

            // Because only the source is compared for the key, two entries whose patterns were
            // compiled separately from the same text are equal when their values are equal.
            return Objects.equals(getKey(), that.getKey()) && Objects.equals(getValue(), that.getValue());
            }

        @Override
        public int hashCode()
            {
            // Consistent with equals: it combines the same source text and value, and a null value
            // hashes to zero.
            return Objects.hashCode(getKey()) ^ Objects.hashCode(value);
            }

        @Override
        public String toString()
            {
            return MoreObjects.toStringHelper(this).add("key", getKey()).add("value", value).toString();
            }
        }

    private final class EntryIterator implements Iterator<RegexMapEntry>
        {
        final Iterator<RegexMapEntry> entries;
        /**
         * Snapshot of the map's counter taken at construction; every call compares against it.
         */
        int expectedModCount;

        EntryIterator()
            {
            entries = RegexMap.this.patterns.iterator();
            expectedModCount = RegexMap.this.modCount.get();
            }

        @Override
        public void remove()
            {
            // Checked before removing, so an iterator already invalidated by another change cannot
            // remove from the list.
            if (RegexMap.this.modCount.get() != expectedModCount) throw new ConcurrentModificationException();
            entries.remove();
            // Takes the counter's current value again after removing through the list's own
            // iterator.
            expectedModCount = RegexMap.this.modCount.get();
            return;
            }

        @Override
        public boolean hasNext()
            {
            // hasNext checks too, so a loop stops with an exception right after an outside change
            // rather than running on.
            if (RegexMap.this.modCount.get() != expectedModCount) throw new ConcurrentModificationException();
            return entries.hasNext();
            }

        @Override
        public RegexMapEntry next()
            {
            if (RegexMap.this.modCount.get() != expectedModCount) throw new ConcurrentModificationException();
            return entries.next();
            }
        }

    private final class ValueIterator implements Iterator<String>
        {
        /**
         * Delegating to EntryIterator gives values the same modification checks; with no remove
         * override, the Iterator default remove throws UnsupportedOperationException.
         */
        private final EntryIterator entryIterator;

        public ValueIterator()
            {
            entryIterator = new EntryIterator();
            }

        @Override
        public boolean hasNext()
            {
            return entryIterator.hasNext();
            }

        @Override
        public String next()
            {
            return entryIterator.next().getValue();
            }
        }
    }
