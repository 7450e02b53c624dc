/*
 * Lifecycle of a web server, started with a timeout or asynchronously. It also creates devicelets
 * and device adapters, each from a PortRange and a command handler; adapters additionally take a
 * device, a resource provider and a DeviceAdapterConfiguration.
 */
package de.galrivio.sopas.et.rest.adapter.api;

import de.galrivio.sopas.device.api.IDADevice;

import java.util.concurrent.TimeUnit;

public interface IWebServer {

  public void start(long timeout, TimeUnit timeoutUnit);

  public void startAsync();

  public void stop();

  public boolean isRunning();

  public IDevicelet createDevicelet(long timeout, PortRange portRange,
      ISetiCommandHandler handler) throws Exception;

  public IDeviceAdapter createDeviceAdapter(IDADevice device, PortRange portRange,
      ISetiCommandHandler handler, IResourceProvider resourceProvider, DeviceAdapterConfiguration config)
      throws Exception;

}
