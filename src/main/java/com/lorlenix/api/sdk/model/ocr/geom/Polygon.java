package com.lorlenix.api.sdk.model.ocr.geom;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Defines a polygon over a geometric structure. A polygon has to consist of at
 * least three vertices, whereby the closing edge between the last and first
 * vertex will be produced. Note that the enclosing edge must not intersect
 * other edges of this polygon, thus must not manifest self-intersection. All
 * vertices must be unique.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY,
	isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
	setterVisibility = Visibility.NONE)
public class Polygon
{

	@JsonProperty("vertices")
	@JsonAlias({ "points", "Points", "Vertices" })
	private Vec2[] vertices;

	@PersistenceConstructor
	@JsonCreator
	public Polygon(
			@JsonProperty("vertices") @JsonAlias({ "points", "Points",
					"Vertices" }) Vec2... vertices)
					throws NullPointerException, IllegalArgumentException
	{
		// The array is copied, so later changes to the caller's array do not affect this polygon.
		this.vertices = Objects.requireNonNull(vertices,
				"points argument is null").clone();

		// The length is checked before the entries, so a short array fails with this message even
		// if it holds nulls.
		if (this.vertices.length < 3) {
			throw new IllegalArgumentException(
					"Polygon has to consist of at least three vertices.");
		}

		// Every vertex must be non-null. The Set-based equals and hashCode depend on this, since
		// Set.copyOf rejects nulls.
		for (int i = 0; i < this.vertices.length; ++i) {
			Objects.requireNonNull(this.vertices[i],
					"vertex " + i + " within vertices argument is null");
		}
	}

	/**
	 * Returns the vertex at the given index, whereby the indices are according
	 * to the array of vertices, thus ranging from 0..#vertices-1
	 * 
	 * @param index
	 *            of the desired vertex
	 * @return the vertex
	 * @throws IndexOutOfBoundsException
	 *             if the index is out of range
	 * 
	 */
	public Vec2 getVertex(int index) throws IndexOutOfBoundsException
	{
		return vertices[index];
	}

	/**
	 * Returns the number of vertices of this polygon.
	 * 
	 * @return number of vertices.
	 */
	public int vertices()
	{
		return vertices.length;
	}
	
	/**
	 * An defensive copy of an array of the vertices of this polygon.
	 * 
	 * @return array of vertices.
	 */
	public Vec2[] getVertices()
	{
		// Only the array is copied; the Vec2 entries are the same instances.
		return vertices.clone();
	}

	/**
	 * Returnes the mean point of this polygon
	 * <code>Σ points / #points</code>
	 * 
	 * @return the point representing this polygon
	 */
	public Vec2 origin()
	{
		float xSum = 0, ySum = 0;

		for (Vec2 v : vertices)
		{
			xSum += v.getX();
			ySum += v.getY();
		}

		return new Vec2(xSum / vertices.length, ySum / vertices.length);
	}

	/**
	 * Sum(x-coo)/n
	 * @return mean x-coordinate of the vertices
	 */
	public float originX()
	{
		float xSum = 0;

		for (Vec2 v : vertices)
		{
			xSum += v.getX();
		}

		return xSum / vertices.length;
	}

	/**
	 * Sum(y-coo)/n
	 * @return mean y-coordinate of the vertices
	 */
	public float originY()
	{
		float ySum = 0;

		for (Vec2 v : vertices)
		{
			ySum += v.getY();
		}

		return ySum / vertices.length;
	}

	/**
	 * Calculates the bounding box of this polygon. Thereby the horizontal
	 * minimum and maximum and the vertical minimum and maximum is utilized to
	 * express a rectangle box, which the contains all vertices of this polygon.
	 * 
	 * @return minimum bounding box
	 */
	public BoundingBox boundingBox()
	{
		// With at least three vertices, the infinities are always replaced, so the box is finite
		// for finite vertices.
		float minX = Float.POSITIVE_INFINITY;
		float maxX = Float.NEGATIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;
		float maxY = Float.NEGATIVE_INFINITY;

		for (Vec2 v : vertices)
		{
			minX = minX > v.getX() ? v.getX() : minX;
			maxX = maxX < v.getX() ? v.getX() : maxX;
			minY = minY > v.getY() ? v.getY() : minY;
			maxY = maxY < v.getY() ? v.getY() : maxY;
		}

		// Example: vertices (1,2),(4,2),(4,7) give box x=1, y=2, width 3, height 5.
		return new BoundingBox(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		
		for (Vec2 v : vertices)
		{
			builder.append(v.toString() + ", ");
		}
		// There is always at least one vertex, so a trailing ", " exists to remove.
		builder.delete(builder.length() - 2, builder.length());
		
		return "Polygon{ " + builder.toString() + " }";
	}

	/**
	 * Polygon hash is independent from vertices order.
	 */
	@Override
	public int hashCode()
	{
		// Order and repeated vertices are ignored: [a,b,c] and [c,a,b,b] hash alike.
		return Set.copyOf(Arrays.asList(vertices)).hashCode();
	}

	/**
	 * Polygon equality is independent from vertices order.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object instanceof Polygon) {
			Polygon other = (Polygon) object;
			// Compares the vertex sets using Vec2 equality, so order and repetition do not matter.
			return Objects.equals(Set.copyOf(Arrays.asList(this.vertices)),
					Set.copyOf(Arrays.asList(other.vertices)));
		} else {
			return false;
		}
	}

	public Polygon shift(float x, float y)
	{
		Vec2 offset = new Vec2(x, y);
		Vec2[] arr = new Vec2[vertices.length];

		for (int i = 0; i < arr.length; i++)
		{
			arr[i] = Vec2.add(vertices[i], offset);
		}
		// The result goes back through the constructor, so its vertex checks run again.
		return new Polygon(arr);
	}
}
