package de.galrivio.sopas.framework.frontend.devicepage.dynamic;

import com.l2fprod.common.swing.PercentLayout;

import de.galrivio.sopas.devices.extender.sudd.IGroupFoldingBarExtender;
import de.galrivio.sopas.framework.frontend.controlcontainer.ControlContainer;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.groupfoldingbar.ETGroupFoldingBar;
import de.galrivio.sopas.framework.frontend.help.OnlineHelpSnippetManager;
import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ResourceSet;
import de.galrivio.sopas.utils.Assert;

import java.awt.BorderLayout;
import java.util.logging.Level;

import javax.swing.JComponent;

/**
 * A prototype implementation for DevicePages using a GFB.
 */
public final class GroupFoldingPage extends DevicePage {
  /**
   * Metadata for the whole page and the GFB
   */
  private final DevicePageInfo m_devicePageInfo;
  /**
   * Null until initialize gets a bar from the device extender; it stays null if none was
   * available.
   */
  private ETGroupFoldingBar m_bar;

  /**
   * Constructor
   * 
   * @param devicePageInfo
   *          Metadata for the page
   */
  public GroupFoldingPage(DevicePageInfo devicePageInfo) {
    // A GFB name is required, as initialize looks up the bar by that name.
    Assert.evalAssertion(devicePageInfo.getGroupFoldingBarName() != null, "No GFB name specified for page "
        + devicePageInfo.getName());
    m_devicePageInfo = devicePageInfo;
    String l_resourceSetKey = m_devicePageInfo.getResourceSetKey();
    if (l_resourceSetKey != null) {
      captionKey = l_resourceSetKey + ".Caption";
    } else {
      captionKey = "<" + m_devicePageInfo.getName() + ".Caption>";
    }
    if (captionKey.trim().length() < 1) {
      captionKey = null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize() {
    super.initialize();
    // Replaced by a BorderLayout once the bar exists; if no bar is available, this layout remains.
    mainPanel.setLayout(new PercentLayout(PercentLayout.HORIZONTAL, 3));

    setAutoscrolls(true);

    ResourceSet l_resourceSet = new ResourceSet(m_devicePageInfo.getResourceSetKey(), device);
    this.onScrHelpTxt = l_resourceSet.getOnScrHelp();
    if ("".equals(this.onScrHelpTxt)) {
      this.onScrHelpTxt = null;
    }
    this.onScrHelp = OnlineHelpSnippetManager.getInstance().createOnScrHelpWText(this.onScrHelpTxt);
    setCaption(l_resourceSet.getCaption());
    setToolTipText(l_resourceSet.getToolTip());
    setHelpID(l_resourceSet.getHelpID());

    // Initialize the GFB from the extended device
    IGroupFoldingBarExtender extender = (IGroupFoldingBarExtender) device.getExtender("GroupFoldingBar");
    m_bar = extender.createGroupFoldingBar(m_devicePageInfo.getGroupFoldingBarName());
    // On a missing bar the page stays empty and the viewport view is not set.
    if (m_bar == null) {
      log.log(Level.SEVERE, "No GFB {0} available.", m_devicePageInfo.getGroupFoldingBarName());
      return;
    }
    m_bar.initialize();

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(m_bar.getComponent(), BorderLayout.CENTER);

    // register the DeviceGroup mainPanel to the scrollable viewport
    this.getViewport().setView(this.mainPanel);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void terminate() {
    // Any Throwable from the bar, including a bar that was never created, is swallowed so
    // super.terminate always runs.
    try {
      m_bar.terminate();
    } catch (Throwable t) {
      // try to clean up as much as possible
    } finally {
      super.terminate();
    }
  }

  /**
   * Returns the actual visible GFB component.
   * 
   * @return Reference to the GFB component
   */
  public JComponent getBar() {
    return m_bar.getComponent();
  }

  /**
   * Returns all visible {@link ControlContainer}s of the GFB on the DevicePage.
   * 
   * @return Returns List of all visible {@link ControlContainer}s
   */
  public ControlContainer[] getVisibleControlContainers() {
    return m_bar.getVisibleControlContainers();
  }
}
