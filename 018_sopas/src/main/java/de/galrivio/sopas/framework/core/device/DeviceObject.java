/*
 * Base device object that must list all its parameters; it reports no device definitions unless a
 * subclass overrides createDeviceDefinitions.
 */
package de.galrivio.sopas.framework.core.device;

import java.util.Collections;
import java.util.List;

public abstract class DeviceObject {

  public abstract List<?> getAllParameters();

  public List<?> getDeviceDefinitions() {
    return this.createDeviceDefinitions();
  }

  protected List<?> createDeviceDefinitions() {
    return Collections.emptyList();
  }

}
