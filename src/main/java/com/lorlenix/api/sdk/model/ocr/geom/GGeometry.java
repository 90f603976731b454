package com.lorlenix.api.sdk.model.ocr.geom;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * The geometry of a basic entitiy.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY,
	isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
	setterVisibility = Visibility.NONE)
public class GGeometry
{

	@JsonProperty("box")
	private final BoundingBox box;

	@JsonProperty("polygon")
	private final Polygon polygon;

	@PersistenceConstructor
	@JsonCreator
	public GGeometry(@JsonProperty("box") BoundingBox box,
			@JsonProperty("polygon") Polygon polygon)
					throws NullPointerException
	{
		// The box is checked before its use on the next line, so a null box fails with this
		// message.
		this.box = Objects.requireNonNull(box, "box field is null");
		// A missing polygon falls back to the box's four corners, so getPolygon never returns
		// null.
		this.polygon = polygon == null ? box.toPolygon() : polygon;
	}

	public BoundingBox getBoundingBox()
	{
		return box;
	}

	/**
	 * The underlying polygon geometry. Represents the most precise geometric
	 * information of this entity.
	 * 
	 * @return a non-null polygon
	 */
	public Polygon getPolygon()
	{
		return polygon;
	}

	/**
	 * Returns the origin of this geometry, the center of its bounding box
	 * <code>(x + w/2, y + h/2)</code>.
	 * 
	 * @return origin point of this geometry
	 */
	public Vec2 origin()
	{
		return box.origin();
	}

	/**
	 * Returns the x-coordinate of the origin of this geometry, the horizontal
	 * center of its bounding box <code>(x + w/2)</code>.
	 * 
	 * @return x-coordinate of the origin point of this geometry
	 */
	public float originX()
	{
		return box.originX();
	}

	/**
	 * Returns the y-coordinate of the origin of this geometry, the vertical
	 * center of its bounding box <code>(y + h/2)</code>.
	 * 
	 * @return y-coordinate of the origin point of this geometry
	 */
	public float originY()
	{
		return box.originY();
	}

	public float getLeft()
	{
		return box.getLeft();
	}

	public float getTop()
	{
		return box.getTop();
	}

	public float getRight()
	{
		return box.getRight();
	}

	public float getBottom()
	{
		return box.getBottom();
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof GGeometry) {
			GGeometry other = (GGeometry) object;
			// The box compares with a small tolerance and the polygon ignores vertex order.
			return Objects.equals(box, other.box)
					&& Objects.equals(polygon, other.polygon);
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(box, polygon);
	}

	/**
	 * Box and polygon move by the same offset so they stay consistent.
	 */
	public GGeometry shift(float x, float y)
	{
		return new GGeometry(box.shift(x, y), polygon.shift(x, y));
	}
}
