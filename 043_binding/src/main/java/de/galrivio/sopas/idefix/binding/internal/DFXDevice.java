/*
 * Wraps an IDADevice and hands out JavaFX-facing wrappers for its variables, methods, events,
 * conditions and files, each created on first request by name and cached. Registered virtual
 * variables are checked before real ones. The device's user level and online state are mirrored
 * into read-only JavaFX properties that the variable, method and file wrappers use to work out
 * whether they are writable. Those properties are updated from the DADeviceListener callbacks on
 * the FX thread. initialize must run before any other call, and terminate detaches the listener
 * and tears down every cached wrapper.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.IDFXCondition;
import de.galrivio.sopas.idefix.binding.api.IDFXDevice;
import de.galrivio.sopas.idefix.binding.api.IDFXEvent;
import de.galrivio.sopas.idefix.binding.api.IDFXFile;
import de.galrivio.sopas.idefix.binding.api.IDFXMethod;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.binding.api.IDFXVirtualVariable;
import de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDConditionError;
import de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDEventError;
import de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDFileError;
import de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDMethodError;
import de.galrivio.sopas.idefix.binding.api.errors.DFXNoSuchCIDVariableError;
import de.galrivio.sopas.idefix.binding.internal.uidispatching.DeviceFXProxy;
import de.galrivio.sopas.idefix.binding.internal.uidispatching.IDeviceExecutor;
import de.galrivio.sopas.one.toolkit.fx.EnumBindings;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.ReadOnlyEnumWrapper;
import de.galrivio.sopas.utils.SingleThreadedExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * Implementation of the Idefix-device interface, building a shell around the given {@link IDADevice}.
 *
 *
 */
final class DFXDevice extends DADeviceListener implements IDFXDevice
{

   private final static Logger                                             LOG              =
         Logger.getLogger(DFXDevice.class.getName());

   /**
    * Cache for getVariable, keyed by the requested name; an entry exists only after its delegate
    * variable was found, and terminate terminates and clears all of them.
    */
   private final Map<String, DFXVariable>                                  m_variables      =
         new HashMap<String, DFXVariable>();

   /**
    * Cache for getMethod; each DFXMethod adds a listener to its model method when initialized, and
    * terminate removes it again.
    */
   private final Map<String, DFXMethod>                                    m_methods        =
         new HashMap<String, DFXMethod>();

   /**
    * Cache for getEvent; a DFXEvent's terminate only unregisters if register was called on it.
    */
   private final Map<String, DFXEvent>                                     m_events         =
         new HashMap<String, DFXEvent>();

   private final Map<String, DFXCondition>                                 m_conditions     =
         new HashMap<String, DFXCondition>();

   /**
    * Cache for getFile; terminating a DFXFile unbinds its writable property and drops its
    * delegate.
    */
   private final Map<String, DFXFile>                                      m_files          =
         new HashMap<String, DFXFile>();

   /**
    * Mapping of variable names to the registered virtual variables.
    */
   private final Map<String, IDFXVirtualVariable>                          m_virtualVariables =
         new HashMap<>();

   /**
    * Cached device user level, set from the delegate in initialize and afterwards only by
    * userLevelChanged. Variables, methods and files bind their writable state to it.
    */
   private final ReadOnlyEnumWrapper<DFXUserLevel>                        m_userLevelProperty =
         EnumBindings.createReadOnlyEnumWrapper(DFXUserLevel.class);

   /**
    * Stays false until initialize reads the delegate's state; onlineChanged keeps it current
    * afterwards.
    */
   private final ReadOnlyBooleanWrapper                                    m_onlineProperty = new ReadOnlyBooleanWrapper(false);

   /**
    * Null until initialize, so every lookup or availability query before that fails with a
    * NullPointerException.
    */
   private IDADevice                                                       m_delegate;

   /**
    * Built lazily by getIDADevice and reused on later calls.
    */
   private IDADevice                                                       m_deviceFXProxy;

