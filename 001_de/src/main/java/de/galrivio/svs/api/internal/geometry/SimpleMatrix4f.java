package de.galrivio.svs.api.internal.geometry;

import com.google.common.base.Preconditions;

import de.galrivio.svs.api.geometry.IMatrix4f;
import de.galrivio.svs.api.geometry.IVector3f;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * A simple implementation of a 4-by-4 square matrix of {@code float}s and some common operations.
 */
public final class SimpleMatrix4f implements IMatrix4f
{

	/**
	 * Accuracy of a single precision float.
	 */
	public static final float FLOAT_EPSILON = calculateFloatEpsilon();

	/**
	 * double accuracy
	 */
	public static final double DOUBLE_EPSILON = calculateDoubleEpsilon();

	/**
	 * The matrix elements in column-major order.
	 */
	private final float[] m_elements = new float[16];

	/**
	 * @param columnMajorElements
	 */
	public SimpleMatrix4f(float[] columnMajorElements)
	{
		Preconditions.checkNotNull(columnMajorElements);
		Preconditions.checkArgument(columnMajorElements.length == 16);

		// The array is copied, so later changes by the caller never reach this matrix.
		System.arraycopy(
			columnMajorElements, 0,
			m_elements, 0,
			m_elements.length);
	}

	/**
	 * Retrieve the element and the given index positions.
	 * Matrices are stored internally in column major form.
	 *
	 * @param row
	 * @param column
	 *
	 * @return
	 */
	@Override
	public float get(final int row, final int column)
	{
		// Indices outside 0 to 3 throw IndexOutOfBoundsException.
		Preconditions.checkElementIndex(row, 4);
		Preconditions.checkElementIndex(column, 4);

		return m_elements[4 * column + row];
	}

	@Override
	public float[] getElements()
	{
		// Callers get a copy and may edit it freely; Matrix4f.translation() and scale() edit the
		// copy taken from the shared identity.
		final float[] copy = new float[m_elements.length];

		System.arraycopy(m_elements, 0, copy, 0, copy.length);

		return copy;
	}

