/*
 * Implements the multi-device wizard control context by forwarding each method it defines to a
 * wrapped IDAControlContext, passing arguments and results through unchanged. The class is
 * abstract. A subclass passes the original context to the constructor, overrides only what it
 * needs to change and reaches the original behaviour through getDelegate.
 */
package de.galrivio.sopas.framework.frontend.multidevicewizard.common;

import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.DAControlStateListener;
import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.IDAControlConfiguration;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.control.api.IDAPopupMenu;
import de.galrivio.sopas.control.api.IDAResources;
import de.galrivio.sopas.control.api.IDAToolAccess;
import de.galrivio.sopas.control.api.IDAUIAccess;
import de.galrivio.sopas.control.api.IDAUIExecutor;
import de.galrivio.sopas.control.api.IDAUndoSupport;
import de.galrivio.sopas.control.api.IDAUnitSelector;
import de.galrivio.sopas.control.api.icc.IDAMessageCenter;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.multidevicewizard.api.IMDWControlContext;

import java.awt.Container;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

public abstract class DAControlContextProxy implements IMDWControlContext {

   /**
    * The wrapped context, fixed at construction and used by every forwarding method.
    */
   private final IDAControlContext m_delegate;

   /**
    * No null check is made, so a null context fails only when a forwarding method is first called.
    */
   public DAControlContextProxy(IDAControlContext originalContext) {
      m_delegate = originalContext;
   }

   /**
    * Lets a subclass call the original behaviour, for example from an override that adjusts the
    * delegate's result.
    */
   protected IDAControlContext getDelegate() {
      return m_delegate;
   }

   @Override
   public DAControlPolicy createDefaultControlPolicy(Collection<IDAVariable> relatedVariables) {
      return m_delegate.createDefaultControlPolicy(relatedVariables);
   }

   @Override
   public IDADevice getDevice() {
      return m_delegate.getDevice();
   }

   @Override
   public IDAToolAccess getToolAccess() {
      return m_delegate.getToolAccess();
   }

   @Override
   public IDAUIAccess getUIAccess() {
      return m_delegate.getUIAccess();
   }

   @Override
   public IDAControlConfiguration getConfiguration() {
      return m_delegate.getConfiguration();
   }

   @Override
   public IDAResources getResources() {
      return m_delegate.getResources();
   }

   @Override
   public Container getContainer() {
      return m_delegate.getContainer();
   }

   @Override
   public IDAPopupMenu createSystemPopupMenu() {
      return m_delegate.createSystemPopupMenu();
   }

   @Override
   public IDAPopupMenu createPopupMenu(String userMenuId, boolean includeSystemEntries) {
      return m_delegate.createPopupMenu(userMenuId, includeSystemEntries);
   }

   @Override
   public Preferences getPreferences(String strId) {
      return m_delegate.getPreferences(strId);
   }

   @Override
   public IDAMessageCenter getMessageCenter() {
      return m_delegate.getMessageCenter();
   }

   @Override
   public void addControlStateListener(DAControlStateListener controlStateListener) {
      // Listeners are registered on the wrapped context, so removal must go to the same context to
      // find them.
      m_delegate.addControlStateListener(controlStateListener);
   }

   @Override
   public void removeControlStateListener(DAControlStateListener controlStateListener) {
      m_delegate.removeControlStateListener(controlStateListener);
   }

   @Override
   public DAUnit getUnit(String strIdent) {
      // Unit, unit selector and number format lookups all pass the identifier through unchanged;
      // the wrapped context decides what an unknown identifier yields.
      return m_delegate.getUnit(strIdent);
   }

   @Override
   public IDAUnitSelector getUnitSelector(String strIdent) {
      return m_delegate.getUnitSelector(strIdent);
   }

   @Override
   public NumberFormat getNumberFormat(String strIdent) {
      return m_delegate.getNumberFormat(strIdent);
   }

   @Override
   public JComponent getHtmlHelpImport(String helpId) {
      return m_delegate.getHtmlHelpImport(helpId);
   }

   @Override
   public IDAUndoSupport getUndoSupport() {
      return m_delegate.getUndoSupport();
   }

   @Override
   public void invokeAction(String actionName) {
      // The action name is passed as given; what happens for an unknown name is up to the wrapped
      // context.
      m_delegate.invokeAction(actionName);
   }

   @Override
   public IDAUIExecutor getDeviceModelExecutor() {
      return m_delegate.getDeviceModelExecutor();
   }
}
