package de.galrivio.sopas.framework.frontend.interfaces;

public interface IEditElementStatus {

  /** No error, EditElement is in the usual status */
  static public final Integer STATUS_NORMAL = new Integer(0);

  /**The model out of date for correct view report */
  static public final Integer STATUS_OUT_OF_SYNC = new Integer(1);

  /**
   * Statuses are Integer objects made with new Integer, so compare them with equals; == can fail
   * between separate instances.
   */
  public static final Integer STATUS_VIOLATED_CONDITION = new Integer(2);

  /** returns the current status of the EditElement (normal, out of sync, disabledAlways, disabeldCondition, ...) */
  public Object getElementStatus();
}
