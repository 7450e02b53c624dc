package de.galrivio.sopas.terminalfx.internal.view.common.icons;

/**
 * All icons size.
 *
 */
public enum IconSize
{
    /** Icon has the size 16x16 pixels.*/
    _16x16("16x16"),
    /** Icon has the size 24x24 pixels.*/
    _24x24("24x24"),
    /** Icon has the size 32x32 pixels.*/
    _32x32("32x32");

    /** Size of the image**/
    private final String m_size;

    /**
     * Creates a new instance of {@link IconSize}.
     * @param size
     *            the size of the icon.
     */
    IconSize(final String size)
    {
        // This string is used as the folder name in Icon's resource path, so it must match the
        // directory exactly, e.g. "24x24".
        m_size = size;
    }

    /**
     * @return the size of the icon.
     */
    public String getSize()
    {
        return m_size;
    }
}
