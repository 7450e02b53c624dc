package de.galrivio.sopas.et.view.device.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.rearranger.IRearrangeCommandStack;
import de.galrivio.sopas.etlogic.topology.ITopologyView;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.settingseditor.ISettingsWizardCallback;
import de.galrivio.sopas.settingseditor.SettingsWizard;
import de.galrivio.sopas.settingseditor.model.ConnectionSettings;

import javafx.stage.Window;

/**
 * Utility class to open the settings wizard for setting the connection of a device and to apply its settings to the device.
 */
public class ConnectionSetter
{
  /** Resource driver for external messages. */
  static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(ConnectionSetter.class);
  /** Device to which the settings shall be applied. */
  private final IETDevice m_device;
  /** Parent window. */
  private final Window m_owner;

  /**
   * Creates a new settings wizard connector.
   * 
   * @param device
   *          Device to which the settings shall be applied.
   * @param owner
   *          Parent window.
   */
  public ConnectionSetter(IETDevice device, Window owner)
  {
    m_owner = owner;
    m_device = device;
  }

  /**
   * Opens a new settings wizard in the mode for setting the connection of a device.
   */
  public void triggerSetConnection()
  {
    // Passes false to getSettingsWizardConfiguration, while triggerEditConnection passes true. The
    // wizard hands its result to applyConnectionSettings.
    SettingsWizard.create(m_owner, ConnectionSetter.this::applyConnectionSettings, m_device.getSettingsWizardConfiguration(false), new EtDeviceWrapper(m_device)).showModal();
  }

  /**
   * Opens a new settings wizard in the mode for editing the connection of a device. When the device is connected via USB, editing is not possible,
   * so an info will be shown here.
   */
  public void triggerEditConnection()
  {
    // A device with USB settings never gets the wizard. The user sees only an info box and nothing
    // changes.
    if (m_device.getSettings() instanceof ColaUSBSettings)
    {
      MessageBoxContent l_messageBoxContent = MessageBoxContent.InfoBuilder.create().dialogTitle(RESOURCES.getString("settingseditor.usb.not.supported.dialogtitle")).message(RESOURCES
          .getString("settingseditor.usb.not.supported.message")).title(RESOURCES.getString("settingseditor.usb.not.supported.title")).build();
      new FXMessageBoxHandler(m_owner).handleAndWait(l_messageBoxContent);
    }
    else
    {
      SettingsWizard.create(m_owner, ConnectionSetter.this::applyConnectionSettings, m_device.getSettingsWizardConfiguration(true), new EtDeviceWrapper(m_device)).showModal();
    }
  }

  /**
   * Applies new connection settings to the device.
   * <p>
   * A new connection will be set as follows: CLEANUP OLD CONNECTION, ADD NEW CONNECTION.
   * <p>
   * If the new settings are already used by another device in the project, an error message will be shown and nothing is changed.
   * 
   * @param settings
   *          Connection settings object.
   */
  private void applyConnectionSettings(ConnectionSettings settings)
  {
    // A null result leaves the device, the project and the rearrange command stack untouched.
    if (settings == null)
    {
      return;
    }

    AppContext.getBean("RearrangeCommandStack", IRearrangeCommandStack.class).reset();
    // The rearrange command stack has already been reset at this point. So a request later
    // rejected as a duplicate still clears it.
    final Project l_project = AppContext.getBean("Project", Project.class);
    // test for duplicities
    if (l_project.contains(settings.getSettings(), settings.getHubAddress(), false))
    {
      // The settings and hub address already exist in the project, and this device has none of its
      // own. The match must therefore belong to another device.
      if ((m_device.getSettings() == null) || (m_device.getHubAddress() == null))
      {
        MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create().dialogTitle(RESOURCES.getString("settingseditor.settingsalreadyinproject.title")).message(
            RESOURCES.getString("settingseditor.settingsalreadyinproject.message")).title(
            RESOURCES.getString("settingseditor.settingsalreadyinproject.title")).build();
        new FXMessageBoxHandler(m_owner).handleAndWait(l_messageBoxContent);
        return;
      }
      else if ((m_device.getSettings().equals(settings.getSettings()) == false) || (m_device.getHubAddress().equals(settings.getHubAddress()) == false))
      {
        // A match is allowed only when it is this device's own current settings and hub address,
        // as when an edit keeps them. Any difference means another device owns them.
        MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create().dialogTitle(RESOURCES.getString("settingseditor.settingsalreadyinproject.title")).message(
            RESOURCES.getString("settingseditor.settingsalreadyinproject.message")).title(
            RESOURCES.getString("settingseditor.settingsalreadyinproject.title")).build();
        new FXMessageBoxHandler(m_owner).handleAndWait(l_messageBoxContent);
        return;
      }
    }
    // The old settings are cleared before the new ones are added. The additional timeout is then
    // read from the device and passed back unchanged.
    m_device.clearCommunicationSettings();
    // mark project as modified
    l_project.setModified(true);
    // set new settings
    m_device.setCommunicationSettings(settings.getSettings(), settings.getHubAddress(), m_device.getAdditionalTimeout());
    // update graphical view
    AppContext.getBean("TopologyPane", ITopologyView.class).rebuildTopology();
  }

  /**
   * Wrapper for the settings wizard callback.
   */
  private class EtDeviceWrapper implements ISettingsWizardCallback
  {
    /** Delegate class. */
    private final IETDevice m_delegate;

    /**
     * Creates a new callback wrapper.
     * 
     * @param delegate
     *          Device.
     */
    public EtDeviceWrapper(IETDevice delegate)
    {
      m_delegate = delegate;
    }

    @Override
    public String getLabel()
    {
      return m_delegate.getLabel();
    }

    @Override
    public int getAdditionalTimeout()
    {
      return m_delegate.getAdditionalTimeout();
    }

    @Override
    public void setAdditionalTimeout(int timeout)
    {
      // Writes straight to the device rather than through applyConnectionSettings.
      m_delegate.setAdditionalTimeout(timeout);
    }
  }
}
