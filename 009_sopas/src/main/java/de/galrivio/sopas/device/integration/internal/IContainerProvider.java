/*
 * Supplies an AWT container on request, so the container can be looked up when it is needed.
 */
package de.galrivio.sopas.device.integration.internal;

import java.awt.Container;

public interface IContainerProvider 
{
    public Container getContainer();
}
