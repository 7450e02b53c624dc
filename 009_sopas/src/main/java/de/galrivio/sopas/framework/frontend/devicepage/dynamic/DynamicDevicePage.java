/*
 * Builds a device page from SUDD page metadata. The constructor derives the caption key.
 * initialize takes the caption, tooltip, help ID and on-screen help from a ResourceSet, then
 * creates or reuses one group per GroupInfo and lays them out in the scrollable main panel. When
 * the "LabelVariableName" argument is set, a listener on that device parameter keeps the caption
 * in step with the parameter's value, and terminate removes it again. Show and hide events are
 * passed on to initialized groups that implement IShowable.
 */
package de.galrivio.sopas.framework.frontend.devicepage.dynamic;

import de.galrivio.sopas.framework.common.ParameterListenerAdapter;
import de.galrivio.sopas.framework.frontend.devicepage.DeviceGroup;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.help.OnlineHelpSnippetManager;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.frontend.treeview.TreeController;
import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.GroupInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ResourceSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements a {@link de.galrivio.sopas.framework.frontend.devicepage.DevicePage}
 * which can built its content by reflection out of the SUDD.
 */
public class DynamicDevicePage extends DevicePage implements IShowable {

  /** Metadata for the whole page */
  private final DevicePageInfo m_devicePageInfo;

  /** Cache to manage the reflection of device-page-data from SUDD */
  private final Map<GroupInfo, DynamicDeviceGroup> m_deviceGroupCache;

  private LabelVariableListener m_labelVariableListener;
  
  /**
   * Constructor
   * 
   * @param devicePageInfo
   *          Metadata for the page
   */
  public DynamicDevicePage(DevicePageInfo devicePageInfo) {
    // Groups are kept across repeated initialize calls. A GroupInfo equal under its
    // equals/hashCode gets the group already built for it instead of a new one.
    m_deviceGroupCache = new HashMap<GroupInfo, DynamicDeviceGroup>();

    m_devicePageInfo = devicePageInfo;
    // With resource set key "Foo" the caption key becomes "Foo.Caption". Without a key, a page
    // named "Bar" gets "<Bar.Caption>".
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

    setAutoscrolls(true);

    ResourceSet l_resourceSet = new ResourceSet(m_devicePageInfo.getResourceSetKey(), device);
    this.onScrHelpTxt = l_resourceSet.getOnScrHelp();
    // An empty help text is treated like no help text, so null reaches createOnScrHelpWText.
    if ("".equals(this.onScrHelpTxt)) {
      this.onScrHelpTxt = null;
    }
    this.onScrHelp = OnlineHelpSnippetManager.getInstance().createOnScrHelpWText(this.onScrHelpTxt, device);

    if (arguments.getValue("LabelVariableName") != null) {
      String l_labelVariableName = (String) arguments.getValue("LabelVariableName");
      // The caption is composed by TreeController from the resource caption and the label variable
      // name, instead of using the resource caption alone.
      setCaption(TreeController.getDevicePageCaption(this.device, l_resourceSet.getCaption(), l_labelVariableName));
      // The listener is registered only when the device has that parameter. Otherwise the caption
      // set above stays fixed.
      if (l_labelVariableName != null && device.getParameter(l_labelVariableName) != null) {
        m_labelVariableListener = new LabelVariableListener();
        device.getParameter(l_labelVariableName).addParameterListener(m_labelVariableListener);
      }
    } else {
      setCaption(l_resourceSet.getCaption());
    }

    setToolTipText(l_resourceSet.getToolTip());
    setHelpID(l_resourceSet.getHelpID());

    GroupInfo[] l_groupInfos = m_devicePageInfo.getGroupInfos();

    // The following code reflect the DeviceGroups out of the SUDD-Data and caches them

    for (int i = 0; i < l_groupInfos.length; i++) {
      GroupInfo l_groupInfo = l_groupInfos[i];

      // Groups are added in the order of the GroupInfo array, each with its own GridBag
      // constraints. addGroupsToPage runs once, after all of them are added.
      DynamicDeviceGroup l_group = m_deviceGroupCache.get(l_groupInfo);
      if (l_group == null) {
        l_group = new DynamicDeviceGroup(l_groupInfo);
        m_deviceGroupCache.put(l_groupInfo, l_group);
      }
      addGroup(l_group, l_groupInfo.getGridBagConstraints());
    }
    addGroupsToPage();

    // register the DeviceGroup mainPanel to the scrollable viewport
    this.getViewport().setView(this.mainPanel);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void terminate() {
    // This repeats the lookup from initialize, so the listener is removed from the same parameter
    // it was added to. This happens before super.terminate runs.
    if (arguments.getValue("LabelVariableName") != null) {
      String l_labelVariableName = (String) arguments.getValue("LabelVariableName");
      if (l_labelVariableName != null && device != null && device.getParameter(l_labelVariableName) != null) {
        device.getParameter(l_labelVariableName).removeParameterListener(m_labelVariableListener);
        m_labelVariableListener = null;
      }
    }
    super.terminate();
  }

  @Override
  public void componentHidden() {
    // Groups that are not yet initialized are skipped, so they get no visibility events.
    DeviceGroup[] l_groups = getEditGroups();
    if (l_groups == null) {
      return;
    }
    for (int i = 0; i < l_groups.length; i++) {
      if (l_groups[i].isInitialized() && l_groups[i] instanceof IShowable) {
        ((IShowable) l_groups[i]).componentHidden();
      }
    }
  }

  @Override
  public void componentShown() {
    DeviceGroup[] l_groups = getEditGroups();
    if (l_groups == null) {
      return;
    }
    for (int i = 0; i < l_groups.length; i++) {
      if (l_groups[i].isInitialized() && l_groups[i] instanceof IShowable) {
        ((IShowable) l_groups[i]).componentShown();
      }
    }
  }

  /**
   * Updates the page caption from the watched parameter and fires "LabelProperty" with the old and
   * new caption.
   */
  private class LabelVariableListener extends ParameterListenerAdapter {

    @Override
    public void valueChanged(Object src, Object newValue) {
      String l_oldValue = DynamicDevicePage.this.getCaption();
      String l_newValue = l_oldValue;
      // A non-String or blank value keeps the current caption. Old and new values are then equal
      // and non-null, so Component.firePropertyChange sends no event.
      if (newValue instanceof String && newValue != null && !((String) newValue).trim().isEmpty()) {
        l_newValue = (String) newValue;
      }
      DynamicDevicePage.this.setCaption(l_newValue);
      DynamicDevicePage.this.firePropertyChange("LabelProperty", l_oldValue, l_newValue);
    }

  }
}
