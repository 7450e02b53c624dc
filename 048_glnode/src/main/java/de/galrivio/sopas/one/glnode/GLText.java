package de.galrivio.sopas.one.glnode;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.WritableImage;
import javafx.scene.image.WritablePixelFormat;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import org.joml.Vector3f;
import org.lwjgl.BufferUtils;

/**
 * OpenGL element rendering text into a texture.
 */
public class GLText extends GLElement
{
    /**
     * Seconds to wait for the JavaFX thread to finish rendering.
     */
    private static final int FX_TEXT_RENDERING_TIMEOUT          = 10;
    /**
     * World units per texture pixel, so a 100 pixel wide text becomes a quad 5 units wide.
     */
    private static final float TEXT_SCALE                       = 0.05f;

    /**
     * JavaFX scene used for text rendering. It is created once and reused by referencing the Label.
     */
    private static Scene ms_scene;
    private static Label ms_label;
    private static Font ms_defaultFont;

    private final String m_text;
    private final Font m_font;
    private final Color m_color;
    private final Color m_background;
    private final int m_descenderCut;
    private int m_width;
    private int m_height;

    private GLVertexBuffer m_vertexBuffer;
    private ByteBuffer m_imageBuffer;

    /**
     * Creates a text element.
     *
     * @param node
     *          The rendering node that manages this element.
     *
     * @param text
     *          The text to render.
     *
     * @param font
     *          The text font or {@code null} to use the JavaFX default font.
     *
     * @param color
     *          The text color.
     *
     * @param background
     *          The background color or {@code null} for a transparent background.
     *
     * @param descenderCut
     *          Number of pixels to remove from the bottom of the texture.
     */
    public GLText(final GLNode node, final String text, final Font font, final Color color, final Color background, final int descenderCut)
    {
        super(node);

        m_text = text;
        m_font = font;
        m_color = color;
        m_background = background;
        m_descenderCut = descenderCut;
    }

    @Override
    protected void createElement()
    {
        // run the text rendering in the FX application thread and wait until it has finished
        CountDownLatch l_latch = new CountDownLatch(1);
        // The shared label and scene are only touched inside this runnable on the JavaFX thread,
        // so each element configures and snapshots them in turn.
        Platform.runLater(() ->
            {
                if (ms_label == null)
                {
                    ms_label = new Label();
                    ms_label.setPadding(new Insets(2d, 2d, 2d, 2d));
                    ms_defaultFont = ms_label.getFont();
                    Group l_group = new Group(ms_label);
                    // actual size is defined by label width
                    ms_scene = new Scene(l_group);
                }

                // a new configuration will trigger bounds changes and re-render within next pulse (see Scene.snapshot javadoc)
                ms_label.setText(m_text);
                // The label is shared, so font and background are set on every call; a null font
                // falls back to the font captured from the first label instead of keeping the
                // previous element's font.
                ms_label.setFont(m_font != null ? m_font : ms_defaultFont);
                ms_label.setTextFill(m_color);
                // just setting the background fill color in the scene only triggers bounds changes, but no re-rendering
                ms_scene.setFill(m_background == null ? Color.TRANSPARENT : m_background);
                // instead, the layout must be refreshed explicitly
                ms_scene.getRoot().applyCss();
                ms_scene.getRoot().layout();

                m_width = (int) ms_label.getWidth();
                // The descender cut removes rows from the bottom: a 20 pixel high label with a cut
                // of 3 gives a 17 row texture.
                m_height = (int) ms_label.getHeight() - m_descenderCut;
                WritableImage l_image = new WritableImage(m_width, m_height);
                ms_scene.snapshot(l_image); // synchronously render scene to image, wait until next pulse

                // Four bytes per BGRA pixel, with a row stride of width * 4, so a 100 x 17 texture
                // needs 6800 bytes.
                m_imageBuffer = BufferUtils.createByteBuffer(m_width * m_height * 4);
                l_image.getPixelReader().getPixels(0, 0, m_width, m_height,
                        WritablePixelFormat.getByteBgraInstance(), m_imageBuffer, m_width * 4);

                l_latch.countDown();
            });

        // The fields written on the JavaFX thread are read here after the latch, which orders
        // those writes before the reads.
        try
        {
            // wait for completion of rendering
            l_latch.await(FX_TEXT_RENDERING_TIMEOUT, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException("Text rendering failed.", e);
        }

        // Six vertices: two triangles that share the diagonal from top left to bottom right and
        // together form the text quad.
        m_vertexBuffer = createVertexBuffer(6, GLVertexBuffer.BufferUsage.STATIC);
        // a GLText object is used to represent a text once, so no sharing of textures here
        m_vertexBuffer.setTexture(m_imageBuffer, m_width, m_height);

        float l_textWidth = m_width * TEXT_SCALE;
        float l_textHeight = m_height * TEXT_SCALE;
        // draw the text in x,y plane at z offset 0
        m_vertexBuffer.putTriangle(0, new Vector3f(0, l_textHeight, 0), new Vector3f(l_textWidth, l_textHeight, 0),
                new Vector3f(l_textWidth, 0, 0), null);
        // The top edge of the quad gets v = 1 and the bottom edge gets v = 0. The x coordinate
        // maps to u from 0 to 1.
        m_vertexBuffer.putTexCoordf(0, 0, 1);
        m_vertexBuffer.putTexCoordf(1, 1, 1);
        m_vertexBuffer.putTexCoordf(2, 1, 0);
        m_vertexBuffer.putTriangle(3, new Vector3f(0, l_textHeight, 0), new Vector3f(l_textWidth, 0, 0), new Vector3f(0, 0, 0), null);
        m_vertexBuffer.putTexCoordf(3, 0, 1);
        m_vertexBuffer.putTexCoordf(4, 1, 0);
        m_vertexBuffer.putTexCoordf(5, 0, 0);

        // The pixel data is only needed to feed setTexture above.
        m_imageBuffer = null; // no need for data buffer
    }

    @Override
    protected void render()
    {
        renderTriangles(m_vertexBuffer);
    }
}
