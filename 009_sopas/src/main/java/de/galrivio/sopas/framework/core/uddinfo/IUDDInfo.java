package de.galrivio.sopas.framework.core.uddinfo;

import org.w3c.dom.Document;

/**
 * Provide access to UDD resources.
 */
public interface IUDDInfo {



    /**
     * Get UDD document
     * @return UDD document
     */
    public Document getUDD();
}