   /**
    * Shared with every DFXVariable and DFXMethod for their device calls, and read by
    * ExecutorThreadChecker.
    */
   private SingleThreadedExecutor                                       m_executor;

   /**
    * Initalizes the device from the given model data. Must be called by {@link DFXInternalFactory}.
    * 
    * @param delegate
    *           The underlying model device.
    */
   void initialize(IDADevice delegate, SingleThreadedExecutor executor)
   {
      m_delegate = delegate;
      m_executor = executor;

      // Cache the userLevel to prevent synching with the device for every access to userLevel
      m_userLevelProperty.set(DFXUserLevel.fromDA(delegate.getUserLevel()));
      // Both initial values are read directly from the delegate. Later changes reach this object
      // only through the listener registered on the next line.
      m_onlineProperty.set(delegate.isOnline());
      // Must be balanced by removeDeviceListener in terminate.
      m_delegate.addDeviceListener(this);
   }

   /**
    * Terminates the device. Must be called by {@link DFXInternalFactory}.
    */
   void terminate()
   {
      // Detached first, so no user-level or online callback arrives while the wrappers are being
      // torn down.
      m_delegate.removeDeviceListener(this);

      m_variables.forEach((name, dfxVariable) -> dfxVariable.terminate());
      m_variables.clear();

      m_methods.forEach((name, dfxMethod) -> dfxMethod.terminate());
      m_methods.clear();

      m_events.forEach((name, dfxEvent) -> dfxEvent.terminate());
      m_events.clear();

      m_conditions.forEach((name, dfxCondition) -> dfxCondition.terminate());
      m_conditions.clear();

      m_files.forEach((name, dfxFile) -> dfxFile.terminate());
      m_files.clear();
   }

   /**
    * Returns the delegate device.
    * 
    * @return The delegate device.
    */
   final IDADevice getDelegate()
   {
      return m_delegate;
   }

   /**
    * Registers the given virtual variable at this device.
    * 
    * @param virtualVariable The new virtual variable.
    */
   void registerVirtualVariable(IDFXVirtualVariable virtualVariable)
   {
      // isVariableAvailable checks both the virtual map and the delegate, so a clash with either
      // kind throws. For example, registering "speed" fails if the device itself has a variable
      // "speed".
      if (isVariableAvailable(virtualVariable.getName()))
      {
         throw new IllegalArgumentException("A variable with name " + virtualVariable.getName() +
               " exists already. Cannot register virtual variable.");
      }

      m_virtualVariables.put(virtualVariable.getName(), virtualVariable);
   }

   /**
    * Unregisters the given virtual variable from this device.
    * 
    * @param virtualVariable A previously registered virtual variable which should be unregistered
    */
   void unregisterVirtualVariable(IDFXVirtualVariable virtualVariable)
   {
      // Lookup is by name only, so any object with a registered name removes the entry stored
      // under that name.
      if (!m_virtualVariables.containsKey(virtualVariable.getName()))
      {
         throw new IllegalArgumentException("The virtual variable with name " + virtualVariable.getName() +
               " doesn't exist and cannot be unregistered.");
      }

      m_virtualVariables.remove(virtualVariable.getName());
   }

   /**
    * Returns the delegate device wrapped in a {@link DeviceFXProxy}. This proxy checks that calls are made from the
    * device executor thread.
    * 
    * @return The DeviceFXProxy.
    */
   @Override
   public final IDADevice getIDADevice()
   {
      // The proxy wraps the raw delegate with an ExecutorThreadChecker, so calls made through it
      // from another thread get logged.
      if (m_deviceFXProxy == null)
      {
         m_deviceFXProxy = new DeviceFXProxy(getDelegate(), new ExecutorThreadChecker());
      }

      return m_deviceFXProxy;
   }

   public final SingleThreadedExecutor getExecutor()
   {
      return m_executor;
   }

   //
   // Idefix Device implementation
   //

