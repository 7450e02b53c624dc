/*
 * Base context type exposing the AWT frame used as root window.
 */
package de.galrivio.sopas.framework.frontend.context;

import java.awt.Frame;

public interface IContext
{
   Frame getRootWindow();
}
