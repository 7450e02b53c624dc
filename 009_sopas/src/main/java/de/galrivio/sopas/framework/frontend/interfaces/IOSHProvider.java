package de.galrivio.sopas.framework.frontend.interfaces;

import java.awt.Component;

/**
 * Common interface for OSH viewers.
 * 
 */
public interface IOSHProvider {

    /**
     * Returns the component currently being active.
     *
     * @return The OSH component currently being active,
     * may be null.
     */

    Component getCurrentOSH();

}
