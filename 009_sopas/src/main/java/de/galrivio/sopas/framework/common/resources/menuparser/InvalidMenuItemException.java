package de.galrivio.sopas.framework.common.resources.menuparser;

import org.xml.sax.SAXException;

/**
 * An exception indicating that an illegal menu item has been encountered in the xml file.
 *
 */
public class InvalidMenuItemException extends SAXException
{

    /**
     * Constructor.
     * @param e The wrapped exception.
     */
    public InvalidMenuItemException(Exception e)
    {
        // Extending SAXException lets this be thrown from SAX handler callbacks, which may only
        // declare SAXException.
        super(e);
    }
    
    /**
     * Constructor.
     * @param message The message describing this exception.
     */
    public InvalidMenuItemException(String message)
    {
        super(message);
    }
    
    /**
     * Constructor.
     * @param message The message describing this exception.
     * @param e The wrapped exception.
     */
    public InvalidMenuItemException(String message, Exception e)
    {
        // The message and the cause are both passed on.
        super(message, e);
    }
    
}
