/*
 * InfoBusMemberBase is the shared base for bus participants. It stores the item name that
 * subclasses use to address data, and delegates all InfoBusMember bookkeeping to an
 * InfoBusMemberSupport bound to this object. join attaches the member to one fixed, named bus, so
 * every producer and consumer built on this class meets on the same bus. leave detaches it.
 * getInfoBus() yields that bus between the two calls.
 */
package de.galrivio.sopas.framework.common.util.infobus;

import java.awt.datatransfer.DataFlavor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.infobus.InfoBus;
import javax.infobus.InfoBusMember;
import javax.infobus.InfoBusMemberSupport;
import javax.infobus.InfoBusMembershipException;

public abstract class InfoBusMemberBase implements InfoBusMember
{

  /**
   * Name of the bus that join() joins; every subclass instance uses this same name.
   */
  private static final String                MESSAGE_ID      = "Framework.util.infobus";

  /**
   * Shared zero-length flavor array passed when firing and requesting items, meaning no particular
   * data flavor is asked for.
   */
  protected static final DataFlavor[]        EMPTY_FLAVOR = new DataFlavor[0];


  private final String                       m_itemName;

  private final InfoBusMemberSupport         m_memberSupport;


  /**
   * Creates a new {@link InfoBusMemberBase}.
   */
  public InfoBusMemberBase(final String itemName)
  {
    m_itemName = itemName;
    // The support object handles listener lists and bus property changes on behalf of this member.
    m_memberSupport = new InfoBusMemberSupport(this);
  }

  /**
   * {inheritDoc}
   */
  @Override
  public final void addInfoBusPropertyListener(final PropertyChangeListener listener)
  {
    m_memberSupport.addInfoBusPropertyListener(listener);
  }


  /**
   * {inheritDoc}
   */
  @Override
  public final void addInfoBusVetoableListener(final VetoableChangeListener listener)
  {
     m_memberSupport.addInfoBusVetoableListener(listener);
  }


  /**
   * {inheritDoc}
   */
  @Override
  public final void removeInfoBusPropertyListener(final PropertyChangeListener listener)
  {
     m_memberSupport.removeInfoBusPropertyListener(listener);
  }


  /**
   * {inheritDoc}
   */
  @Override
  public final void removeInfoBusVetoableListener(final VetoableChangeListener listener)
  {
     m_memberSupport.removeInfoBusVetoableListener(listener);
  }


  /**
   * {inheritDoc}
   */
  @Override
  public final InfoBus getInfoBus()
  {
    return m_memberSupport.getInfoBus();
  }


  /**
   * {inheritDoc}
   */
  @Override
  public final void setInfoBus(final InfoBus infoBus) throws PropertyVetoException
  {
     m_memberSupport.setInfoBus(infoBus);
  }


  /**
   * Joins the info bus of this framework.
   */
  public void join() throws InfoBusMembershipException, PropertyVetoException
  {
    // Subclasses override this and must call it before using getInfoBus().
    m_memberSupport.joinInfoBus(MESSAGE_ID);
  }


  /**
   * Leaves the joined info bus.
   */
  public void leave() throws InfoBusMembershipException, PropertyVetoException
  {
    m_memberSupport.leaveInfoBus();
  }


  protected final String getItemName()
  {
    return m_itemName;
  }

}
