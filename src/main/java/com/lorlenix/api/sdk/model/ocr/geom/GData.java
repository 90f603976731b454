/*
 * Pairs a bounding box with the span of pages it covers. Both parts are required, and the object
 * exposes them read-only.
 */
package com.lorlenix.api.sdk.model.ocr.geom;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Represents a element within a geometry that has certain dimensions and an
 * assigned space of pages. Beside other objects does this apply to a text span.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY,
	isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
	setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GData
{

	@JsonProperty("box")
	private final BoundingBox box;

	@JsonProperty("pages")
	private final PageSpan pages;

	@PersistenceConstructor
	@JsonCreator
	public GData(@JsonProperty("box") BoundingBox box,
			@JsonProperty("pages") PageSpan pages)
	{
		// A null box or pages throws NullPointerException with the given message.
		this.box = Objects.requireNonNull(box, "box is null");
		this.pages = Objects.requireNonNull(pages, "pages is null");
	}

	public GData(GData copy)
	{
		// Builds new BoundingBox and PageSpan instances from the source's, so the copy shares
		// neither part with the original.
		this.box = new BoundingBox(copy.getBoundingBox());
		this.pages = new PageSpan(copy.getPages());
	}

	public BoundingBox getBoundingBox()
	{
		return box;
	}

	public PageSpan getPages()
	{
		return pages;
	}

	@Deprecated
	public boolean hasBoundingBox()
	{
		// The constructors reject null for both fields, so on objects they build this method and
		// hasPageInfo return true.
		return box != null;
	}

	@Deprecated
	public boolean hasPageInfo()
	{
		return pages != null;
	}

}
