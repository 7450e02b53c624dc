/*
 * Parses the root VID element into a VidInfo. Each child section is passed to one of ten
 * registered handlers, and all of them write into one VIDParseContext. That context implements
 * each handler's context interface and collects pages, control groups, folding bars, the status
 * view and status bar, wizards, diagnosis profiles, logging groups and hooks. At the end,
 * finalizeContext calls createVidInfo to turn the collected data into a VidInfo, which is either
 * stored on a DeviceParser.DeviceContext or returned directly.
 */
package de.galrivio.sopas.framework.sudd.vid.xml;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextRootHandler;
import de.galrivio.sopas.framework.sudd.DeviceParser;
import de.galrivio.sopas.framework.sudd.vid.LoggingGroupHandler;
import de.galrivio.sopas.framework.sudd.vid.LoggingGroupsHandler;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.ControlGroupDefinitionsHandler;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.IControlGroupParseContext;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.DevicePagesHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IDevicePageParseContext;
import de.galrivio.sopas.framework.sudd.vid.diagnosis.DiagnosisHandler;
import de.galrivio.sopas.framework.sudd.vid.diagnosis.IDiagnosisParseContext;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.GroupFoldingBarInfo;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.xml.GroupFoldingBarsHandler;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.xml.IGroupFoldingBarsParseContext;
import de.galrivio.sopas.framework.sudd.vid.hooks.HookInfo;
import de.galrivio.sopas.framework.sudd.vid.hooks.xml.HookFunctionsParser;
import de.galrivio.sopas.framework.sudd.vid.hooks.xml.IHooksParseContext;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.IMDWParseContext;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MultiDeviceWizardsInfo;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.xml.MDWizardsHandler;
import de.galrivio.sopas.framework.sudd.vid.simpleui.SimpleUIInfo;
import de.galrivio.sopas.framework.sudd.vid.simpleui.xml.ISimpleUIParseContext;
import de.galrivio.sopas.framework.sudd.vid.simpleui.xml.SimpleUIHandler;
import de.galrivio.sopas.framework.sudd.vid.statusbar.xml.IStatusBarContext;
import de.galrivio.sopas.framework.sudd.vid.statusbar.xml.StatusBarHandler;
import de.galrivio.sopas.framework.sudd.vid.statusview.xml.IStatusViewContext;
import de.galrivio.sopas.framework.sudd.vid.statusview.xml.StatusViewHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for VID stuff.
 * 
 */
public class VIDParser extends XmlPullContextRootHandler {

  /**
   * Constructor
   */
  public VIDParser() {
    super("VID");
  }

