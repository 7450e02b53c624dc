/*
 * Gathers factory methods for three-component vectors: xyz builds a new SimpleVector3f, the
 * single-axis overloads pass zeros for the other two components, and the no-argument methods hand
 * out constants built once when the class loads.
 */
package de.galrivio.svs.api.internal.geometry;

import de.galrivio.svs.api.geometry.IVector3f;

public final class Vector3f
{
	/**
	 * These are shared instances, so repeated calls to zero(), one(), x() and the rest return the
	 * same object.
	 */
	private static final IVector3f ZERO = xyz(0, 0, 0);
	private static final IVector3f ONE = xyz(1, 1, 1);
	private static final IVector3f X = xyz(1, 0, 0);
	private static final IVector3f Y = xyz(0, 1, 0);
	private static final IVector3f Z = xyz(0, 0, 1);
	private static final IVector3f POSITIVE_INFINITY = xyz(
		Float.POSITIVE_INFINITY,
		Float.POSITIVE_INFINITY,
		Float.POSITIVE_INFINITY);
	private static final IVector3f NEGATIVE_INFINITY = xyz(
		Float.NEGATIVE_INFINITY,
		Float.NEGATIVE_INFINITY,
		Float.NEGATIVE_INFINITY);

	private Vector3f()
	{}

	public static IVector3f xyz(float x, float y, float z)
	{
		return new SimpleVector3f(x, y, z);
	}

	public static IVector3f zero()
	{
		return ZERO;
	}

	public static IVector3f one()
	{
		return ONE;
	}

	public static IVector3f x()
	{
		return X;
	}

	/**
	 * Unlike x(), this allocates a new vector on each call; x(2) gives (2, 0, 0).
	 */
	public static IVector3f x(float x)
	{
		return xyz(x, 0, 0);
	}

	public static IVector3f y()
	{
		return Y;
	}

	public static IVector3f y(float y)
	{
		return xyz(0, y, 0);
	}

	public static IVector3f z()
	{
		return Z;
	}

	public static IVector3f z(float z)
	{
		return xyz(0, 0, z);
	}

	public static IVector3f positiveInfinity()
	{
		return POSITIVE_INFINITY;
	}

	public static IVector3f negativeInfinity()
	{
		return NEGATIVE_INFINITY;
	}
}
