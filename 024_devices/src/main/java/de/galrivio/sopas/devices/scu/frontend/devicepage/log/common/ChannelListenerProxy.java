package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

import de.galrivio.sopas.framework.frontend.channel.IChannelEntity;
import de.galrivio.sopas.framework.frontend.channel.IChannelListener;

/**
 * 
 * The ChannelListenerProxy-class implements the IChannelListener-interface and will
 * help to attach and detach this listener.
 * 
 */
public class ChannelListenerProxy implements IChannelListener,
    IListenerProxy
{

  /**
   * This is the proxy whose variable object this listener registers on. getVariableObj() must
   * return an IChannelEntity, or addListener and removeListener throw ClassCastException. The old
   * and new values of a change are ignored; only vlp is handed to redirectThread.
   */
  private VariableListenerProxy vlp;

  // ********** constructor **********

  public ChannelListenerProxy(VariableListenerProxy _vlp)
  {
    vlp = _vlp;
  }// public ChannelListenerProxy(VariableListenerProxy _vlp)

  // ********** implements IChannelListener **********

  public final void valueChanged(Object _source, String _oldVal,
      String _newVal)
  {
    // redirect the respective thread
    vlp.getModelToETContainerConfig().redirectThread(vlp);
  }// public final void valueChanged(Object _source, String _oldVal, String

  // ********** implements IListenerProxy **********

  public void addListener()
  {
    ((IChannelEntity)vlp.getVariableObj()).addChannelListener(this);
  }// public void addListener ()

  /**
   * This passes the same instance that addListener registered, so the listener must be removed
   * through the same proxy object.
   */
  public void removeListener()
  {
    ((IChannelEntity)vlp.getVariableObj()).removeChannelListener(this);
  }// public void removeListener ()

}// public class ChannelListenerProxy implements IChannelListener