  @Override
  protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
    // Each call builds new handler instances, so no handler object is shared between two lists.
    List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
    l_handlers.add(new ControlGroupDefinitionsHandler());
    l_handlers.add(new DevicePagesHandler());
    l_handlers.add(new SimpleUIHandler());
    l_handlers.add(new GroupFoldingBarsHandler());
    l_handlers.add(new StatusViewHandler());
    l_handlers.add(new StatusBarHandler());
    l_handlers.add(new MDWizardsHandler());
    l_handlers.add(new DiagnosisHandler());
    l_handlers.add(new LoggingGroupsHandler());
    l_handlers.add(new HookFunctionsParser());
    return l_handlers;
  }

  @Override
  protected Object createDefaultContext() {
    // Returns a new, empty VIDParseContext, the same kind of object prepareContext creates.
    return new VIDParseContext();
  }

  @Override
  protected Object prepareContext(final XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
      // The incoming context is not used here; a fresh VIDParseContext means each VID element
      // starts with empty maps and unset single values.
      return new VIDParseContext();
  }

  /**
   * The outer context must be a DeviceParser.DeviceContext, or the cast throws ClassCastException;
   * the VidInfo built from the prepared VIDParseContext is written to its m_vid field.
   */
  @Override
  protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
    ((DeviceParser.DeviceContext) context).m_vid = ((VIDParseContext) preparedContext).createVidInfo();
  }

  @Override
  protected Object finalizeContext( final Object context ){
    // Unlike the two-argument variant, the VidInfo is returned as the result instead of being
    // stored in another context.
    VidInfo l_vidInfo = ((VIDParseContext) context).createVidInfo();
    return l_vidInfo;  
  }
  
  /**
   * This class is the context for the VID parsing.
   */
  public static class VIDParseContext implements IControlGroupParseContext, ISimpleUIParseContext, 
  IGroupFoldingBarsParseContext, IStatusViewContext, IStatusBarContext, IMDWParseContext, IDiagnosisParseContext,
    IDevicePageParseContext, IHooksParseContext {

    /**
     * Keyed by DevicePageInfo.getName(); a later page with the same name replaces the earlier one.
     */
    private Map<String, DevicePageInfo> m_devicePageInfos = new HashMap<String, DevicePageInfo>();
    /**
     * Keyed by name and read back through getControlGroupInfo, so a definition parsed earlier can
     * be looked up while parsing continues.
     */
    private Map<String, ControlGroupInfo> m_controlGroupInfos = new HashMap<String, ControlGroupInfo>();
    private Map<String, GroupFoldingBarInfo> m_groupFoldingBarInfos = new HashMap<String, GroupFoldingBarInfo>();
    /**
     * These four single values stay null if their section never appears, and a later setter call
     * replaces an earlier value.
     */
    private SimpleUIInfo m_simpleUIInfo;
    private ControlGroupInfo m_statusViewControlGroupInfo;
    private ControlInfo m_statusBarControlInfo;
    private MultiDeviceWizardsInfo m_mdwInfo;
    /**
     * Maps a profile name to its variable names; a repeated profile name replaces the earlier
     * list.
     */
    private Map<String, List<String>> m_diagnosisProfiles = new HashMap<String, List<String>>();
    /**
     * Starts false and changes only through setCompactLayout.
     */
    private boolean m_compactLayout = false;
    /**
     * A list rather than a name-keyed map, so duplicates are kept in the order they were added.
     */
    private List<LoggingGroupHandler.LoggingGroupInfo> m_loggingGroupInfo = new ArrayList<LoggingGroupHandler.LoggingGroupInfo>();
    /**
     * Unlike the other collections, this map starts as null and stays null until setHooksInfo is
     * called.
     */
    private Map<String, HookInfo> m_hookInfos;

    /**
     * This method transforms the parsed data of the VID.xml file into a VidInfo object.
     * @return the vidInfo.
     */
    public VidInfo createVidInfo(){
      // Can be called at any point. Values not yet set are passed as null (the single values and
      // hooks) or as the still-empty collections.
      return new VidInfo(m_devicePageInfos, m_simpleUIInfo, m_controlGroupInfos, m_groupFoldingBarInfos, m_statusViewControlGroupInfo, m_statusBarControlInfo, m_mdwInfo, m_diagnosisProfiles, m_loggingGroupInfo, m_hookInfos);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IDevicePageParseContext#addDevicePageInfo(de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo)
     */
    @Override
    public void addDevicePageInfo(DevicePageInfo devicePageInfo) {
      // Two pages with the same name, for example "Main", leave only the second in the map.
      m_devicePageInfos.put(devicePageInfo.getName(), devicePageInfo);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.IControlGroupParseContext#addControlGroupInfo(de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo)
     */
    @Override
    public void addControlGroupInfo(ControlGroupInfo controlGroupInfo) {
      // HashMap.put keeps only the last definition for each name.
      m_controlGroupInfos.put(controlGroupInfo.getName(), controlGroupInfo);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.simpleui.xml.ISimpleUIParseContext#setSimpleUIInfo(de.galrivio.sopas.framework.sudd.vid.simpleui.SimpleUIInfo)
     */
    @Override
    public void setSimpleUIInfo(SimpleUIInfo simpleUIInfo) {
      m_simpleUIInfo = simpleUIInfo;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.xml.IGroupFoldingBarsParseContext#addGroupFoldingBarInfo(de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.GroupFoldingBarInfo)
     */
    @Override
    public void addGroupFoldingBarInfo(final GroupFoldingBarInfo groupFoldingBarInfo) {
      m_groupFoldingBarInfos.put(groupFoldingBarInfo.getName(), groupFoldingBarInfo);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.IControlGroupParseContext#getControlGroupInfo(java.lang.String)
     */
    @Override
    public ControlGroupInfo getControlGroupInfo(String definitionName) {
      // Returns null for a name that has not been added yet, so a definition that appears later in
      // the file is not found at this point.
      return m_controlGroupInfos.get(definitionName);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.statusview.xml.IStatusViewContext#addStatusViewControlGroup(de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo)
     */
    @Override
    public void addStatusViewControlGroup(final ControlGroupInfo controlGroupInfo) {
      // Despite the method name, only one status view group is kept; each call overwrites the
      // previous one.
      this.m_statusViewControlGroupInfo = controlGroupInfo;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.statusbar.xml.IStatusBarContext#addStatusBarControlInfo(de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo)
     */
    @Override
    public void addStatusBarControlInfo(ControlInfo controlInfo) {
      // Keeps one control only; each call overwrites the previous status-bar control.
      m_statusBarControlInfo = controlInfo;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.multidevicewizard.IMDWParseContext#setMDWInfo(de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MultiDeviceWizardsInfo)
     */
    @Override
    public void setMDWInfo(MultiDeviceWizardsInfo mdwInfo) {
      this.m_mdwInfo = mdwInfo;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.diagnosis.IDiagnosisParseContext#addDiagnosisProfile(java.lang.String, java.util.List)
     */
    @Override
    public void addDiagnosisProfile(String name, List<String> variableNames) {
      // HashMap.put stores the caller's list as it is under the profile name.
      m_diagnosisProfiles.put(name, variableNames);
    }

     /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IDevicePageParseContext#isCompactLayout()
     */
    @Override
    public boolean isCompactLayout() {
      return m_compactLayout;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IDevicePageParseContext#setCompactLayout(boolean)
     */
    @Override
    public void setCompactLayout(boolean isCompact) {
      m_compactLayout = isCompact;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.sudd.vid.hooks.xml.IHooksParseContext#setHooksInfo(java.util.Map)
     */
    @Override
    public void setHooksInfo(Map<String, HookInfo> hookInfos) {
      // Replaces the whole hook map instead of merging it, so the last call wins.
      m_hookInfos = hookInfos;      
    }

    /**
     * Adds Logging Group
     */
    public void addLoggingGroupInfo( LoggingGroupHandler.LoggingGroupInfo info ) {
      // Appends without any duplicate check; this method belongs to none of the implemented
      // context interfaces.
      m_loggingGroupInfo.add(info);
    }
  }

}
