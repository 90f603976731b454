package com.lorlenix.api.sdk.model.ocr.geom;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.util.ArrayIterator;
import com.lorlenix.api.sdk.model.TextSpan;

import java.util.Iterator;
import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * The document as an collections of basic textual entities. Textual entities
 * are represented as plain text and geometric information.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY,
	isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
	setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GDocument implements Iterable<GTextSpan>
{

	@JsonProperty("texts")
	private final GTextSpan[] texts;

	@PersistenceConstructor
	@JsonCreator
	public GDocument(@JsonProperty("texts") GTextSpan... texts)
			throws NullPointerException
	{
		// The array is copied but its entries are not. Entries may be null; only the array itself
		// is required.
		this.texts = Objects.requireNonNull(texts).clone();
	}

	@Override
	public Iterator<GTextSpan> iterator()
	{
		// The iterator walks the internal array and also yields null entries.
		return new ArrayIterator<>(texts);
	}

	/**
	 * Returns the exact amount of entities present. Entities are often linked
	 * to some ids, whether explicit or implicit, causing some of them to be
	 * null. Which can happen for example if a page within the range of entities
	 * has no entities itself.
	 * 
	 * @return Amount of entities. Behavior even for null entries will correpond
	 *         with the requested ids.
	 */
	public int size()
	{
		return texts.length;
	}

	public GTextSpan get(int index) throws IndexOutOfBoundsException
	{
		return texts[index];
	}

	/**
	 * Checks whether the entity at the given index is present, i.e. not null.
	 * 
	 * @param index
	 *            of the entitiy
	 * @return availabilty of the requested entitiy
	 * @throws IndexOutOfBoundsException
	 *             if the index is out of range
	 */
	public boolean isAvailable(int index) throws IndexOutOfBoundsException
	{
		return texts[index] != null;
	}
	
	
	/**
	 * Builds a spanning box, which spans over the given plain text. If present,
	 * the geometric information of each basic entitiy will be fully included
	 * within the created geometry.
	 * 
	 * @param textSpan
	 *            to span a geometry over
	 * @return surrounding box, or null if none can be built.
	 */
	public GData surround(TextSpan textSpan)
	{
		// Starting at the opposite infinities lets the first matching span set all four bounds.
		float minX = Float.POSITIVE_INFINITY,
			minY = Float.POSITIVE_INFINITY,
			maxX = Float.NEGATIVE_INFINITY,
			maxY = Float.NEGATIVE_INFINITY;
		
		int minPage = Integer.MAX_VALUE,
			maxPage = Integer.MIN_VALUE;
		
		if (texts == null || texts.length == 0) {
			return null;
		}
		
		for (GTextSpan span : texts)
		{
			// Null entries stand for ids without an entity and are skipped.
			if (span == null) {
				continue;
			}
			
			final TextSpan tSpan = span.getTextSpan();
			
			// Only spans whose text span intersects the requested one widen the box and page
			// range.
			if (tSpan.intersects(textSpan))
			{
				minPage = Math.min(minPage, span.getPageNumber());
				maxPage = Math.max(maxPage, span.getPageNumber());

				minX = Math.min(minX, span.getLeft());
				maxX = Math.max(maxX, span.getRight());
				
				minY = Math.min(minY, span.getTop());
				maxY = Math.max(maxY, span.getBottom());
			}
		}

		// If no span matched, minX stays positive infinity, BoundingBox rejects it, and null is
		// returned.
		try
		{
			return new GData(
					new BoundingBox(minX, minY, maxX - minX, maxY - minY),
					new PageSpan(minPage, maxPage));
		} catch (Exception e)
		{
			return null;
		}

	}

}
