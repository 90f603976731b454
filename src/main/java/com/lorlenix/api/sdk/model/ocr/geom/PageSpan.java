/*
 * Holds an inclusive range of page numbers from first to last.
 */
package com.lorlenix.api.sdk.model.ocr.geom;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.data.annotation.PersistenceConstructor;

@JsonAutoDetect(fieldVisibility = Visibility.ANY,
	isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
	setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageSpan
{

	@JsonProperty("first")
	private int first;

	@JsonProperty("last")
	private int last;

	@PersistenceConstructor
	@JsonCreator
	public PageSpan(@JsonProperty("start") int start,
			@JsonProperty("last") int last)
	{
		// These checks run only when assertions are enabled with -ea; otherwise any pair of values
		// is stored as given.
		assert start >= 0;
		assert start <= last;

		this.first = start;
		this.last = last;
	}

	public PageSpan(PageSpan copy)
	{
		this.first = copy.getFirstPage();
		this.last = copy.getLastPage();
	}

	public int getFirstPage()
	{
		return first;
	}

	public int getLastPage()
	{
		return last;
	}

	public int getNumberOfPages()
	{
		// Both ends are counted, so pages 3 to 5 give 3 pages.
		return last - first + 1;
	}
	
	public int[] toArray() {
		int[] arr = new int[getNumberOfPages()];
		// Fills in consecutive page numbers starting at first, so pages 3 to 5 give [3, 4, 5].
		for ( int i = 0; i < getNumberOfPages(); ++i ) {
			arr[i] = first + i;
		}
		return arr;
	}
}