   @Override
   public final synchronized IDFXVariable getVariable(String name)
   {
      // First check, if the virtual variables contains this one.
      IDFXVirtualVariable l_virtualVariable = m_virtualVariables.get(name);
      // A virtual variable wins over a real one of the same name and is returned as is, never
      // cached in m_variables.
      if (l_virtualVariable != null)
      {
         return l_virtualVariable;
      }

      // If this is not a virtual variable, get the variable from our map ...
      DFXVariable l_dfxVariable = m_variables.get(name);

      // ... or create it, if it is not yet in the map.
      if (l_dfxVariable == null)
      {
         // The wrapper is created before the lookup. If the lookup fails, it is discarded
         // unstored, so a later call with the same name tries the delegate again.
         l_dfxVariable = new DFXVariable();

         IDAVariable l_idaVariable = m_delegate.getVariable(name);
         if (l_idaVariable == null)
         {
            throw new DFXNoSuchCIDVariableError(name);
         }

         // The variable gets the read-only user-level view and the shared executor.
         l_dfxVariable.initialize(l_idaVariable, m_executor, userLevelProperty());
         m_variables.put(name, l_dfxVariable);
      }

      return l_dfxVariable;
   }

   /**
    * Same lazy lookup as getVariable. A method also receives the online property, so it is
    * writable only while the device is online and its required level compares at or below the
    * current level.
    */
   @Override
   public final synchronized IDFXMethod getMethod(String methodName)
   {
      DFXMethod l_dfxMethod = m_methods.get(methodName);
      if (l_dfxMethod == null)
      {
         l_dfxMethod = new DFXMethod();
         IDAMethod l_idaMethod = m_delegate.getMethod(methodName);
         if (l_idaMethod == null)
         {
            throw new DFXNoSuchCIDMethodError(methodName);
         }

         l_dfxMethod.initialize(l_idaMethod, m_executor, userLevelProperty(), onlineProperty());
         m_methods.put(methodName, l_dfxMethod);
      }
      return l_dfxMethod;
   }

   /**
    * Initializing an event only sets its name and an initial value from createValue. Listening for
    * the event needs a separate register call.
    */
   @Override
   public final synchronized IDFXEvent getEvent(String eventName)
   {
      DFXEvent l_dfxEvent = m_events.get(eventName);
      if (l_dfxEvent == null)
      {
         l_dfxEvent = new DFXEvent();
         IDAEvent l_idaEvent = m_delegate.getEvent(eventName);
         if (l_idaEvent == null)
         {
            throw new DFXNoSuchCIDEventError(eventName);
         }

         l_dfxEvent.initialize(l_idaEvent);
         m_events.put(eventName, l_dfxEvent);
      }
      return l_dfxEvent;
   }

   /**
    * Same lazy lookup, and a missing name again leaves nothing cached.
    */
   @Override
   public final synchronized IDFXCondition getCondition(String conditionName)
   {
      DFXCondition l_dfxCondition = m_conditions.get(conditionName);
      if (l_dfxCondition == null)
      {
         l_dfxCondition = new DFXCondition();
         IDACondition l_idaCondition = m_delegate.getCondition(conditionName);
         if (l_idaCondition == null)
         {
            throw new DFXNoSuchCIDConditionError(conditionName);
         }

         l_dfxCondition.initialize(l_idaCondition);
         m_conditions.put(conditionName, l_dfxCondition);
      }
      return l_dfxCondition;
   }

   @Override
   public final synchronized IDFXFile getFile(String fileName)
   {
      DFXFile l_dfxFile = m_files.get(fileName);
      if (l_dfxFile == null)
      {
         l_dfxFile = new DFXFile();
         IDAFile l_idaFile = m_delegate.getFile(fileName);
         if (l_idaFile == null)
         {
            throw new DFXNoSuchCIDFileError(fileName);
         }

         // Uses the wrapper's enum-typed read-only property because DFXFile.initialize takes a
         // ReadOnlyEnumProperty. The file is writable when the current level's ordinal is at least
         // that of the file's level, whatever the online state.
         l_dfxFile.initialize(l_idaFile, m_userLevelProperty.getReadOnlyProperty());
         m_files.put(fileName, l_dfxFile);
      }
      return l_dfxFile;
   }

