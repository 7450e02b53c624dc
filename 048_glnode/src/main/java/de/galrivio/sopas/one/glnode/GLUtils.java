package de.galrivio.sopas.one.glnode;

import java.nio.FloatBuffer;

import javafx.scene.paint.Color;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.RayAabIntersection;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;

/**
 * Utility class providing various methods.
 */
public final class GLUtils
{
    public static final float PI = (float) Math.PI;

    /**
     * Thread local so that each thread reuses its own buffer. The result must be used before the
     * next call on the same thread.
     */
    private static final ThreadLocal<FloatBuffer> FLOAT_BUFFER_16 = new ThreadLocal<>();
    private static final ThreadLocal<FloatBuffer> FLOAT_BUFFER_9 = new ThreadLocal<>();

    private GLUtils()
    {
    }

    /**
     * Force the given value to the given range.
     *
     * @param value
     *          The value.
     *
     * @param min
     *          The minimum.
     *
     * @param max
     *          The maximum.
     *
     * @return Either value, min, or max if value lies outside the range of [min, max].
     */
    public static float forceToRangef(final float value, final float min, final float max)
    {
        // If min > max, the result is always min. A NaN value passes through as NaN.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Force the given vector to the given range.
     *
     * @param vector
     *          The input vector.
     *
     * @param min
     *          The minimum values for each vector component.
     *
     * @param max
     *          The maximum values for each vector component.
     *
     * @param dest
     *          The destination vector.
     */
    public static void forceToRange(final Vector3f vector, final Vector3f min, final Vector3f max, final Vector3f dest)
    {
        // If either bound is null, dest is not even copied from vector, so it keeps its previous
        // content.
        if (min == null || max == null) // no range defined => dest is left unchanged
            return;

        dest.x = forceToRangef(vector.x, min.x, max.x);
        dest.y = forceToRangef(vector.y, min.y, max.y);
        dest.z = forceToRangef(vector.z, min.z, max.z);
    }

    /**
     * Normalizes a given angle in radian to the range of [0, 2*Pi[.
     *
     * @param angle
     *          The angle in radian.
     *
     * @return The normalized angle.
     */
    public static float normalizeAngle(final float angle)
    {
        // Java's % keeps the sign of the dividend. For example, -PI/2 % 2PI = -PI/2, and adding
        // 2PI gives 3PI/2.
        float l_result = angle % (2 * PI);
        return (l_result < 0) ? (2 * PI + l_result) : l_result;
    }

    /**
     * Returns the angle that is equal to the given angle modulo 2*Pi in the range from -Pi (exclusive) to Pi (inclusive).
     *
     * @param angle
     *          The angle in radian.
     *
     * @return The nearest angle.
     */
    public static float nearestAngle(float angle)
    {
        angle = normalizeAngle(angle);
        // 3PI/2 becomes -PI/2. PI itself stays PI, so PI is the inclusive end of the range.
        return (angle > PI) ? (angle - 2 * PI) : angle;
    }

    /**
     * Converts degree into radian measure.
     *
     * @param degrees
     *          The degree value.
     *
     * @return The radian value.
     */
    public static float toRadians(final float degrees)
    {
        return (float) Math.toRadians(degrees);
    }

    /**
     * Converts a JavaFX {@code Color} to an RGBA value. Each channel is scaled from 0..1 to 0..255.
     *
     * @param color
     *          The color.
     *
     * @return The RGBA value, where red is bits 24..31 and alpha is bits 0..7.
     */
    public static int toRgbaInt(final Color color)
    {
        // Null maps to 0, which is fully transparent black.
        if (color == null)
            return 0;

        // Channels are truncated, not rounded: opacity 0.5 gives 127. Red shifted to bits 24..31
        // makes the int negative for red >= 128, for example opaque red gives 0xFF0000FF.
        int l_alpha = (int) (255 * color.getOpacity());
        int l_red = (int) (255 * color.getRed());
        int l_green = (int) (255 * color.getGreen());
        int l_blue = (int) (255 * color.getBlue());

        return (l_red << 24) | (l_green << 16) | (l_blue << 8) | l_alpha;
    }

    /**
     * Converts a vector containing x,y,z components to an RGB value. The channels are coded as follows:
     * <ul>
     * <li>R: x value scaled from -1..1 to 0..255</li>
     * <li>G: y value scaled from -1..1 to 0..255</li>
     * <li>B: z value scaled from -1..1 to 0..255</li>
     * </ul>
     *
     * @param normal
     *          The normal.
     *
     * @return The RGB value, where red is bits 16..23 and blue is bits 0..7.
     */
    public static int toNormalInt(final Vector3f normal)
    {
        if (normal == null)
            return 0;

        // The input is normalized into a new vector, so it is left unchanged. Each component maps
        // -1 to 0, 0 to 127 and 1 to 255.
        Vector3f l_normal = normal.normalize(new Vector3f());
        return ((int) (127.5 * (1 + l_normal.x)) << 16) | ((int) (127.5 * (1 + l_normal.y)) << 8) | (int) (127.5 * (1 + l_normal.z));
    }

    /**
     * Gets the normal for the given triangle points.
     *
     * @param point1
     *          The first triangle point.
     *
     * @param point2
     *          The second triangle point.
     *
     * @param point3
     *          The third triangle point.
     *
     * @return The normal.
     */
    public static Vector3f getNormal(final Vector3f point1, final Vector3f point2, final Vector3f point3)
    {
        Vector3f side1 = point2.sub(point1, new Vector3f());
        Vector3f side2 = point3.sub(point1, new Vector3f());

        // The operand order fixes the normal's direction. For (0,0,0), (1,0,0), (0,1,0), side2 x
        // side1 gives (0,0,-1).
        return side2.cross(side1).normalize();
    }

    /**
     * Gets a float buffer with 16 elements filled from the column-major fashion of the passed matrix. The buffer is
     * thread local and is reused by this method.
     *
     * @param matrix
     *          The matrix.
     *
     * @return The buffer.
     */
    public static FloatBuffer toFloatBuffer16(final Matrix4f matrix)
    {
        FloatBuffer l_buffer = FLOAT_BUFFER_16.get();
        if (l_buffer == null)
        {
            l_buffer = BufferUtils.createFloatBuffer(16);
            FLOAT_BUFFER_16.set(l_buffer);
        }

        matrix.get(l_buffer);
        return l_buffer;
    }

    /**
     * Gets a float buffer with 9 elements filled from the column-major fashion of the passed matrix. The buffer is
     * thread local and is reused by this method.
     *
     * @param matrix
     *          The matrix.
     *
     * @return The buffer.
     */
    public static FloatBuffer toFloatBuffer9(final Matrix3f matrix)
    {
        FloatBuffer l_buffer = FLOAT_BUFFER_9.get();
        if (l_buffer == null)
        {
            l_buffer = BufferUtils.createFloatBuffer(9);
            FLOAT_BUFFER_9.set(l_buffer);
        }

        matrix.get(l_buffer);
        return l_buffer;
    }

    /**
     * Class representing an axis aligned bounding box.
     */
    public static final class AxisAlignedBoundingBox
    {
        /**
         * The minimum coordinates (corner with lowest coordinate values) of the bounding box. Usually set to positive
         * infinity before use.
         */
        public final Vector3f m_min;

        /**
         * The maximum coordinates (corner with highest coordinate values) of the bounding box. Usually set to negative
         * infinity before use.
         */
        public final Vector3f m_max;

        // reused object for intersection test
        private final RayAabIntersection m_intersection;

        /**
         * Creates an AxisAlignedBoundingBox.
         */
        public AxisAlignedBoundingBox()
        {
            // The infinities make the first min/max update replace them. An untouched box has min
            // > max, and its center is NaN because infinity plus negative infinity is NaN.
            m_min = new Vector3f(Float.POSITIVE_INFINITY);
            m_max = new Vector3f(Float.NEGATIVE_INFINITY);
            m_intersection = new RayAabIntersection();
        }

        /**
         * Gets the center of the bounding box.
         *
         * @param dest
         *          The vector that will hold the center of the bounding box.
         */
        public void getCenter(final Vector3f dest)
        {
            dest.set(m_max).add(m_min).div(2);
        }

        /**
         * Transforms this bounding box and returns the axis aligned bounding box of the transformed, oriented bounding box.
         *
         * @param matrix
         *          The matrix for the transformation.
         *
         * @param dest
         *          The updated bounding box.
         */
        public void transform(final Matrix4f matrix, final AxisAlignedBoundingBox dest)
        {
            // dest must be a different box than this one, because dest is reset before this box's
            // corners are read.
            Vector3f l_vector = new Vector3f();

            dest.m_min.set(Float.POSITIVE_INFINITY);
            dest.m_max.set(Float.NEGATIVE_INFINITY);

            // compute all 8 corner points and determine new bounds
            transformVector(matrix, l_vector.set(m_min.x, m_min.y, m_min.z), dest);
            transformVector(matrix, l_vector.set(m_min.x, m_min.y, m_max.z), dest);
            transformVector(matrix, l_vector.set(m_max.x, m_min.y, m_max.z), dest);
            transformVector(matrix, l_vector.set(m_max.x, m_min.y, m_min.z), dest);

            transformVector(matrix, l_vector.set(m_min.x, m_max.y, m_min.z), dest);
            transformVector(matrix, l_vector.set(m_min.x, m_max.y, m_max.z), dest);
            transformVector(matrix, l_vector.set(m_max.x, m_max.y, m_max.z), dest);
            transformVector(matrix, l_vector.set(m_max.x, m_max.y, m_min.z), dest);

        }

        private void transformVector(final Matrix4f matrix, final Vector3f v, final AxisAlignedBoundingBox dest)
        {
            // The point is transformed in place as a position, so the matrix's translation
            // applies.
            matrix.transformPosition(v);
            dest.m_min.min(v);
            dest.m_max.max(v);
        }

        /**
         * Tests if a given ray hits this axis aligned bounding box.
         *
         * @param ray
         *          The ray.
         *
         * @return {@code true} if the ray hits this bounding box.
         */
        public boolean testIntersection(final Ray ray)
        {
            // A null ray never hits.
            if (ray == null)
                return false;

            // The intersection object is reused, so one box must not be tested from several
            // threads at once.
            m_intersection.set(ray.m_origin.x, ray.m_origin.y, ray.m_origin.z, ray.m_dir.x, ray.m_dir.y, ray.m_dir.z);
            return m_intersection.test(m_min.x, m_min.y, m_min.z, m_max.x, m_max.y, m_max.z);
        }
    }

    /**
     * Class representing a ray definition consisting of an origin and a direction vector.
     *
     */
    public static final class Ray
    {
        /**
         * Origin point of the ray.
         */
        public final Vector3f m_origin;

        /**
         * Direction vector of the ray (not necessarily normalized).
         */
        public final Vector3f m_dir;

        /**
         * Creates an empty Ray.
         */
        public Ray()
        {
            m_origin = new Vector3f();
            m_dir = new Vector3f();
        }

        @Override
        public String toString()
        {
            return new StringBuilder("Origin: ").append(m_origin).append(", Dir: ").append(m_dir).toString();
        }
    }
}
