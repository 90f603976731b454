package com.lorlenix.api.sdk.model.ocr.geom;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Represents an abstract element, which consists of geometric information and a
 * plain text representation on a certain page.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY,
	isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
	setterVisibility = Visibility.NONE)
public class GText
{

	@JsonProperty("page")
	private final int page;

	@JsonProperty("text")
	private final String text;

	@JsonProperty("geometry")
	private final GGeometry geometry;

	/**
	 * The page number is stored unchecked; only text and geometry are required.
	 */
	@PersistenceConstructor
	@JsonCreator
	public GText(@JsonProperty("page") int page,
			@JsonProperty("text") String text,
			@JsonProperty("geometry") GGeometry geometry)
					throws NullPointerException
	{
		this.page = page;
		this.text = Objects.requireNonNull(text, "text parameter is null");
		this.geometry = Objects.requireNonNull(geometry,
				"geometry parameter is null");
	}

	public int getPageNumber()
	{
		return this.page;
	}
	
	public String getText()
	{
		return this.text;
	}

	/**
	 * Protected so GTextSpan can pass the same geometry instance on.
	 */
	protected GGeometry getGeometry()
	{
		return this.geometry;
	}

	public BoundingBox getBoundingBox()
	{
		return this.geometry.getBoundingBox();
	}

	public Polygon getPolygon()
	{
		return this.geometry.getPolygon();
	}

	/**
	 * Returns the origin of this entity, the center of its bounding box
	 * <code>(x + w/2, y + h/2)</code>.
	 * 
	 * @return origin point of this entity
	 */
	public Vec2 origin()
	{
		return this.geometry.origin();
	}

	/**
	 * Returns the x-coordinate of the origin of this entity, the horizontal
	 * center of its bounding box <code>(x + w/2)</code>.
	 * 
	 * @return x-coordinate of the origin point of this entity
	 */
	public float originX()
	{
		return this.geometry.originX();
	}

	/**
	 * Returns the y-coordinate of the origin of this entity, the vertical
	 * center of its bounding box <code>(y + h/2)</code>.
	 * 
	 * @return y-coordinate of the origin point of this entity
	 */
	public float originY()
	{
		return this.geometry.originY();
	}

	public float getLeft()
	{
		return this.geometry.getLeft();
	}

	public float getTop()
	{
		return this.geometry.getTop();
	}

	public float getRight()
	{
		return this.geometry.getRight();
	}

	public float getBottom()
	{
		return this.geometry.getBottom();
	}


	@Override
	public String toString()
	{
		return this.text;
	}

	@Override
	public int hashCode()
	{
		// The page is not part of hash or equality, so equal text and geometry on different pages
		// compare equal.
		return Objects.hash(this.text, this.geometry);
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof GText) {
			GText other = (GText) object;
			return Objects.equals(this.text, other.text)
					&& Objects.equals(this.geometry, other.geometry);
		}
		else {
			return false;
		}
	}

	public GText shift(float x, float y)
	{
		// The page and text are kept; only the geometry moves.
		return new GText(page, text, geometry.shift(x, y));
	}

	public int length()
	{
		return this.text.length();
	}
}
