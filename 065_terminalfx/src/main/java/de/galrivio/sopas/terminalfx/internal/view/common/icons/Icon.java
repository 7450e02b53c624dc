package de.galrivio.sopas.terminalfx.internal.view.common.icons;

import javafx.scene.image.Image;

/**
 * One predefined Icons used by the SOPAS ET.
 */
public enum Icon
{
    /** Send command icon.*/
    COMMAND_SEND("command_send.png"),
    /** Clear history icon.*/
    CLEAR_HISTORY("clear_history.png"),
    /** Add connection icon.*/
    ADD_CONNECTION("plug.png"),

    /** New plug icon.*/
    PLUG_NEW("plug_new.png"),
    /** SOPAS ET icon.*/
    SOPAS_ET("sopaset.png"),
    /** Terminal icon.*/
    TERMINAL("terminal.png");

    /** Icon file name **/
    private final String m_filename;

    /**
     * Creates a new instance of {@link Icon}.
     * @param name of the icon
     */
    Icon(final String name)
    {
        m_filename = name;
    }

    /**
     * @return the filename of the icon.
     */
    public String getFileName()
    {
        return m_filename;
    }

    /**
     * Returns the corresponding icon in the given size.
     *
     * @param size
     *            the size to use for the {@link Icon}.
     * @return the {@link Icon} in the given size.
     */
    public Image getIcon(final IconSize size)
    {
        // Same lookup as the static overload, using this constant.
        return getIcon(this, size);
    }

    /**
     * Retrieves the icon with given size of the image
     * @param icon which should be retrieved
     * @param size the {@link Icon} should be
     * @return the icon as {@link Image}.
     */
    public static Image getIcon(final Icon icon, final IconSize size)
    {
        // The path is resolved relative to this class's package, so a size folder such as "16x16"
        // must sit beside Icon.class and contain the file. A new Image is loaded on every call;
        // nothing is cached.
        return new Image(Icon.class.getResourceAsStream(size.getSize() + "/" + icon.getFileName()));
    }
}