   /**
    * Not synchronized and not using the caches: a virtual name answers true without asking the
    * delegate, and any other name is looked up on the delegate each time.
    */
   @Override
   public final boolean isVariableAvailable(String variableName)
   {
      // First check, if the virtual variables contains this one.
      if (!m_virtualVariables.containsKey(variableName) && m_delegate.getVariable(variableName) == null)
      {
         // This is neither a real nor a virtual variable.
         return false;
      }
      return true;
   }

   /**
    * Like the other availability checks below, it asks the delegate directly and neither creates a
    * wrapper nor throws.
    */
   @Override
   public boolean isMethodAvailable(String methodName)
   {
      if (m_delegate.getMethod(methodName) != null)
      {
         return true;
      }
      return false;
   }

   @Override
   public boolean isEventAvailable(String eventName)
   {
      if (m_delegate.getEvent(eventName) != null)
      {
         return true;
      }
      return false;
   }

   @Override
   public boolean isConditionAvailable(String conditionName)
   {
      if (m_delegate.getCondition(conditionName) != null)
      {
         return true;
      }
      return false;
   }

   @Override
   public boolean isFileAvailable(String fileName)
   {
      if (m_delegate.getFile(fileName) != null)
      {
         return true;
      }
      return false;
   }

   @Override
   public ReadOnlyObjectProperty<DFXUserLevel> userLevelProperty()
   {
      // Callers get a read-only view; only this class sets the value.
      return m_userLevelProperty.getReadOnlyProperty();
   }

   @Override
   public DFXUserLevel getUserLevel()
   {
      return m_userLevelProperty.get();
   }

   @Override
   public boolean login(DFXUserLevel newUserLevel, String password)
   {
      try
      {
         // The cached user level is not changed here; it follows only when the delegate reports
         // userLevelChanged.
         return m_delegate.login(DFXUserLevel.toDA(newUserLevel), password);
      }
      catch (DAException ex)
      {
         // A DAException is logged without its details and turned into false, so callers see only
         // the boolean.
         LOG.severe("Login on device failed!");
         return false;
      }
   }

   @Override
   public void logout()
   {
      // As with login, the user-level property changes only through a later userLevelChanged
      // callback.
      m_delegate.logout();
   }

   /**
    * The callback may arrive on any thread, so the update is handed to the FX thread through
    * FXUtil.runLaterAndWait. The method and file bindings are then re-evaluated there.
    */
   @Override
   public void userLevelChanged(IDADevice source, DAUserLevel userLevel)
   {
      // Always use the DeviceFX user level
      FXUtil.runLaterAndWait(() -> m_userLevelProperty.set(DFXUserLevel.fromDA(userLevel)));
   }

   /**
    * Passed to DeviceFXProxy to flag device calls made off the device executor thread.
    */
   private class ExecutorThreadChecker implements IDeviceExecutor {
      @Override
      public void checkExecutorThread()
      {         
         if (!m_executor.isExecutorThread()) {
            // Do not throw a runtime exception here, but only log the incorrect usage.
            LOG.log(Level.SEVERE, "Illegal UI call from thread " + Thread.currentThread().getName() + "! API calls must be done in the device executor thread.");
         }
      }
   }

   /**
    * Marshalled like userLevelChanged; each method's writable binding reacts to this property.
    */
   @Override
   public void onlineChanged(IDADevice source, boolean isOnline)
   {
      FXUtil.runLaterAndWait(() -> m_onlineProperty.set(isOnline));
   }
   
   /**
    * Handed to every DFXMethod so its writable state also depends on the connection.
    */
   public ReadOnlyBooleanProperty onlineProperty()
   {
      return m_onlineProperty.getReadOnlyProperty();
   }

}
