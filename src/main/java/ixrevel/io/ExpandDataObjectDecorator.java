package ixrevel.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The decorator of a data object with the possibility to expand the meta information.
 *
 */
public final class ExpandDataObjectDecorator extends DataObjectDecorator
{
	private static final long serialVersionUID = 1L;

	static final class Attribute
	{
		Object name;
		Object value;
	}

	private final List<Attribute> attributes = new ArrayList<>();
	private int offset = -1;

	/**
	 * Initializes a new instance.
	 *
	 * @param dob The data object as a base for the expanded data object with additional attributes.
	 */
	public ExpandDataObjectDecorator(final DataObject dob)
	{
		super(dob);
	}

	/**
	 * Sets the offset within the decorated data object where the expansion of the attributes started.
	 *
	 * @param offset
	 *            By default -1
	 */
	public final void setOffset(final int offset)
	{
		this.offset = offset;
	}

	/**
	 * Returns the offset.
	 *
	 * @return The offset that was set, or -1 if none was set.
	 */
	public final int getOffset()
	{
		return this.offset;
	}

	/**
	 * Returns the offset within the decorated data object where the expansion of the attributes started.
	 *
	 * @return The offset that was set, or the length of the decorated object if none was set.
	 */
	public int offset()
	{
		// An offset of -1 means the added attributes start right after the decorated object's
		// current size, so they follow the base length even when it changes; any other value pins
		// them to that index.
		return this.offset == -1
			? super.size()
			: this.offset;
	}

	/**
	 * Resets this instance to use by another data object.
	 *
	 * @param dob
	 *            The object for a new assignment.
	 */
	public void reset(final DataObject dob)
	{
		setDataObject(dob);
	}

	/**
	 * Fetches the number of columns added to current source.
	 */
	public final int getAddedAttributeCount()
	{
		return this.attributes.size();
	}

	/**
	 * Determines whether the specified attribute exists in the extra attributes.
	 *
	 * @param attributeIndex
	 *            The index of the attribute to be checked.
	 * @return true if the attribute is in added attributes; otherwise false.
	 */
	public boolean isAddedAttribute(final int attributeIndex)
	{
		// Indexes from the offset up to the last added attribute count as added.
		return attributeIndex >= offset() && attributeIndex < size();
	}

	/**
	 * Gets the indexes of the added attributes.
	 *
	 * @return Indexes of the added attributes.
	 */
	public int[] getAddedAttributes()
	{
		final int[] added = new int[this.attributes.size()];
		// Added attributes occupy consecutive indexes from the offset; with an offset of 5 and
		// three added attributes the result is {5, 6, 7}.
		for (int i = 0, index = offset(); i < added.length;)
		{
			added[i++] = index++;
		}
		return added;
	}

	/**
	 * Creates an Excel-like column name (starting with "A" and increases until "Z", then rolls over to "AA", "AB" and so on).
	 *
	 * @param attributeIndex
	 *            The index of the column to be added.
	 * @return The Excel like column name (e.g. "A" .. "Z", "AA" .. ).
	 */
	private static String buildAttributeName(final int attributeIndex)
	{
		final StringBuilder result = new StringBuilder();
		// Bijective base 26: the index is reduced to i / 26 - 1 after each letter, so 0 gives "A",
		// 25 gives "Z", 26 gives "AA" and 27 gives "AB". A negative index gives an empty name.
		for (int i = attributeIndex; i >= 0; i = (i / 26) - 1)
			result.append((char)('A' + (i % 26)));
		// Letters are appended least significant first, so the builder is reversed before
		// returning.
		return result.reverse().toString();
	}

	/**
	 * Adds a new column with an Excel like column name (starting with "A" and increases until "Z", then rolls over to "AA", "AB" and so on).
	 */
	public void addAttribute()
	{
		// The name is derived from the current total size, so it matches the index the new
		// attribute will get.
		addAttribute(buildAttributeName(size()));
	}

	/**
	 * Adds a new column with the provided name.
	 *
	 * @param attributeName
	 *            The name of the column to be added.
	 * @return The index of provided column.
	 */
	public int addAttribute(final Object attributeName)
	{
		// The index has to be read before the attribute is appended, because size() grows by one
		// afterwards.
		final int columnIndex = size();
		final Attribute column = new Attribute();
		column.name = attributeName;
		this.attributes.add(column);
		return columnIndex;
	}

