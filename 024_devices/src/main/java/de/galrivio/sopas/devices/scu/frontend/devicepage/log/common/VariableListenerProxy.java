/*
 * Serves as the base for reacting to a variable object's value changes. Subclasses implement
 * execValueChanged, and run calls it, after refreshing the variable manager's nodes when one is
 * set, for as long as the proxy has not been detached. The constructor picks the listener backend
 * from imt. In user control mode it builds a class loaded by name through reflection, passing
 * itself to that class's VariableListenerProxy constructor. Otherwise it creates a
 * ChannelListenerProxy. attachListener and detachListener only delegate to that backend.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;


public abstract class VariableListenerProxy implements Runnable {

	protected IModelToETSCULog imt;
	
	protected Object entity;
	
	private IListenerProxy proxy;
	
	private IVariableManager variableManager;
	
	/**
	 * Cleared by detachListener, after which every run call does nothing.
	 */
	private boolean runEvent=true;
	
	/**
	 * Casts _imt, so an argument that is not an IModelToETSCULog throws ClassCastException.
	 */
	public VariableListenerProxy(Object _entity, Object _imt, IVariableManager _variableManager)
	{
		this ( _entity, (IModelToETSCULog) _imt, _variableManager);
	}

	public VariableListenerProxy(Object _entity, IModelToETSCULog _imt, IVariableManager _variableManager)
	{
		entity = _entity;
		this.imt = _imt;
		variableManager = _variableManager;
		// Any reflection failure is only printed, and proxy stays null.
		if (imt.isUserControlMode())
		{
			// the device API proxy is loaded by name
			try{
				Object args[] = new Object[1];
				args[0] = this;
				String nameOfClass = new String("de.galrivio.sopas.devices.scu.frontend.devicepage.log.swingdac.DAListenerProxy");
				Class c = Class.forName(nameOfClass);
				Class[] formparas = new Class[1];
				formparas[0] = VariableListenerProxy.class;
				Constructor constructor = c.getConstructor(formparas);
				proxy = (IListenerProxy)constructor.newInstance(args);
			}
			catch ( ClassNotFoundException e )
			{ System.out.println(e.toString());
			}
			catch ( ClassCastException e )
			{ System.out.println(e.toString());
			}
			catch ( InstantiationException e )
			{ System.out.println(e.toString());
			}
			catch ( IllegalAccessException e )
			{ System.out.println(e.toString());
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			proxy = new ChannelListenerProxy(this);
		}
	}
	
	public IModelToETSCULog getModelToETContainerConfig()
	{
		return imt;
	}
	
	public Object getVariableObj()
	{
		return entity;
	}
	
	public abstract void execValueChanged();
	
	public void run()
	{
		if (runEvent){
			if (variableManager!=null){
				variableManager.updateCIDVariableNodes();
			}			
			execValueChanged();
		}
	}
	
	public void attachListener()
	{
		proxy.addListener();
	}

	public void detachListener()
	{
		// The flag is cleared before removal, so any run arriving afterwards is a no-op.
		runEvent=false;
		proxy.removeListener();
	}

}
