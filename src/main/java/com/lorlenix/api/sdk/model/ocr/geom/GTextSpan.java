/*
 * Extends a positioned text element with a TextSpan that locates it in the plain text by begin and
 * end index. Page, text and geometry handling all come from GText.
 */
package com.lorlenix.api.sdk.model.ocr.geom;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.model.TextSpan;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

@JsonAutoDetect(fieldVisibility = Visibility.ANY,
	isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
	setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GTextSpan extends GText
{

	@JsonProperty("textSpan")
	private final TextSpan textSpan;

	@PersistenceConstructor
	@JsonCreator
	public GTextSpan(
			@JsonProperty("page") int page,
			@JsonProperty("text") String text,
			@JsonProperty("textSpan") TextSpan textSpan,
			@JsonProperty("geometry") GGeometry geometry)
	{
		super(page, text, geometry);
		// The parent constructor has already checked text and geometry; a null textSpan throws
		// NullPointerException here.
		this.textSpan = Objects.requireNonNull(textSpan, "textSpan is null");
	}
	
	public GTextSpan(
			TextSpan textSpan,
			GText gText)
	{
		// Takes page, text and geometry from an existing element, so the new span holds the same
		// geometry instance, not a copy.
		this(gText.getPageNumber(), gText.getText(), textSpan, gText.getGeometry());
	}

	public int getBeginIndex()
	{
		return this.textSpan.getBeginIndex();
	}

	public int getEndIndex()
	{
		return this.textSpan.getEndIndex();
	}

	public TextSpan getTextSpan()
	{
		return this.textSpan;
	}
}
