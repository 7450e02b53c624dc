package de.galrivio.svs.api.geometry;

/**
 * Interface of a 4x4 float matrix.
 *
 */
public interface IMatrix4f {
    /**
     * Get value at row/column.
     *
     * @param row of the float matrix 4f
     * @param column of the float matrix 4f
     * @return value at the given row and column
     */
    float get(final int row, final int column);

    /**
     * @return the matrix elements as a flat float array
     */
    float[] getElements();

    /**
     * Checks for equality.
     *
     * @param other 4f matrix in row/column format
     * @param delta confidence interval value
     * @return true if equal, otherwise false
     */
    boolean equals(final IMatrix4f other, final float delta);

    /**
     * Multiply the current instance with given transformation matrix.
     *
     * @param mat matrix
     * @return result of the multiplication
     */
    IMatrix4f multiply(final IMatrix4f mat);

    /**
     * Transpose current instance.
     *
     * @return transposed matrix instance
     */
    IMatrix4f transpose();

    /**
     * Transform the current instance matrix with the given input vector.
     *
     * @param input 3d vector to transform
     * @return the transformed vector
     */
    IVector3f transform(final IVector3f input);
}
