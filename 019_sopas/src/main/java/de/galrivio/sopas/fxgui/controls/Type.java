/*
 * Lists message severities, each with a 16x16 icon loaded from a resource next to this class when
 * the enum is initialised. NO_IMAGE has no icon, and its getImage returns null. An IOException
 * from closing the stream is rethrown as a RuntimeException.
 */
package de.galrivio.sopas.fxgui.controls;

import java.io.IOException;
import java.io.InputStream;

import javafx.scene.image.Image;

public enum Type
{
    NO_IMAGE(""),
    INFORMATION("information_16x16.png"),
    WARNING("warning_16x16.png"),
    ERROR("error_16x16.png"),
    ;

    private final Image m_image;

    private Type(String imageName)
    {
        if (imageName.isEmpty())
        {
            this.m_image = null;
            return;
        }
        try (InputStream l_imageInput = Type.class.getResourceAsStream(imageName))
        {
            m_image = new Image(l_imageInput);
        }
        catch (IOException l_exception)
        {
            throw new RuntimeException(l_exception);
        }
    }

    public Image getImage()
    {
        return this.m_image;
    }
}
