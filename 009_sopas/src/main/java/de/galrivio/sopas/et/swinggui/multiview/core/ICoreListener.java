/*
 * Listener notified when the core's project changes or is terminating.
 */
package de.galrivio.sopas.et.swinggui.multiview.core;

import java.util.EventListener;

public interface ICoreListener extends EventListener {
  public void projectChanged();

  public void terminatingProject();
}
