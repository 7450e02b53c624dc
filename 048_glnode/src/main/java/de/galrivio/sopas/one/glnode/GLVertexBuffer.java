/*
 * Holds the vertex data of a shape in direct buffers on the CPU side, one buffer per attribute. It
 * mirrors that data into a single OpenGL array buffer, where the attributes lie one after another
 * as sections: X, Y and Z floats, color bytes, normal bytes, then texture coordinate pairs. The
 * put, fill and shape methods write into the buffers by vertex index and record in a change mask
 * which sections are dirty. bind then uploads only those sections, recreates the GL buffer when
 * the whole mask is set, builds a texture on demand and points the shader program's attributes at
 * each section. Callers write data, call bind with the program in use, draw, then call unbind;
 * destroy releases the GL objects.
 */
package de.galrivio.sopas.one.glnode;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javafx.scene.paint.Color;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class GLVertexBuffer
{
  /**
   * 4 bytes, the size of one component in every float section.
   */
  public static final int FLOAT_BYTES = Float.SIZE / Byte.SIZE;

  public static final int VECTOR_FLOATS = 3;
  /**
   * 12 bytes per vertex for the three position floats, which are stored as three separate sections
   * of 4 bytes per vertex each.
   */
  public static final int VECTOR_BYTES = VECTOR_FLOATS * FLOAT_BYTES;

  /**
   * One byte per channel, four channels, unpacked from a packed int by putColori.
   */
  public static final int COLOR_BYTES = 4;

  /**
   * Three signed bytes per vertex, one per normal axis.
   */
  public static final int NORMAL_BYTES = 3;

  public static final int TEX_COORD_FLOATS = 2;
  public static final int TEX_COORD_BYTES = TEX_COORD_FLOATS * FLOAT_BYTES;

  /**
   * Bytes per vertex across all sections: 12 + 4 + 3 + 8 = 27. The GL buffer is allocated as
   * vertex count times this, so 100 vertices take 2700 bytes.
   */
  public static final int VERTEX_BYTES = VECTOR_BYTES + COLOR_BYTES + NORMAL_BYTES + TEX_COORD_BYTES;

  /**
   * Usage hint passed to glBufferData whenever the GL buffer is created or recreated.
   */
  public enum BufferUsage
  {
    STATIC(GL15.GL_STATIC_DRAW),
    DYNAMIC(GL15.GL_DYNAMIC_DRAW);

    private final int m_glUsage;

    private BufferUsage(int u)
    {
      m_glUsage = u;
    }

    int getGLUsage()
    {
      return m_glUsage;
    }
  }

  /**
   * Bit flags for the change mask; hasChanged counts a part as changed only when all of its bits
   * are set.
   */
  private enum BufferPart
  {
    VECTORX(1 << 0),
    VECTORY(1 << 1),
    VECTORZ(1 << 2),
    COLOR(1 << 3),
    NORMAL(1 << 4),
    TEX_COORD(1 << 5),
    /**
     * 0x07, set by every whole-position write through putVectorf.
     */
    VECTOR(VECTORX.getPart() | VECTORY.getPart() | VECTORZ.getPart()),
    VERTEX(VECTOR.getPart() | COLOR.getPart() | NORMAL.getPart() | TEX_COORD.getPart()),
    /**
     * 0xFF also covers bits 6 and 7, which no single section sets. So hasChanged(FULL) holds only
     * after the constructors or setCapacity, and only then is the GL buffer reallocated.
     */
    FULL(0xFF);

    private final int m_part;

    BufferPart(int p)
    {
      m_part = p;
    }

    int getPart()
    {
      return m_part;
    }
  }

  /**
   * Name of the GL array buffer, or -1 while none has been created.
   */
  private int m_vbo = -1;
  /**
   * Buffers indexed by vertex; the capacity of the X buffer defines the vertex count for all of
   * them.
   */
  private FloatBuffer m_vectorXBuffer;
  private FloatBuffer m_vectorYBuffer;
  private FloatBuffer m_vectorZBuffer;
  private ByteBuffer m_colorBuffer;
  private ByteBuffer m_normalBuffer;
  private FloatBuffer m_texCoordBuffer;

  /**
   * Name of the GL texture, or -1 while none exists; a non-null m_textureBuffer together with -1
   * here makes bind build the texture.
   */
  private int m_tbo = -1;
  private ByteBuffer m_textureBuffer;
  private int m_texWidth;
  private int m_texHeight;

  /**
   * Mask of BufferPart bits for sections written since the last upload; bind clears it.
   */
  private int m_change;
  private BufferUsage m_usage;

  /**
   * Sizes every section for capacity vertices and marks everything changed, so the first bind
   * allocates the GL buffer and uploads all sections.
   */
  GLVertexBuffer(int capacity, BufferUsage usage)
  {
    m_vectorXBuffer = BufferUtils.createFloatBuffer(capacity);
    m_vectorYBuffer = BufferUtils.createFloatBuffer(capacity);
    m_vectorZBuffer = BufferUtils.createFloatBuffer(capacity);
    m_colorBuffer = BufferUtils.createByteBuffer(capacity * COLOR_BYTES);
    m_normalBuffer = BufferUtils.createByteBuffer(capacity * NORMAL_BYTES);
    m_texCoordBuffer = BufferUtils.createFloatBuffer(capacity * TEX_COORD_FLOATS);

    m_usage = usage;
    m_change = BufferPart.FULL.getPart();
  }

  /**
   * Copies only the CPU-side attribute data. The copy starts with no GL buffer, no texture and no
   * texture data, and uploads everything on its first bind.
   */
  GLVertexBuffer(GLVertexBuffer src)
  {
    m_vectorXBuffer = BufferUtils.createFloatBuffer(src.m_vectorXBuffer.capacity());
    m_vectorYBuffer = BufferUtils.createFloatBuffer(src.m_vectorYBuffer.capacity());
    m_vectorZBuffer = BufferUtils.createFloatBuffer(src.m_vectorZBuffer.capacity());
    m_colorBuffer = BufferUtils.createByteBuffer(src.m_colorBuffer.capacity());
    m_normalBuffer = BufferUtils.createByteBuffer(src.m_normalBuffer.capacity());
    m_texCoordBuffer = BufferUtils.createFloatBuffer(src.m_texCoordBuffer.capacity());

    m_usage = src.m_usage;
    m_change = BufferPart.FULL.getPart();

    // A relative put copies from the source position up to its limit, so the positions are reset
    // to copy whole buffers. Both sides end up positioned at their end, which bind resets before
    // uploading.
    src.m_vectorXBuffer.position(0);
    src.m_vectorYBuffer.position(0);
    src.m_vectorZBuffer.position(0);
    src.m_colorBuffer.position(0);
    src.m_normalBuffer.position(0);
    src.m_texCoordBuffer.position(0);
    m_vectorXBuffer.put(src.m_vectorXBuffer);
    m_vectorYBuffer.put(src.m_vectorYBuffer);
    m_vectorZBuffer.put(src.m_vectorZBuffer);
    m_colorBuffer.put(src.m_colorBuffer);
    m_normalBuffer.put(src.m_normalBuffer);
    m_texCoordBuffer.put(src.m_texCoordBuffer);
  }

  /**
   * Writes a filled ring sector, or a pie slice when innerRadius is 0, into numVertices slots
   * starting at index. The shape lies in the local XY plane, is rotated by the Euler angles in
   * rotation and is moved to center. Angles are in radians and sweep from local +Y toward +X.
   * Every texture coordinate is 0.
   */
  public void putArcFill(
      int index,
      Vector3f center, Vector3f rotation,
      float innerRadius, float outerRadius,
      float startAngle, float arcAngle,
      Color innerColor, Color outerColor,
      int numVertices)
  {
    int l_innerColor = GLUtils.toRgbaInt(innerColor);
    int l_outerColor = GLUtils.toRgbaInt(outerColor);
    // All vertices share one normal: local +Z turned by the same rotation as the shape.
    int l_normal = GLUtils.toNormalInt(new Vector3f(0f, 0f, 1f)
        .rotate(new Quaternionf().rotateZYX(rotation.z, rotation.y, rotation.x)));

    startAngle = GLUtils.normalizeAngle(startAngle);
    // Sweeps longer than a full turn are clamped to exactly 2π, which the full-circle test below
    // compares against.
    arcAngle = Math.min((float) Math.PI * 2f, arcAngle); // max = 360°

    // The center vertex takes up one of the numVertices slots, leaving one fewer for the edges.
    if (arcAngle != (float) Math.PI * 2f && innerRadius == 0f) // no full circle and no inner radius -> use center point!
    {
      putVertexfi(index++, center.x, center.y, center.z, l_innerColor, l_normal, 0f, 0f);
      --numVertices;
    }

    Vector4f l_innerRadiusVector = new Vector4f(0f, innerRadius, 0f, 1f);
    // The remaining slots are split between the two edges, and the outer edge takes any odd slot,
    // so 21 slots give 10 inner and 11 outer vertices.
    int l_innerNumVertices = numVertices / 2;
    // Dividing by count minus one puts the first and last vertex of each edge exactly on the start
    // and end angles; an arc of π with 10 vertices steps π/9.
    float l_innerDelta = arcAngle / (l_innerNumVertices - 1);
    // Rotating about -Z by a positive angle turns +Y toward +X, which sets the direction in which
    // angles grow.
    Quaternionf l_innerRotation = new Quaternionf().rotateAxis(l_innerDelta, 0f, 0f, -1f);
    Vector4f l_outerRadiusVector = new Vector4f(0f, outerRadius, 0f, 1f);
    int l_outerNumVertices = numVertices - l_innerNumVertices;
    float l_outerDelta = arcAngle / (l_outerNumVertices - 1);
    Quaternionf l_outerRotation = new Quaternionf().rotateAxis(l_outerDelta, 0f, 0f, -1f);
    Quaternionf l_startRotation = new Quaternionf().rotateAxis(startAngle, 0f, 0f, -1f);
    l_innerRadiusVector.rotate(l_startRotation);
    l_outerRadiusVector.rotate(l_startRotation);

    // Translate then rotate: points are rotated in local space first and then offset by center,
    // since w is 1.
    Matrix4f l_arcTransformation = new Matrix4f()
        .translate(center.x, center.y, center.z)
        .rotateZYX(rotation.z, rotation.y, rotation.x);

    Vector4f l_vector = new Vector4f();
    // Emits inner0, outer0, inner1, outer1 and so on; once the inner vertices run out, the
    // remaining outer vertices follow alone. With a hole, 20 slots give 10 such pairs.
    for (int i = 0; i < l_outerNumVertices; ++i)
    {
      if (i < l_innerNumVertices)
      {
        l_arcTransformation.transform(l_innerRadiusVector, l_vector);
        putVertexfi(index++, l_vector.x, l_vector.y, l_vector.z, l_innerColor, l_normal, 0f, 0f);
        l_innerRadiusVector.rotate(l_innerRotation);
      }

      l_arcTransformation.transform(l_outerRadiusVector, l_vector);
      putVertexfi(index++, l_vector.x, l_vector.y, l_vector.z, l_outerColor, l_normal, 0f, 0f);
      l_outerRadiusVector.rotate(l_outerRotation);
    }
  }

  /**
   * Writes the outline of a ring sector as a path of numVertices vertices starting at index. The
   * inner edge runs from the start angle to the end angle, then the outer edge runs back from the
   * end angle to the start, so the last vertex lies beside the first.
   */
  public void putArcOutline(
      int index,
      Vector3f center, Vector3f rotation,
      float innerRadius, float outerRadius,
      float startAngle, float arcAngle,
      Color color,
      int numVertices)
  {
    int l_color = GLUtils.toRgbaInt(color);
    int l_normal = GLUtils.toNormalInt(new Vector3f(0f, 0f, 1f)
        .rotate(new Quaternionf().rotateZYX(rotation.z, rotation.y, rotation.x)));

    startAngle = GLUtils.normalizeAngle(startAngle);
    arcAngle = Math.min((float) Math.PI * 2f, arcAngle); // max = 360°

    Vector4f l_innerRadiusVector = new Vector4f(0f, innerRadius, 0f, 1f);
    // Without a hole the inner edge collapses to the single center point, leaving numVertices - 1
    // vertices for the outer edge. For example, 20 slots give 1 center and 19 outer vertices,
    // which outline a pie slice.
    int l_innerNumVertices = innerRadius == 0f ? 1 : numVertices / 2;
    float l_innerDelta = arcAngle / (l_innerNumVertices - 1);
    Quaternionf l_innerStartRotation = new Quaternionf().rotateAxis(startAngle, 0f, 0f, -1f);
    Quaternionf l_innerRotation = new Quaternionf().rotateAxis(l_innerDelta, 0f, 0f, -1f);
    Vector4f l_outerRadiusVector = new Vector4f(0f, outerRadius, 0f, 1f);
    int l_outerNumVertices = numVertices - l_innerNumVertices;
    float l_outerDelta = arcAngle / (l_outerNumVertices - 1);
    // The outer edge starts at the far end of the sweep and steps backward with a negated delta.
    Quaternionf l_outerStartRotation = new Quaternionf().rotateAxis(startAngle + arcAngle, 0f, 0f, -1f);
    Quaternionf l_outerRotation = new Quaternionf().rotateAxis(-l_outerDelta, 0f, 0f, -1f);

    l_innerRadiusVector.rotate(l_innerStartRotation);
    l_outerRadiusVector.rotate(l_outerStartRotation);

    Matrix4f l_arcTransformation = new Matrix4f()
        .translate(center.x, center.y, center.z)
        .rotateZYX(rotation.z, rotation.y, rotation.x);
    Vector4f l_vector = new Vector4f();

    // Inner circle
    for (int i = 0; i < l_innerNumVertices; ++i)
    {
      l_arcTransformation.transform(l_innerRadiusVector, l_vector);
      putVertexfi(index++, l_vector.x, l_vector.y, l_vector.z, l_color, l_normal, 0f, 0f);
      l_innerRadiusVector.rotate(l_innerRotation);
    }

    // Outer circle
    for (int i = 0; i < l_outerNumVertices; ++i)
    {
      l_arcTransformation.transform(l_outerRadiusVector, l_vector);
      putVertexfi(index++, l_vector.x, l_vector.y, l_vector.z, l_color, l_normal, 0f, 0f);
      l_outerRadiusVector.rotate(l_outerRotation);
    }
  }

  /**
   * Writes the 36 vertices of a box spanned by opposite corners p1 and p2, as six two-triangle
   * faces each with its own color, into index to index+35. Front and back are the faces at y =
   * p1.y and y = p2.y, left and right are at x = p1.x and x = p2.x, and bottom and top are at z =
   * p1.z and z = p2.z. Returns the vertex count written.
   */
  public int putCuboidFill(int index, Vector3f p1, Vector3f p2, Color front, Color back, Color left, Color right, Color top, Color bottom)
  {
    // Front
    putVerticalQuadFill(index + 0, new Vector3f(p1.x, p1.y, p1.z), new Vector3f(p2.x, p1.y, p2.z), front);
    // Back
    putVerticalQuadFill(index + 6, new Vector3f(p2.x, p2.y, p1.z), new Vector3f(p1.x, p2.y, p2.z), back);
    // Left
    putVerticalQuadFill(index + 12, new Vector3f(p1.x, p2.y, p1.z), new Vector3f(p1.x, p1.y, p2.z), left);
    // Right
    putVerticalQuadFill(index + 18, new Vector3f(p2.x, p1.y, p1.z), new Vector3f(p2.x, p2.y, p2.z), right);
    // Top
    putHorizontalQuadFill(index + 24, new Vector3f(p1.x, p1.y, p2.z), new Vector3f(p2.x, p2.y, p2.z), top);
    // Bottom
    putHorizontalQuadFill(index + 30, new Vector3f(p1.x, p2.y, p1.z), new Vector3f(p2.x, p1.y, p1.z), bottom);

    return 6 * 6;
  }

  /**
   * Two triangles covering the quad that stands over the horizontal segment from p1 to p2 and
   * spans heights p1.z to p2.z. The corner order of each triangle decides the normal that
   * putTriangle derives.
   */
  private int putVerticalQuadFill(int index, Vector3f p1, Vector3f p2, Color c)
  {
    putTriangle(index + 0, new Vector3f(p1.x, p1.y, p1.z), new Vector3f(p1.x, p1.y, p2.z), new Vector3f(p2.x, p2.y, p2.z), c);
    putTriangle(index + 3, new Vector3f(p2.x, p2.y, p2.z), new Vector3f(p2.x, p2.y, p1.z), new Vector3f(p1.x, p1.y, p1.z), c);

    return 6;
  }

  /**
   * Two triangles covering the quad with corners (p1.x, p1.y), (p1.x, p2.y), (p2.x, p2.y) and
   * (p2.x, p1.y). The first two corners take height p1.z and the others p2.z, so callers pass
   * equal heights to get a flat face.
   */
  private int putHorizontalQuadFill(int index, Vector3f p1, Vector3f p2, Color c)
  {
    putTriangle(index + 0, new Vector3f(p1.x, p1.y, p1.z), new Vector3f(p1.x, p2.y, p1.z), new Vector3f(p2.x, p2.y, p2.z), c);
    putTriangle(index + 3, new Vector3f(p2.x, p2.y, p2.z), new Vector3f(p2.x, p1.y, p2.z), new Vector3f(p1.x, p1.y, p1.z), c);

    return 6;
  }

  /**
   * Writes three positions plus one flat normal, which GLUtils.getNormal computes from the corners
   * in the given order, and one color for all three. The texture coordinates of these slots are
   * left as they were.
   */
  public int putTriangle(int index, Vector3f p1, Vector3f p2, Vector3f p3, Color c)
  {
    putVector(index, p1);
    putVector(index + 1, p2);
    putVector(index + 2, p3);

    fillNormal(index, GLUtils.getNormal(p1, p2, p3), 3);
    fillColor(index, c, 3);

    return 3;
  }

  /**
   * Writes every attribute of one vertex; a null texture coordinate is stored as (0, 0).
   */
  public void putVertex(int index, Vector3f v, Color c, Vector3f n, Vector2f t)
  {
    putVector(index, v);
    putColor(index, c);
    putNormal(index, n);
    putTexCoord(index, t);
  }

  public void putVertexfi(int index, float x, float y, float z, int c, int n, float tx, float ty)
  {
    putVectorf(index, x, y, z);
    putColori(index, c);
    putNormali(index, n);
    putTexCoordf(index, tx, ty);
  }

  public void putVector(int index, Vector3f v)
  {
    putVectorf(index, v.x, v.y, v.z);
  }

  /**
   * Absolute puts leave buffer positions unchanged; an index outside the capacity throws
   * IndexOutOfBoundsException.
   */
  public void putVectorf(int index, float x, float y, float z)
  {
    m_vectorXBuffer.put(index, x);
    m_vectorYBuffer.put(index, y);
    m_vectorZBuffer.put(index, z);

    m_change |= BufferPart.VECTOR.getPart();
  }

  public void putColor(int index, Color c)
  {
    putColori(index, GLUtils.toRgbaInt(c));
  }

  /**
   * Splits the packed int into four bytes at index * 4, highest byte first. bind reads these as a
   * normalized unsigned-byte color attribute in the same order.
   */
  public void putColori(int index, int c)
  {
    index *= COLOR_BYTES;

    // The shifted top byte needs no mask, because the cast to byte drops the sign-extended bits.
    m_colorBuffer.put(index, (byte) (c >> 3 * Byte.SIZE));
    m_colorBuffer.put(index + 1, (byte) (c >> 2 * Byte.SIZE & 0xFF));
    m_colorBuffer.put(index + 2, (byte) (c >> Byte.SIZE & 0xFF));
    m_colorBuffer.put(index + 3, (byte) (c & 0xFF));

    m_change |= BufferPart.COLOR.getPart();
  }

  public void fillColor(int index, Color c, int count)
  {
    fillColori(index, GLUtils.toRgbaInt(c), count);
  }

  /**
   * Writes the same packed color into count consecutive vertices starting at index.
   */
  public void fillColori(int index, int c, int count)
  {
    for (int i = 0; i < count; ++i)
      putColori(index + i, c);
  }

  public void putNormal(int index, Vector3f n)
  {
    putNormali(index, GLUtils.toNormalInt(n));
  }

  /**
   * Takes three 8-bit fields from the low 24 bits of n, highest first, and shifts each from 0..255
   * to -128..127. So 255 becomes 127 and 128 becomes 0; bind reads the results as normalized
   * signed bytes.
   */
  public void putNormali(int index, int n)
  {
    index *= NORMAL_BYTES;

    m_normalBuffer.put(index, (byte) ((n >> 2 * Byte.SIZE & 0xFF) - 128));
    m_normalBuffer.put(index + 1, (byte) ((n >> Byte.SIZE & 0xFF) - 128));
    m_normalBuffer.put(index + 2, (byte) ((n & 0xFF) - 128));

    m_change |= BufferPart.NORMAL.getPart();
  }

  public void fillNormal(int index, Vector3f n, int count)
  {
    fillNormali(index, GLUtils.toNormalInt(n), count);
  }

  /**
   * Writes the same packed normal into count consecutive vertices starting at index.
   */
  public void fillNormali(int index, int n, int count)
  {
    for (int i = 0; i < count; ++i)
      putNormali(index + i, n);
  }

  public void putTexCoord(int index, Vector2f t)
  {
    if (t == null)
      putTexCoordf(index, 0f, 0f);
    else
      putTexCoordf(index, t.x, t.y);
  }

  /**
   * Stores the vertical coordinate flipped: ty 0.25 is stored as 0.75, and (0, 0) ends up as (0,
   * 1).
   */
  public void putTexCoordf(int index, float tx, float ty)
  {
    index *= TEX_COORD_FLOATS;

    m_texCoordBuffer.put(index, tx);
    m_texCoordBuffer.put(index + 1, 1.0f - ty);

    m_change |= BufferPart.TEX_COORD.getPart();
  }

  /**
   * Bulk copy into one section; index and count are in elements of that section, not in vertices.
   * The relative put throws BufferOverflowException if count exceeds the room after index. It also
   * leaves the position moved, which bind resets.
   */
  public void putVectorXData(int index, float[] data, int offset, int count)
  {
    m_vectorXBuffer.position(index);
    m_vectorXBuffer.put(data, offset, count);
    m_change |= BufferPart.VECTORX.getPart();
  }

  public void putVectorYData(int index, float[] data, int offset, int count)
  {
    m_vectorYBuffer.position(index);
    m_vectorYBuffer.put(data, offset, count);
    m_change |= BufferPart.VECTORY.getPart();
  }

  public void putVectorZData(int index, float[] data, int offset, int count)
  {
    m_vectorZBuffer.position(index);
    m_vectorZBuffer.put(data, offset, count);
    m_change |= BufferPart.VECTORZ.getPart();
  }

  /**
   * Unlike putColori, index here is a byte offset, so vertex v starts at v * 4.
   */
  public void putColorData(int index, byte[] data, int offset, int count)
  {
    m_colorBuffer.position(index);
    m_colorBuffer.put(data, offset, count);
    m_change |= BufferPart.COLOR.getPart();
  }

  /**
   * Index is a byte offset, so vertex v starts at v * 3.
   */
  public void putNormalData(int index, byte[] data, int offset, int count)
  {
    m_normalBuffer.position(index);
    m_normalBuffer.put(data, offset, count);
    m_change |= BufferPart.NORMAL.getPart();
  }

  /**
   * Index counts floats, so vertex v starts at v * 2.
   */
  public void putTexCoordData(int index, float[] data, int offset, int count)
  {
    m_texCoordBuffer.position(index);
    m_texCoordBuffer.put(data, offset, count);
    m_change |= BufferPart.TEX_COORD.getPart();
  }

  /**
   * Deletes any existing GL texture and keeps a reference to the new pixel data. The next bind
   * uploads it as width by height pixels of 4 bytes in BGRA order. Passing null leaves the buffer
   * untextured.
   */
  public void setTexture(ByteBuffer textureBuffer, int width, int height)
  {
    if (m_tbo != -1)
    {
      GL11.glDeleteTextures(m_tbo);
      m_tbo = -1;
    }

    m_textureBuffer = textureBuffer;
    m_texWidth = width;
    m_texHeight = height;
  }

  /**
   * Copies the first min(old, new) elements into a newly allocated buffer of the new size;
   * shrinking drops the trailing elements.
   */
  private FloatBuffer resizeFloatBuffer(FloatBuffer src, int capacity)
  {
    FloatBuffer l_buffer = BufferUtils.createFloatBuffer(capacity);
    int l = Math.min(src.capacity(), capacity);

    for (int i = 0; i < l; ++i)
      l_buffer.put(i, src.get(i));

    return l_buffer;
  }

  private ByteBuffer resizeByteBuffer(ByteBuffer src, int capacity)
  {
    ByteBuffer l_buffer = BufferUtils.createByteBuffer(capacity);
    int l = Math.min(src.capacity(), capacity);

    for (int i = 0; i < l; ++i)
      l_buffer.put(i, src.get(i));

    return l_buffer;
  }

  /**
   * Resizes every section to capacity vertices and keeps existing data up to the smaller size. It
   * also sets the full mask, so the next bind reallocates the GL buffer at the new size.
   */
  public void setCapacity(int capacity)
  {
    m_vectorXBuffer = resizeFloatBuffer(m_vectorXBuffer, capacity);
    m_vectorYBuffer = resizeFloatBuffer(m_vectorYBuffer, capacity);
    m_vectorZBuffer = resizeFloatBuffer(m_vectorZBuffer, capacity);
    m_colorBuffer = resizeByteBuffer(m_colorBuffer, capacity * COLOR_BYTES);
    m_normalBuffer = resizeByteBuffer(m_normalBuffer, capacity * NORMAL_BYTES);
    m_texCoordBuffer = resizeFloatBuffer(m_texCoordBuffer, capacity * TEX_COORD_FLOATS);

    m_change |= BufferPart.FULL.getPart();
  }

  /**
   * True only when every bit of the given part is set; for VECTOR or FULL, a single component bit
   * is not enough.
   */
  private boolean hasChanged(BufferPart change)
  {
    if ((m_change & change.getPart()) == change.getPart())
      return true;

    return false;
  }

  /**
   * Byte offset of a section in the GL buffer. With 100 vertices, Y starts at 400, Z at 800,
   * colors at 1200, normals at 1600 and texture coordinates at 1900, ending at 2700. VECTORX and
   * every other value yield 0.
   */
  private int getBufferPointer(BufferPart part)
  {
    /*
     * Intended fall-through: the offset of a part is the sum of the sizes
     * of all parts stored before it in the buffer.
     */
    int l_pointer = 0;

    switch (part)
    {
    case TEX_COORD:
      l_pointer += getVertexCount() * NORMAL_BYTES;
    case NORMAL:
      l_pointer += getVertexCount() * COLOR_BYTES;
    case COLOR:
      l_pointer += getVertexCount() * FLOAT_BYTES;
    case VECTORZ:
      l_pointer += getVertexCount() * FLOAT_BYTES;
    case VECTORY:
      l_pointer += getVertexCount() * FLOAT_BYTES;
      break;
    default:
      break;
    }

    return l_pointer;
  }

  /**
   * Makes this the current array buffer and uploads any dirty sections, then enables the program's
   * six attributes and points each at its section. glUniform1i acts on the program currently in
   * use, so that program must be in use before this call.
   */
  void bind(GLProgram program)
  {
    int l_offset = 0;

    if (m_change != 0)
    {
      // Reallocation discards the old contents, which is harmless because FULL also marks every
      // section for upload below.
      if (hasChanged(BufferPart.FULL))
      {
        if (m_vbo != -1)
          GL15.glDeleteBuffers(m_vbo);

        m_vbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, m_vbo);
        // This call only allocates; the data is written section by section with glBufferSubData.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, getVertexCount() * VERTEX_BYTES, m_usage.getGLUsage());
      }
      else
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, m_vbo);

      if (hasChanged(BufferPart.VECTORX))
      {
        // glBufferSubData uploads from position to limit, so the position is reset to send the
        // whole section.
        m_vectorXBuffer.position(0);
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, l_offset, m_vectorXBuffer);
      }

      if (hasChanged(BufferPart.VECTORY))
      {
        m_vectorYBuffer.position(0);
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, getBufferPointer(BufferPart.VECTORY), m_vectorYBuffer);
      }

      if (hasChanged(BufferPart.VECTORZ))
      {
        m_vectorZBuffer.position(0);
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, getBufferPointer(BufferPart.VECTORZ), m_vectorZBuffer);
      }

      if (hasChanged(BufferPart.COLOR))
      {
        m_colorBuffer.position(0);
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, getBufferPointer(BufferPart.COLOR), m_colorBuffer);
      }

      if (hasChanged(BufferPart.NORMAL))
      {
        m_normalBuffer.position(0);
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, getBufferPointer(BufferPart.NORMAL), m_normalBuffer);
      }

      if (hasChanged(BufferPart.TEX_COORD))
      {
        m_texCoordBuffer.position(0);
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, getBufferPointer(BufferPart.TEX_COORD), m_texCoordBuffer);
      }

      // Cleared only after every dirty section has gone up, so later binds just rebind the buffer.
      m_change = 0;
    }
    else
      GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, m_vbo);

    // The texture is built once per setTexture call, and later binds reuse it.
    if (m_textureBuffer != null && m_tbo == -1)
    {
      m_tbo = GL11.glGenTextures();
      GL13.glActiveTexture(GL13.GL_TEXTURE0);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, m_tbo);

      // Pixel rows are read tightly packed, with no row padding.
      GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);

      // Build texture
      GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, m_texWidth, m_texHeight, 0, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, m_textureBuffer);
      GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);

      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
    }

    // Tells the shader to sample the texture and binds the texture to unit 0.
    if (m_tbo != -1)
    {
      GL20.glUniform1i(program.getUseTextureUniform(), 1);
      GL13.glActiveTexture(GL13.GL_TEXTURE0);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, m_tbo);

      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
    }

    // Each position component is its own one-float attribute; stride 0 means values are tightly
    // packed within their section.
    GL20.glVertexAttribPointer(program.getPosXAttrib(), 1, GL11.GL_FLOAT, false, 0, l_offset);
    GL20.glEnableVertexAttribArray(program.getPosXAttrib());

    l_offset = getBufferPointer(BufferPart.VECTORY);

    GL20.glVertexAttribPointer(program.getPosYAttrib(), 1, GL11.GL_FLOAT, false, 0, l_offset);
    GL20.glEnableVertexAttribArray(program.getPosYAttrib());

    l_offset = getBufferPointer(BufferPart.VECTORZ);

    GL20.glVertexAttribPointer(program.getPosZAttrib(), 1, GL11.GL_FLOAT, false, 0, l_offset);
    GL20.glEnableVertexAttribArray(program.getPosZAttrib());

    l_offset = getBufferPointer(BufferPart.COLOR);

    // Normalized unsigned bytes reach the shader as values from 0 to 1.
    GL20.glVertexAttribPointer(program.getColorAttrib(), COLOR_BYTES, GL11.GL_UNSIGNED_BYTE, true, 0, l_offset);
    GL20.glEnableVertexAttribArray(program.getColorAttrib());

    l_offset = getBufferPointer(BufferPart.NORMAL);

    // Normalized signed bytes reach the shader as values of about -1 to 1.
    GL20.glVertexAttribPointer(program.getNormalAttrib(), NORMAL_BYTES, GL11.GL_BYTE, true, 0, l_offset);
    GL20.glEnableVertexAttribArray(program.getNormalAttrib());

    l_offset = getBufferPointer(BufferPart.TEX_COORD);

    GL20.glVertexAttribPointer(program.getTexCoordAttrib(), TEX_COORD_FLOATS, GL11.GL_FLOAT, false, 0, l_offset);
    GL20.glEnableVertexAttribArray(program.getTexCoordAttrib());
  }

  /**
   * Reverses bind: unbinds the array buffer, disables the six attributes and turns texturing off
   * for the program in use.
   */
  void unbind(GLProgram program)
  {
    GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);

    GL20.glDisableVertexAttribArray(program.getPosXAttrib());
    GL20.glDisableVertexAttribArray(program.getPosYAttrib());
    GL20.glDisableVertexAttribArray(program.getPosZAttrib());
    GL20.glDisableVertexAttribArray(program.getColorAttrib());
    GL20.glDisableVertexAttribArray(program.getNormalAttrib());
    GL20.glDisableVertexAttribArray(program.getTexCoordAttrib());

    if (m_tbo != -1)
    {
      GL20.glUniform1i(program.getUseTextureUniform(), 0);
      GL13.glActiveTexture(GL13.GL_TEXTURE0);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }
  }

  /**
   * Releases the GL buffer and texture and drops all CPU buffers. Afterwards, methods that read
   * the buffers, including getVertexCount, throw NullPointerException.
   */
  void destroy()
  {
    if (m_vbo != -1)
    {
      GL15.glDeleteBuffers(m_vbo);
      m_vbo = -1;
    }

    if (m_tbo != -1)
    {
      GL11.glDeleteTextures(m_tbo);
      m_tbo = -1;
    }

    m_vectorXBuffer = null;
    m_vectorYBuffer = null;
    m_vectorZBuffer = null;
    m_colorBuffer = null;
    m_normalBuffer = null;
    m_texCoordBuffer = null;
    m_textureBuffer = null;
  }

  /**
   * Returns the capacity, not the number of vertices written; every slot up to the capacity is
   * uploaded and scanned for the bounding box.
   */
  public int getVertexCount()
  {
    return m_vectorXBuffer.capacity();
  }

  /**
   * Grows the box from the state set by its constructor, component by component, over every vertex
   * slot, including slots never written. With zero capacity the box is returned as constructed.
   */
  public GLUtils.AxisAlignedBoundingBox createAxisAlignedBoundingBox()
  {
    GLUtils.AxisAlignedBoundingBox l_bb = new GLUtils.AxisAlignedBoundingBox();
    Vector3f l_vector = new Vector3f();
    for (int i = 0; i < getVertexCount(); ++i)
    {
      l_vector.set(m_vectorXBuffer.get(i), m_vectorYBuffer.get(i), m_vectorZBuffer.get(i));
      l_bb.m_min.min(l_vector);
      l_bb.m_max.max(l_vector);
    }

    return l_bb;
  }
}