	/**
	 * Removes the specified attribute.
	 */
	public void removeAttribute(final int attributeIndex)
	{
		int offset = offset();
		if (attributeIndex < offset)
			throw new IllegalArgumentException();
		// Indexes below the offset belong to the decorated object and are rejected; removing an
		// added attribute shifts the indexes of all later ones down by one.
		this.attributes.remove(attributeIndex - offset);
	}

	/**
	 * Removes all added attributes.
	 */
	public void removeAllAttributes()
	{
		this.attributes.clear();
	}

	/**
	 * Sets the name of an attribute.
	 * @param attributeIndex
	 * The zero based index of the attribute to be named.
	 * @param name
	 * The name of the specified attribute.
	 */
	public void setAttributeName(final int attributeIndex, final Object name)
	{
		int offset = offset();
		if (attributeIndex < offset)
			throw new IllegalArgumentException();
		final Attribute column = this.attributes.get(attributeIndex - offset);
		column.name = name;
	}

	@Override
	public boolean containsObject(final String attributeName)
	{
		return containsObject(findObject(attributeName));
	}

	@Override
	public boolean containsObject(final int attributeIndex)
	{
		// Below the offset the decorated object decides; from the offset on only an added
		// attribute is contained.
		return isAddedAttribute(attributeIndex) || (attributeIndex < offset() && super.containsObject(attributeIndex));
	}

	@Override
	public void add(final Object datum)
	{
		// Appending would grow the decorated object and move the offset under the added
		// attributes, so it is refused.
		throw new UnsupportedOperationException();
	}

	/*
	 * Sets the value of the specified attribute.
	 *
	 * @param attributeIndex The zero based index of the attribute.
	 * @param datum A cell value to be set at the specified attribute.
	 */
	@Override
	public void setObject(final int attributeIndex, final Object datum)
	{
		int offset = offset();
		if (attributeIndex < offset)
		{
			// Indexes below the offset are written through to the decorated object; the others go
			// to the added attributes.
			super.setObject(attributeIndex, datum);
		}
		else
		{
			final Attribute column = this.attributes.get(attributeIndex - offset);
			column.value = datum;
		}
	}

	/*
	 * Sets the value of the attribute with the given name.
	 *
	 * @param attributeName The name of the intended attribute.
	 * @param datum A cell value to be set at intended attribute.
	 */
	@Override
	public void setObject(final String attributeName, final Object datum)
	{
		// Added attributes are searched first, so one sharing a name with a base attribute hides
		// it. A null name fails here.
		for (final Attribute column : this.attributes)
		{
			if (attributeName.equals(column.name))
			{
				column.value = datum;
				return;
			}
		}
		super.setObject(attributeName, datum);
	}

	/*
	 * Gets the value of the specified attribute.
	 *
	 * @param attributeIndex The zero based index of the attribute.
	 */
	@Override
	public Object getObject(final int attributeIndex)
	{
		if (attributeIndex < offset())
			return super.getObject(attributeIndex);
		// An index at or past size() makes the list lookup throw.
		return this.attributes.get(attributeIndex - offset()).value;
	}

	/*
	* Gets the value of the attribute with the given name.
	*
	* @param attributeName The name of the wanted attribute.
	*/
	@Override
	public Object getObject(final String attributeName)
	{
		return getObject(findObject(attributeName));
	}

	@Override
	public int findObject(final String attributeName)
	{
		for (int i = 0; i < this.attributes.size(); ++i)
		{
			if (attributeName.equals(this.attributes.get(i).name))
				return offset() + i;
		}
		return super.findObject(attributeName);
	}

	@Override
	public int size()
	{
		// The total size is the base part up to the offset plus all added attributes.
		return offset() + getAddedAttributeCount();
	}

	@Override
	public Iterator<Object> iterator()
	{
		throw new UnsupportedOperationException("This operation is not implemented yet.");
	}

	@Override
	public DataObjectMetaData getMetaData()
	{
		throw new UnsupportedOperationException("This operation is not implemented yet.");
	}
}
