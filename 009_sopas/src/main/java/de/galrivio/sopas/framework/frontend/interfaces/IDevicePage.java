package de.galrivio.sopas.framework.frontend.interfaces;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;

import java.awt.Component;
import java.awt.Point;

/**
 * equals(IDevicePage) overloads rather than overrides Object.equals, so hash-based collections and
 * calls through an Object reference still use Object.equals.
 */
public interface IDevicePage extends IViewElement {

  /**
   * Property name for the page status; publishers and listeners must use this exact string.
   */
  final static String DEVICE_PAGE_STATUS_PROPERTY = "DevicePageStatus";

  /**
   * Sets the PageIdent to the device page.
   *
   * @param pageIdent
   */
  void setIdent(DevicePageIdent pageIdent);

  /** returns the page identifier for this device page
   *
   * @return identifier of the page
   */
  DevicePageIdent getIdent();

  /** Return true if this page represents the same page as the other.
   *
   * @param otherPage - other page
   * @return true or false
   */
  boolean equals(IDevicePage otherPage);

  /**
   * @return current position of viewport within scroll pane
   */
  Point getScrollPos();

  /**
   * Sets viewport position within scroll pane to a given value
   * @param scrollPos new position of viewport
   */
  void setScrollPos(Point scrollPos);

  /**
   * Makes the given component visible by scrolling in x and y direction.
   * @param component the component
   */
  void ensureComponentIsVisible(Component component);

  /**
   * Gets a component from a page by its identifier
   * @param identifier - the identifier of the component
   * @return the component
   */
  Component getComponent(String identifier);
}
