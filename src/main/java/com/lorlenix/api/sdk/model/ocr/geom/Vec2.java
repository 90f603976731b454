/*
 * Holds an immutable two-dimensional point with float coordinates. Jackson reads and writes it
 * through its fields only, and accepts either lower- or upper-case keys. Spring Data builds it
 * through the same constructor. add returns a new point and leaves both arguments unchanged.
 */
package com.lorlenix.api.sdk.model.ocr.geom;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * An immutable point in two dimensions. Equality and hash are exact on both coordinates, so
 * {@link Polygon} can compare vertex sets.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY,
	isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
	setterVisibility = Visibility.NONE)
public final class Vec2
{

	@JsonProperty("x")
	@JsonAlias({ "X" })
	private final float x;

	@JsonProperty("y")
	@JsonAlias({ "Y" })
	private final float y;

	@PersistenceConstructor
	@JsonCreator
	public Vec2(@JsonProperty("x") @JsonAlias({ "X" }) float x,
			@JsonProperty("y") @JsonAlias({ "Y" }) float y)
	{
		this.x = x;
		this.y = y;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public static Vec2 add(Vec2 a, Vec2 b)
	{
		return new Vec2(a.x + b.x, a.y + b.y);
	}

	@Override
	public int hashCode()
	{
		// The hash is 31*h(x)+h(y). It agrees with equals because Float.hashCode and Float.compare
		// both go by the float's bits: 0.0f and -0.0f differ, and NaN equals NaN.
		return 31 * Float.hashCode(x) + Float.hashCode(y);
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof Vec2) {
			Vec2 other = (Vec2) object;
			return Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0;
		}
		return false;
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