	/**
	 * Tell if this matrix is equal to another matrix given
	 * some accuracy. Matrices are compared entry-wise.
	 *
	 * @param m
	 * @param accuracy
	 *
	 * @return
	 */
	@Override
	public boolean equals(IMatrix4f m, float accuracy)
	{
		for (int column = 0; column < 4; ++column)
		{
			for (int row = 0; row < 4; ++row)
			{
				// Written as !(diff <= accuracy) so that a NaN in either matrix makes them
				// unequal; a matrix holding NaN does not even equal itself. The tolerance is
				// absolute, not relative.
				if (!(Math.abs(get(row, column) - m.get(row, column)) <= accuracy))
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Multiplies this matrix by the given one, taking a faster path
	 * when the other matrix is also a {@link SimpleMatrix4f}.
	 *
	 * @param m
	 */
	@Override
	public IMatrix4f multiply(IMatrix4f m)
	{
		// Both paths compute this * m, with this on the left.
		if (m instanceof SimpleMatrix4f)
		{
			return fastMultiply((SimpleMatrix4f) m);
		} else
		{
			return Matrix4f.multiply(this, m);
		}
	}

	/**
	 * Matrix multiplication performed directly on the column-major
	 * element arrays of both matrices.
	 *
	 * @param other
	 *
	 * @return The resulting matrix.
	 */
	private IMatrix4f fastMultiply(SimpleMatrix4f other)
	{
		final float[] m = new float[16];

		// Unrolled form of m[4c + r] = sum over i of am[4i + r] * bm[4c + i], reading the raw
		// column-major arrays without index checks.
		final float[] am = m_elements;
		final float[] bm = other.m_elements;

		//@f:0
		m[ 0] = am[ 0] * bm[ 0] + am[ 4] * bm[ 1] + am[ 8] * bm[ 2] + am[12] * bm[ 3];
		m[ 1] = am[ 1] * bm[ 0] + am[ 5] * bm[ 1] + am[ 9] * bm[ 2] + am[13] * bm[ 3];
		m[ 2] = am[ 2] * bm[ 0] + am[ 6] * bm[ 1] + am[10] * bm[ 2] + am[14] * bm[ 3];
		m[ 3] = am[ 3] * bm[ 0] + am[ 7] * bm[ 1] + am[11] * bm[ 2] + am[15] * bm[ 3];

		m[ 4] = am[ 0] * bm[ 4] + am[ 4] * bm[ 5] + am[ 8] * bm[ 6] + am[12] * bm[ 7];
		m[ 5] = am[ 1] * bm[ 4] + am[ 5] * bm[ 5] + am[ 9] * bm[ 6] + am[13] * bm[ 7];
		m[ 6] = am[ 2] * bm[ 4] + am[ 6] * bm[ 5] + am[10] * bm[ 6] + am[14] * bm[ 7];
		m[ 7] = am[ 3] * bm[ 4] + am[ 7] * bm[ 5] + am[11] * bm[ 6] + am[15] * bm[ 7];

		m[ 8] = am[ 0] * bm[ 8] + am[ 4] * bm[ 9] + am[ 8] * bm[10] + am[12] * bm[11];
		m[ 9] = am[ 1] * bm[ 8] + am[ 5] * bm[ 9] + am[ 9] * bm[10] + am[13] * bm[11];
		m[10] = am[ 2] * bm[ 8] + am[ 6] * bm[ 9] + am[10] * bm[10] + am[14] * bm[11];
		m[11] = am[ 3] * bm[ 8] + am[ 7] * bm[ 9] + am[11] * bm[10] + am[15] * bm[11];

		m[12] = am[ 0] * bm[12] + am[ 4] * bm[13] + am[ 8] * bm[14] + am[12] * bm[15];
		m[13] = am[ 1] * bm[12] + am[ 5] * bm[13] + am[ 9] * bm[14] + am[13] * bm[15];
		m[14] = am[ 2] * bm[12] + am[ 6] * bm[13] + am[10] * bm[14] + am[14] * bm[15];
		m[15] = am[ 3] * bm[12] + am[ 7] * bm[13] + am[11] * bm[14] + am[15] * bm[15];
		//@f:1

		return Matrix4f.columnMajor(m);
	}

	/**
	 * Constructs a new matrix from this matrix by interchanging rows and columns.
	 *
	 * @return The transposed matrix.
	 */
	@Override
	public IMatrix4f transpose()
	{
		final float[] m = new float[m_elements.length];

		for (int column = 0; column < 4; ++column)
		{
			for (int row = 0; row < 4; ++row)
			{
				// Entry (row, column) of the result is entry (column, row) of this.
				m[4 * column + row] = get(column, row);
			}
		}

		return new SimpleMatrix4f(m);
	}

	/**
	 * Treats v as a point with w = 1 and adds the translation column m[12..14]. Row 3 is never
	 * read and nothing is divided by w, so any matrix is applied as if row 3 were 0, 0, 0, 1.
	 */
	@Override
	public IVector3f transform(IVector3f v)
	{
		//noinspection SuspiciousNameCombination
		final float x = v.x() * m_elements[0] + v.y() * m_elements[4] + v.z() * m_elements[ 8] + m_elements[12];
		//noinspection SuspiciousNameCombination
		final float y = v.x() * m_elements[1] + v.y() * m_elements[5] + v.z() * m_elements[ 9] + m_elements[13];
		//noinspection SuspiciousNameCombination
		final float z = v.x() * m_elements[2] + v.y() * m_elements[6] + v.z() * m_elements[10] + m_elements[14];

		return Vector3f.xyz(x, y, z);
	}

	/**
	 * Standard equality test for matrices. Returns true
	 * when the elements of the two matrices are within a
	 * small epsilon (depending on floating point precision).
	 *
	 * @param other
	 *
	 * @return
	 */
	@Override
	public boolean equals(Object other)
	{
		if (other instanceof IMatrix4f)
		{
			// Any IMatrix4f implementation can compare equal. FLOAT_EPSILON is 2^-23 (about
			// 1.19e-7) as an absolute bound, so entries near 100, where floats are about 7.6e-6
			// apart, must match exactly.
			return equals((IMatrix4f)other, FLOAT_EPSILON);
		}
		else
		{
			return false;
		}
	}

	/**
	 * See {@link java.lang.Object#hashCode()}.
	 *
	 * @return
	 */
	@Override
	public int hashCode()
	{
		return Arrays.hashCode(m_elements);
	}

	/**
	 * A human readable output of this matrix.
	 *
	 * @return
	 */
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		final String[] strings = new String[m_elements.length];
		int maxLength = 0;

		// DecimalFormat follows the default locale, so separators vary; with a point separator
		// 1.0f prints as "1.", because the separator is always shown, and at most five fraction
		// digits appear.
		final DecimalFormat decFormat = new DecimalFormat();
		decFormat.setDecimalSeparatorAlwaysShown(true);
		decFormat.setMaximumFractionDigits(5);

		for (int i = 0; i < m_elements.length; ++i)
		{
			strings[i] = decFormat.format(m_elements[i]);
			// Every entry is formatted first so each can be right-aligned to the widest string,
			// with at least one leading space.
			maxLength = Math.max(maxLength, strings[i].length());
		}

		// Iterate over the matrix rows as if it was row major.
		for (int r = 0; r < 4; ++r)
		{
			sb.append("[");

			for (int c = 0; c < 4; ++c)
			{
				final int numSpaces = maxLength - strings[r + c * 4].length() + 1;

				for (int i = 0; i < numSpaces; ++i)
				{
					sb.append(' ');
				}

				sb.append(strings[r + c * 4]);
			}

			sb.append(']');
			sb.append('\n');
		}

		return sb.toString();
	}

	/**
	 * Calculates the epsilon for a single precision float, given the
	 * arithmetic this machine has.
	 * <p>
	 * Halves the value until adding half of it to {@code 1.0} no longer changes {@code 1.0}.
	 *
	 * @return Accuracy of a float, specific to the working machine.
	 */
	private static float calculateFloatEpsilon()
	{
		float l_eps = 1.0f;

		// The sum is done in double and cast to float, so the loop stops once 1 + l_eps / 2 rounds
		// back to 1.0f; the result is 2^-23, the gap between 1.0f and the next float.
		do
		{
			l_eps /= 2.0f;
		}
		while ((float) (1.0 + (l_eps / 2.0)) != 1.0);

		return l_eps;
	}

	/**
	 * Calculates double epsilon.
	 * <p>
	 * Halves the value until adding half of it to 1.0 no longer changes 1.0.
	 *
	 * @return Accuracy of a double, specific to the working machine.
	 */
	private static double calculateDoubleEpsilon()
	{
		double l_eps = 1.0;

		// Stops at 2^-52 (about 2.22e-16), the gap between 1.0 and the next double.
		do
		{
			l_eps /= 2.0;
		}
		while (1.0 + (l_eps / 2.0) != 1.0);

		return l_eps;
	}
}
