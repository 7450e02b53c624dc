/*
 * Contract for a core that holds one current project and its frontend, notifies core listeners of
 * project changes, and brackets work between beginTransaction and endTransaction.
 */
package de.galrivio.sopas.et.swinggui.multiview.core;

import de.galrivio.sopas.framework.common.IFrontend;

/**
 * Common interface for managing projects etc.
 *
 */
public interface IETCore {

  String ROLE = "CoreManager";

  void terminate();

  IProject createEmptyProject();

  IProject getProject();

  void closeProject();

  IFrontend getFrontend();

  void setFrontend(IFrontend frontend);

  int beginTransaction(int transcationType);
  void endTransaction(int openTransaction);

  public void addCoreListener(ICoreListener listener);
  public void removeCoreListener(ICoreListener listener);
}
