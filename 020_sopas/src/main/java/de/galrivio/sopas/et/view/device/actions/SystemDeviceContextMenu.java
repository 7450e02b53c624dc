package de.galrivio.sopas.et.view.device.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.systemconfig.OpenSystemConfigTask;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.Assert;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;

/**
 * Context menu class for system devices.
 */
public class SystemDeviceContextMenu extends DeviceContextMenu
{
  /** Resource driver for external messages. */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceContextMenu.class);
  /** The system device for which this context menu will open. */
  private IETSystem m_system;

  /**
   * Creates a new context menu.
   * 
   * @param owner
   *          Parent JavaFX node.
   */
  public SystemDeviceContextMenu(Node owner)
  {
    super(owner);
    // RES uses the DeviceContextMenu bundle, so this key shares that bundle with the parent menu.
    menuOpenSystemView.textProperty().set(RES.getString("open.systemview"));
  }

  /**
   * Opens a new system view tab for the selected device.
   */
  @Override
  public void onOpenSystemView(ActionEvent event)
  {
    AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(new OpenSystemConfigTask(getOwner().getScene().getWindow(), m_system));
  }

  /**
   * Binds the context menu to a system device object which determines the available options in the menu.
   * 
   * @param device
   *          The system device.
   */
  @Override
  public void bind(IETDevice device)
  {
    // Only system devices may be bound. m_system is set before super.bind runs.
    Assert.evalAssertion(device.isSystem());
    m_system = device.toSystem();

    super.bind(device);

    // The open system view item is shown only while the system's available property is true.
    FXUtil.bindVisible(m_system.availableProperty(), new MenuItem[] { menuOpenSystemView });
  }
}
