package de.galrivio.svs.api.internal.geometry;

import com.google.common.base.Preconditions;

import de.galrivio.svs.api.geometry.IMatrix4f;
import de.galrivio.svs.api.geometry.IQuaternion;
import de.galrivio.svs.api.geometry.IVector3f;

public final class Matrix4f
{
	private static final IMatrix4f IDENTITY = Matrix4f.rowMajor(new float[]
		{
			1.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 1.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f
		});

	private Matrix4f()
	{}

	/**
	 * Returns an identity matrix, ie. a matrix which leaves other
	 * matrices and transformed vectors unchanged, in either column major
	 * or row major form (the identity matrix has the properties that
	 * both forms are equal).
	 *
	 * @return
	 */
	public static IMatrix4f identity()
	{
		// Always returns this one shared instance.
		return IDENTITY;
	}

	/**
	 * Constructs a matrix from the given elements stored in
	 * row-major form.
	 *
	 * @param elements
	 *         The elements of the matrix in
	 *         row major order.
	 *
	 * @return The resulting matrix.
	 */
	public static IMatrix4f rowMajor(float[] elements)
	{
		Preconditions.checkNotNull(elements);
		Preconditions.checkArgument(elements.length == 16);

		// A row-major array read as column major gives the transpose, so transposing once more
		// restores it: elements[1] (row 0, column 1) first lands at row 1, column 0, then moves
		// back to row 0, column 1.
		return columnMajor(elements).transpose();
	}

	/**
	 * Constructs a matrix from the given elements stored in
	 * column-major form.
	 *
	 * @param elements
	 *         The elements of the matrix in
	 *         column major order.
	 *
	 * @return The resulting matrix.
	 */
	public static IMatrix4f columnMajor(float[] elements)
	{
		Preconditions.checkNotNull(elements);
		Preconditions.checkArgument(elements.length == 16);

		return new SimpleMatrix4f(elements);
	}

	/**
	 * Constructs a matrix that transforms points and vectors into a new coordinate
	 * system whose origin is given by the provided translation.
	 *
	 * @param t
	 *         The translation of the coordinate system's origin
	 * @return
	 */
	public static IMatrix4f translation(IVector3f t)
	{
		Preconditions.checkNotNull(t);

		// getElements() hands out a copy, so writing into m leaves the shared IDENTITY unchanged;
		// scale() relies on the same.
		final float[] m = identity().getElements();

		// Indices 12 to 14 are rows 0 to 2 of column 3 in column-major order, the part transform()
		// adds, so t = (1, 2, 3) maps the origin to (1, 2, 3).
		m[12] = t.x();
		m[13] = t.y();
		m[14] = t.z();

		return columnMajor(m);
	}

	/**
	 * Constructs a matrix that transforms points and vectors into a new coordinate
	 * system whose orientation is given by the provided rotation.
	 * <p>
	 * The rotation here is provided as a unit quaternion.
	 *
	 * @param rotation
	 *         The quaternion describing the new coordinate systems `orientation.
	 *
	 * @return
	 */
	public static IMatrix4f rotation(IQuaternion rotation)
	{
		Preconditions.checkNotNull(rotation);

		final float[] m = new float[16];

		final float x = rotation.x();
		final float y = rotation.y();
		final float z = rotation.z();
		final float w = rotation.w();

		// Slot m[1] is row 1, column 0, so this block is the transpose of the usual quaternion
		// rotation matrix, that is, the inverse rotation for a unit quaternion.
		final float xx = x * x;
		final float yy = y * y;
		final float zz = z * z;
		final float ww = w * w;

		//@f:0
		m[ 0] = ww + xx - yy - zz;
		m[ 1] =   2 * x * y - 2 * w * z;
		m[ 2] =   2 * x * z + 2 * w * y;
		m[ 3] = 0;

		m[ 4] =   2 * x * y + 2 * w * z;
		m[ 5] = ww - xx + yy - zz;
		m[ 6] =   2 * y * z - 2 * w * x;
		m[ 7] = 0;

		m[ 8] =   2 * x * z - 2 * w * y;
		m[ 9] =   2 * y * z + 2 * w * x;
		m[10] = ww - xx - yy + zz;
		m[11] = 0;

		m[12] = 0;
		m[13] = 0;
		m[14] = 0;
		// The diagonal uses squared terms rather than 1 - 2(...), so a non-unit quaternion scales
		// the matrix by its squared norm: q = (0, 0, 0, 2) puts 4 on the whole diagonal, and since
		// transform() ignores m[15], points come out four times larger.
		m[15] = ww + xx + yy + zz;
		//@f:1

		return columnMajor(m);
	}

	/**
	 * Constructs a matrix that scales point and vector coordinates by the provided
	 * scale factors.
	 *
	 * @param sx
	 *         The x axis scale factor
	 * @param sy
	 *         The y axis scale factor
	 * @param sz
	 *         The z axis scale factor
	 * @return The resulting scaling matrix.
	 */
	public static IMatrix4f scale(float sx, float sy, float sz)
	{
		final float[] m = identity().getElements();

		m[ 0] = sx;
		m[ 5] = sy;
		m[10] = sz;
		m[15] = 1;

		return columnMajor(m);
	}

	/**
	 * Constructs a uniform scaling matrix. See {@link #scale(float, float, float)}.
	 *
	 * @param s
	 * @return
	 */
	public static IMatrix4f scale(float s)
	{
		return scale(s, s, s);
	}

	/**
	 * Computes the product {@code a * b} using only element access.
	 *
	 * @param a
	 * @param b
	 * @return The resulting matrix.
	 */
	public static IMatrix4f multiply(IMatrix4f a, IMatrix4f b)
	{
		final float[] m = new float[16];

		// Generic path built only on get(), so it works for any IMatrix4f; entry (row, column) is
		// the dot product of that row of a with that column of b, stored at 4 * column + row.
		for (int column = 0; column < 4; ++column)
		{
			for (int row = 0; row < 4; ++row)
			{
				float sum = 0;

				for (int i = 0; i < 4; ++i)
				{
					sum += a.get(row, i) * b.get(i, column);
				}

				m[4 * column + row] = sum;
			}
		}

		return columnMajor(m);
	}
}
