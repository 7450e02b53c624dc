/*
 * Core that holds a project and a frontend handed to it from outside. setProject replaces the
 * project and notifies core listeners through projectChanged. Those listeners always run on the
 * Swing event dispatch thread: immediately if setProject is called there, otherwise queued. The
 * project and frontend fields have no synchronization, so listeners read the current project
 * through getProject.
 */
package de.galrivio.sopas.et.swinggui.multiview.core;

import de.galrivio.sopas.framework.common.IFrontend;
import de.galrivio.sopas.utils.ListenerSupport;

import javax.swing.SwingUtilities;

public class LegacyCore implements IETCore {

  private final CoreListeners m_coreListeners = new CoreListeners();

  private IProject m_project;
  private IFrontend m_frontend;

  public LegacyCore() {
  }

  @Override
  public void terminate() {
  }

  @Override
  public IProject createEmptyProject() {
    throw new UnsupportedOperationException();
  }

  /**
   * setProject is not part of IETCore, so only callers holding the concrete type can set the
   * project; listeners fire on every call, even when the same project or null is set.
   */
  public void setProject(IProject project) {
    m_project = project;
    m_coreListeners.fireProjectChanged();
  }

  @Override
  public IProject getProject() {
    return m_project;
  }

  @Override
  public void closeProject() {
    throw new UnsupportedOperationException();
  }

  @Override
  public IFrontend getFrontend() {
    return m_frontend;
  }

  @Override
  public void setFrontend(IFrontend frontend) {
    m_frontend = frontend;
  }

  @Override
  public int beginTransaction(int transcationType) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void endTransaction(int openTransaction) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addCoreListener(ICoreListener listener) {
    m_coreListeners.addListener(listener);
  }

  @Override
  public void removeCoreListener(ICoreListener listener) {
    m_coreListeners.removeListener(listener);
  }

  private static final class CoreListeners extends ListenerSupport<ICoreListener> {
    void fireProjectChanged() {
      // getListeners is called only when the runnable runs, so with invokeLater the listener set
      // at that later moment is used.
      Runnable l_runnable = () -> getListeners().stream().forEach(listener -> listener.projectChanged());
      // On the dispatch thread all listeners have run before setProject returns; from any other
      // thread setProject returns first and the listeners run later.
      if (SwingUtilities.isEventDispatchThread()) {
        l_runnable.run();
      } else {
        SwingUtilities.invokeLater(l_runnable);
      }
    }
  }
}
