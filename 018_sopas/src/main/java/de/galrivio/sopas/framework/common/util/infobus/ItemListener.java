/*
 * Callback base class receiving each data item a Consumer accepts.
 */
package de.galrivio.sopas.framework.common.util.infobus;

public abstract class ItemListener<T>
{

  public abstract void receive(T item);
}
