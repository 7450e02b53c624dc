/*
 * Shows a JavaFX image as a texture on a flat rectangle spanning (0,0) to (width,height) in the
 * x-y plane. The rectangle's size is independent of the image's pixel size. createElement copies
 * the pixels into a BGRA byte buffer, hands it to a six-vertex buffer as its texture, and fills
 * two triangles with matching texture coordinates; render draws them.
 */
package de.galrivio.sopas.one.glnode;

import java.nio.ByteBuffer;

import javafx.scene.image.Image;
import javafx.scene.image.WritablePixelFormat;

import org.joml.Vector3f;
import org.lwjgl.BufferUtils;

public class GLImage extends GLElement {
    private Image m_image;
    private int m_width;
    private int m_height;
    private GLVertexBuffer m_vertexBuffer;

    private ByteBuffer m_imageBuffer;

    public GLImage(GLNode node, Image image, int width, int height){
        super(node);
        m_image = image;
        m_width = width;
        m_height = height;
    }

    @Override
    protected void createElement() {
        //Get the image width and height in pixels
        final int l_width = (int)m_image.getWidth();
        final int l_height = (int)m_image.getHeight();

        final int size = l_width * l_height;

        // Four bytes per pixel in BGRA order; a 100x50 image needs 20000 bytes.
        m_imageBuffer = BufferUtils.createByteBuffer( size * 4);

        // A scanline stride of width*4 packs the rows without padding, matching the buffer size.
        m_image.getPixelReader().getPixels(0, 0, l_width, l_height, WritablePixelFormat.getByteBgraInstance(), m_imageBuffer, l_width*4);

        m_vertexBuffer = createVertexBuffer(6, GLVertexBuffer.BufferUsage.STATIC);
        m_vertexBuffer.setTexture(m_imageBuffer, l_width, l_height);

        m_vertexBuffer.putTriangle(0, new Vector3f(0, m_height, 0), new Vector3f(m_width, m_height, 0), new Vector3f(m_width, 0, 0), null);
        m_vertexBuffer.putTexCoordf(0, 0, 1);
        m_vertexBuffer.putTexCoordf(1, 1, 1);
        m_vertexBuffer.putTexCoordf(2, 1, 0);

        // The second triangle shares the diagonal from (0,height) to (width,0) with the first,
        // completing the rectangle.
        m_vertexBuffer.putTriangle(3, new Vector3f(0, m_height, 0), new Vector3f(m_width, 0, 0), new Vector3f(0, 0, 0), null);
        m_vertexBuffer.putTexCoordf(3, 0, 1);
        m_vertexBuffer.putTexCoordf(4, 1, 0);
        m_vertexBuffer.putTexCoordf(5, 0, 0);

        m_imageBuffer = null;
    }

    @Override
    protected void render() {
        renderTriangles(m_vertexBuffer);
    }
}
