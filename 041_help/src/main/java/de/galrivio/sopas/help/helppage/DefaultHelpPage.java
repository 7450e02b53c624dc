package de.galrivio.sopas.help.helppage;

import de.galrivio.sopas.help.HelpException;
import de.galrivio.sopas.help.HelpSystem;

import javax.swing.SwingUtilities;

/**
 * Default implementation of a Help Page.
 */
public class DefaultHelpPage implements IHelpPage {

    
    /**
     * Help System.
     */
    private final HelpSystem m_helpSystem;
    
    
    /**
     * Name of the Help Page file.
     */
    private final String m_strFileName;
    
    
    /**
     * Create a new Help Page.
     * @param helpSystem the Help System used to show the page
     * @param strFileName name of the Help Page file
     */
    public DefaultHelpPage(final HelpSystem helpSystem, final String strFileName) {
        m_helpSystem = helpSystem;
        // The string is stored as passed. ContextHelpIDResolver passes a complete jar URL here,
        // not a bare file name.
        m_strFileName = strFileName;
    }
    
    
    /**
     * @see de.galrivio.sopas.help.helppage.IHelpPage#getFileName()
     */
    @Override
    public String getFileName() {
        return m_strFileName;
    }

    
    /**
     * @see de.galrivio.sopas.help.helppage.IHelpPage#show(java.lang.Object)
     */
    @Override
    public void show(final Object parent) throws HelpException {
        // The page is shown later on the Swing event thread. So show returns at once, and errors
        // from showHelpItemId never reach the caller as HelpException.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                m_helpSystem.showHelpItemId(parent, m_strFileName);
            }
        });
    }
}
