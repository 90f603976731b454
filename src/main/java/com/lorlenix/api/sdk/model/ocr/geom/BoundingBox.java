/*
 * Models an axis-aligned rectangle as a top-left corner (x, y) plus width and height, with y
 * growing downward so top is y and bottom is y + height. All fields are final, and shift returns a
 * new box rather than changing this one. Corner, center and edge accessors derive their values
 * from the four fields on each call. The containment and intersection tests are built on the point
 * test contains(float, float), whose edges are inclusive.
 */
package com.lorlenix.api.sdk.model.ocr.geom;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Jackson reads and writes the fields directly and ignores getters, so derived getters such as
 * getRight or getCenter never become JSON properties.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY,
	isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
	setterVisibility = Visibility.NONE)
public class BoundingBox
{

	@JsonProperty("x")
	@JsonAlias({ "left", "Left" })
	private final float x;

	@JsonProperty("y")
	@JsonAlias({ "top", "Top" })
	private final float y;

	@JsonProperty("width")
	@JsonAlias({ "Width" })
	private final float width;

	@JsonProperty("height")
	@JsonAlias({ "Height" })
	private final float height;

	@JsonCreator
	@PersistenceConstructor
	public BoundingBox(
			@JsonProperty("x") @JsonAlias({ "left", "Left" }) float x,
			@JsonProperty("y") @JsonAlias({ "top", "Top" }) float y,
			@JsonProperty("width") @JsonAlias({ "Width" }) float width,
			@JsonProperty("height") @JsonAlias({ "Height" }) float height)
			throws IllegalArgumentException
	{
		// Each coordinate is checked for NaN and infinity before the sign checks below; those
		// checks only reject negatives, so a box with width or height 0 passes.
		this.x = ensureValid(x);
		this.y = ensureValid(y);
		this.width = ensureValid(width);
		this.height = ensureValid(height);

		if (width < 0) {
			throw new IllegalArgumentException(
					"Width has to be greater than 0");
		}

		if (height < 0) {
			throw new IllegalArgumentException(
					"Height has to be greater than 0");
		}
	}

	/**
	 * Copies the four fields as they are, without running ensureValid again.
	 */
	public BoundingBox(BoundingBox copy)
	{
		this.x = copy.x;
		this.y = copy.y;
		this.width = copy.width;
		this.height = copy.height;
	}

	private static float ensureValid(float f) throws IllegalArgumentException
	{
		if (Float.isInfinite(f)) {
			throw new IllegalArgumentException("Argument is inifinite");
		}
		if (Float.isNaN(f)) {
			throw new IllegalArgumentException("Argument is not a number (NaN)");
		}
		return f;
	}

	public Vec2 getTopLeft()
	{
		return new Vec2(x, y);
	}

	public Vec2 getTopRight()
	{
		return new Vec2(x + width, y);

	}

	public Vec2 getBottomLeft()
	{
		return new Vec2(x, y + height);
	}

	public Vec2 getBottomRight()
	{
		return new Vec2(x + width, y + height);
	}

	public Vec2 origin()
	{
		return new Vec2(originX(), originY());
	}
	
	/**
	 * Returns the same point as origin, x + width/2 and y + height/2; for x 10 and width 4 the
	 * center x is 12.
	 */
	public Vec2 getCenter() {
		return new Vec2(getCenterX(), getCenterY());
	}

	public float originX()
	{
		return x + width * .5f;
	}

	public float originY()
	{
		return y + height * .5f;
	}
	
	public float getCenterX() {
		return x + width * .5f;
	}
	
	public float getCenterY() {
		return y + height * .5f;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}

	public Vec2[] getVertices()
	{
		// Corners come in the order top-left, bottom-left, bottom-right, top-right, and toPolygon
		// keeps that order.
		return new Vec2[] { this.getTopLeft(), this.getBottomLeft(),
				this.getBottomRight(), this.getTopRight() };
	}

	public Polygon toPolygon() {
		return new Polygon( this.getVertices() );
	}
	
	public boolean contains(float x, float y)
	{
		return this.x <= x && this.x + this.width >= x && this.y <= y
				&& this.y + this.height >= y;
	}

	public boolean contains(Vec2 point)
	{
		return contains(point.getX(), point.getY());
	}
	
	
	public boolean contains(BoundingBox box) 
	{
		// Both boxes are axis-aligned, so having all four corners inside, edges included, means
		// the whole box is inside.
		for (Vec2 vertex : box.getVertices()) {
			if ( !this.contains(vertex) ) {
				return false;
			}
		}
		return true;
	}

	public boolean intersects(BoundingBox box)
	{
		for (Vec2 vertex : box.getVertices()) {
			if ( this.contains(vertex) ) {
				return true;
			}
		}
		
		for (Vec2 vertex : getVertices()) {
			if ( box.contains(vertex) ) {
				return true;
			}
		}
		
		// The corner tests miss a cross-shaped overlap in which neither box has a corner inside
		// the other: for this spanning x 0..10, y 4..6 and box spanning x 4..6, y 0..10, the first
		// clause is true.
		return
		   (this.x <= box.x && this.x + this.width >= box.x + box.width 
		 && this.y >= box.y  && this.y + this.height <= box.y + box.height)
		|| (this.x >= box.x && this.x + this.width <= box.x + box.width
		 && this.y <= box.y && this.y + this.height >= box.y + box.height);
	}

	public float getLeft()
	{
		return x;
	}

	public float getTop()
	{
		return y;
	}

	public float getRight()
	{
		return x + width;
	}

	public float getBottom()
	{
		return y + height;
	}

	@Override
	public String toString()
	{
		return "[X: " + x + ", Y: " + y + ", W: " + width + ", H: " + height
				+ "]";
	}

	@Override
	public int hashCode()
	{
		// equals compares coordinates with a tolerance, so no hash of them would agree with it:
		// all boxes hash alike.
		return 0;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof BoundingBox) {
			BoundingBox other = (BoundingBox) object;
			return nearlyEqual(this.x, other.x) && nearlyEqual(this.y, other.y)
					&& nearlyEqual(this.width, other.width)
					&& nearlyEqual(this.height, other.height);
		}
		else {
			return false;
		}
	}

	private static boolean nearlyEqual(float a, float b)
	{
		// The tolerance is absolute, 0.000001, whatever the size of the values.
		return Math.abs(a - b) < 0.000001f;
	}

	public BoundingBox shift(float x, float y) {
		// Goes through the validating constructor, so a shift that pushes a coordinate to infinity
		// throws IllegalArgumentException.
		return new BoundingBox(this.x + x, this.y + y, this.width, this.height);
	}
}
