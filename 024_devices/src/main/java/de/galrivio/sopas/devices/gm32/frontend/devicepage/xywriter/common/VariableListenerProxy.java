/*
 * Passes a variable's change notifications on to subclass code: the constructor builds a listener
 * proxy around this object, attachListener and detachListener register and unregister through it,
 * and each run call that gets through ends in execValueChanged.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Basisklasse fuer Listener-Proxies auf Variablen. Im User-Control-Modus wird
 * per Reflection ein DAListenerProxy erzeugt, sonst ein ChannelListenerProxy.
 */

public abstract class VariableListenerProxy implements Runnable {

  protected IModelToETXYWriter imt;

  protected Object entity;

  private IListenerProxy proxy;

  private IVariableManager variableManager;

  private boolean runEvent = true;

  /**
   * Casts _imt to IModelToETXYWriter, so an argument of any other type fails here with a
   * ClassCastException before any field is set.
   */
  public VariableListenerProxy(Object _entity, Object _imt,
      IVariableManager _variableManager) {
    this(_entity, (IModelToETXYWriter) _imt, _variableManager);
  }

  public VariableListenerProxy(Object _entity, IModelToETXYWriter _imt,
      IVariableManager _variableManager) {
    entity = _entity;
    imt = _imt;
    variableManager = _variableManager;
    // In user control mode the proxy class is loaded by name and its constructor that takes a
    // VariableListenerProxy is called with this; any failure is only printed, and construction
    // finishes with no proxy assigned.
    if (imt.isUserControlMode()) {
      try {
        //
        // create a user listener proxy
        //
        Object object[] = new Object[1];
        object[0] = this;
          String nameOfClass = new String("de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swingdac.DAListenerProxy");
        Class c = Class.forName(nameOfClass);
        Class parms[] = new Class[1];
        parms[0] = VariableListenerProxy.class;
        Constructor constructor = c.getConstructor(parms);
        proxy = (IListenerProxy) constructor.newInstance(object);
      } catch (ClassNotFoundException e) {
        System.out.println(e.toString());
      } catch (ClassCastException e) {
        System.out.println(e.toString());
      } catch (InstantiationException e) {
        System.out.println(e.toString());
      } catch (IllegalAccessException e) {
        System.out.println(e.toString());
      } catch (SecurityException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    } else
      proxy = new ChannelListenerProxy(this);
  }

  public IModelToETXYWriter getModelToETContainerConfig() {
    return imt;
  }

  public Object getVariableObj() {
    return entity;
  }

  @Override
  public void run() {
    // After detachListener this does nothing; otherwise the manager's CID variable nodes are
    // refreshed first, when a manager was given.
    if (runEvent) {
      if (variableManager != null)
        variableManager.updateCIDVariableNodes();
      execValueChanged();
    }
  }

  public void attachListener() {
    proxy.addListener();
  }

  public void detachListener() {
    // Cleared before the listener is removed, so a run still pending afterwards is ignored;
    // nothing sets it back, so attaching again does not restore events.
    runEvent = false;
    proxy.removeListener();
  }

  /**
   * Methode wird aus run heraus aufgerufen
   */
  public abstract void execValueChanged();

}
