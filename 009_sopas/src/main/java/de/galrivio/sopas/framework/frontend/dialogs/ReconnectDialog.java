package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.preferences.ETPrefs;

import java.awt.Container;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Auto Reconnector ReconnectDialog
 * A Dialog asking whether to reconnect, which waits for a given Time until Timeout
 */
public class ReconnectDialog
{

    private static final Logger LOG = Logger.getLogger(ReconnectDialog.class.getName());

    private final String m_deviceName;
    private final Container m_parent;
    private String m_message;
    private String m_title;

    /**
     * Constructor
     * 
     * @param deviceName  Name of the device
     * @param parent  MessageBox parent container
     * @param message Message string to show in the MessageBox dialog
     * @param title Title string to show in the MessageBox dialog frame
     */
    public ReconnectDialog(final String deviceName, final Container parent, final String message, final String title)
    {
        m_deviceName = deviceName;
        m_parent = parent;
        m_message = message;
        m_title = title;
    }

    /**
     * @return <code>true</code> if the message box returned the yes result
     */
    public boolean doReconnect()
    {
        // YES is also the default button. Every other return value of show() counts as no.
        if (this.createReconnectMessageBox(m_deviceName).show() == MessageBox.YES)
        {
            return true;
        }
        return false;
    }

    private MessageBox createReconnectMessageBox(String deviceName)
    {
        MessageBox l_mb;
        int l_timeout = getAutoReconnectTimeout();

        l_mb = new MessageBox(MessageBox.QUESTION, m_parent);
        l_mb.setMessage(m_message);
        // yes and no buttons, yes is default
        l_mb.setButtons(12);
        l_mb.setDefaultButton(MessageBox.YES);
        l_mb.setTimeout(l_timeout);
        l_mb.setTitle(m_title);

        return l_mb;
    }

    private int getAutoReconnectTimeout()
    {
        int l_timeout = 0;
        try
        {
            // The setting is read each time a dialog is built, so a changed value applies to the
            // next dialog.
            final String l_timeoutSetting = ETPrefs
                    .getUserSetting("AutoReconnectTimeout");
            // A missing setting also ends up in the catch, because parsing null throws
            // NumberFormatException. The timeout then stays 0.
            l_timeout = Integer.parseInt(l_timeoutSetting);
        } catch (NumberFormatException e)
        {
            LOG.log(Level.SEVERE, "Bad Preferences setting: AutoReconnectTimeout must be a number!");
        }
        return l_timeout;
    }
}
