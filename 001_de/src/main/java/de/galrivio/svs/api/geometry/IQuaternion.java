package de.galrivio.svs.api.geometry;

/**
 * Quaternion interface. It is used to compute the inverse rotation or multiply another quaternion.
 *
 */
public interface IQuaternion {
    /**
     * Get x component.
     *
     * @return x component
     */
    float x();

    /**
     * Get y component.
     *
     * @return y component
     */
    float y();

    /**
     * Get z component.
     *
     * @return z component
     */
    float z();

    /**
     * Get w component.
     *
     * @return w component
     */
    float w();

    /**
     * Inverse rotation.
     *
     * @return inversed rotation as new quaternion
     */
    IQuaternion inverseRotation();

    /**
     * Multiply another quaternion.
     *
     * <p><b>NOTE:</b> In quaternion multiplication ordering always matters. {@code A * B != B * A} if the composition
     * expresses first one thing then another. Multiplication corresponds to the applicative language
     * convention, meaning {@code A * B} corresponds to evaluation of {@code A(B(c))}.</p>
     *
     * @param mult second quaternion to multiply with
     * @return quaternion that expresses one rotation followed by another
     */
    IQuaternion multiply(final IQuaternion mult);
}
