/*
 * Dispatches device state-change notifications to the registered IDeviceListener objects, using
 * the listener list and iterator from ListenerSupport. Registration and removal are synchronized,
 * but the fire methods are not, so they may run while another thread registers or removes
 * listeners. Each fire method calls one callback on every listener in iterator order, on the
 * caller's thread, passing the source object and the new value unchanged. fireLabelChanged alone
 * reaches only listeners that also implement IDeviceListener2.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition;

import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.IDeviceListener;
import de.galrivio.sopas.framework.common.IDeviceListener2;
import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.common.UploadMode;

import java.util.Iterator;

public class DeviceListenerSupport extends ListenerSupport<IDeviceListener>
{
	/**
	 * Synchronized on this instance, so it is serialized with removeDeviceListener, not with the
	 * fire methods.
	 */
	public synchronized void addDeviceListener(IDeviceListener listener)
	{
		addListener(listener);
	}

    
	public synchronized void removeDeviceListener(IDeviceListener listener)
   {
		removeListener(listener);
	}


	/**
	 * Every fire method below uses the same loop: take the iterator, cast each element to
	 * IDeviceListener and invoke one callback.
	 */
	public void fireModifiedStateChanged(
   		Object src,
   		boolean modified
   )
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         // A runtime exception thrown here leaves this method, so later listeners in the iteration
         // are not notified of this change.
         l_listener.modifiedStateChanged(src, modified);
		}
   }


	public void fireSyncStateChanged(
	      Object src,
	      boolean syncState
	)
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         l_listener.syncStateChanged(src, syncState);
		}
   }


	public void fireConsistentStateChanged(
	      Object src,
	      boolean consistent
	)
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         l_listener.consistentStateChanged(src, consistent);
		}
   }


   public void fireConditionsEnabledStateChanged(
      Object src, 
      boolean conditionsEnabled
   )
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         l_listener.conditionsEnabledStateChanged(src, conditionsEnabled);
		}
   }


	public void fireAllLocalConditionsValidChanged(
	      Object src, 
	      boolean allLocalConditionsValid
	)
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         l_listener.allLocalConditionsValidChanged(src, allLocalConditionsValid);
		}
   }


   /**
    * Passes only the source, with no state value, unlike the boolean-state events above.
    */
   public void fireTerminatingDevice(
      Object src
   )
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         l_listener.terminatingDevice(src);
		}
   }


	public void fireExtraPageChanged(
	      Object src
	)
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         l_listener.extraPageChanged(src);
		}
   }


	public void fireReplayActiveStateChanged(
      Object src,
      boolean replayActive
   )
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         l_listener.replayActiveStateChanged(src, replayActive);
		}
   }


	/**
	 * DownloadMode and UploadMode values are forwarded as given; a null mode reaches listeners as
	 * null.
	 */
	public void fireDownloadModeChanged(
	      Object src, 
	      DownloadMode downloadMode
	)
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         l_listener.downloadModeChanged(src, downloadMode);
		}
   }


	public void fireUploadModeChanged(
	      Object src, 
	      UploadMode uploadMode
	)
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         l_listener.uploadModeChanged(src, uploadMode);
		}
   }


	public void fireProjectExtraPageChanged(
	      Object src
	)
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         l_listener.projectExtraPageChanged(src);
		}
   }


	public void fireLabelChanged(
	      Object src, 
	      String newLabel,
	      String instanceName
	)
   {
   	/*
   	 * Get a safe iterator way.
   	 */
		Iterator<?> i = getSafeListenerIterator();
      IDeviceListener l_listener;

		while (i.hasNext())
		{
			l_listener = (IDeviceListener) i.next();
         // Plain IDeviceListener instances are skipped silently, because labelChanged is declared
         // only on IDeviceListener2.
         if (l_listener instanceof IDeviceListener2)
            ((IDeviceListener2) l_listener).labelChanged(src, newLabel, instanceName);
		}
   }
}
