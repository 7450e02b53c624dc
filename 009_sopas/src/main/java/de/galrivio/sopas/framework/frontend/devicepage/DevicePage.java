package de.galrivio.sopas.framework.frontend.devicepage;

import com.l2fprod.common.swing.JTaskPane;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.ControlState;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.ControlStateManager;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.IControlStateProvider;
import de.galrivio.sopas.framework.frontend.devicepage.layout.PageGridBagLayout;
import de.galrivio.sopas.framework.frontend.help.OnlineHelpSnippetManager;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.IEditElement;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IOSHProvider;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.menu.popup.PopupMenuHelper;
import de.galrivio.sopas.framework.frontend.util.ScrollToFocusHandler;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.utils.Assert;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The implementation of the <code>DevicePage</code> class provides a UI element
 * containing a set of <code>DeviceGroup</code>s .
 * 
 * 
 */
@SuppressWarnings("PMD.TooManyMethods")
public class DevicePage extends JScrollPane
    implements IEditElement, IDevicePage, IOSHProvider, IControlStateProvider {

  private static final Color UNSELECTED_PAGE_BACKGROUND = new Color(229, 239, 244);
  private static final Color DEVICE_GROUP_BACKGROUND = new Color(240, 240, 240);

  protected static final Logger log = Logger.getLogger(DevicePage.class.getName());
  /* DevicePage member variables */
  /**
   * Arguments as passed transitively from XML or transitively from the parent
   * (see IEditElement.getArguments)
   */
  protected INamedValues arguments = null;
  /**
   * Results to be passed to the parent (see IEditElement.getResult)
   */
  protected INamedValues results = null;
  protected IViewElement parentView = null;
  /**
   * Set by DevicePageFactory; equals(IDevicePage) compares pages only through this ident.
   */
  private DevicePageIdent pageIdent = null; // for ET to recreate the page!
  /**
   * Page name according to SUDD (contains unique pagename within a subdevice)
   */
  protected String name = null;
  /**
   * Label according to SUDD
   */
  protected String label = null;
  /**
   * Caption that is currently displayed on the DevicePage. This is either the
   * label or the caption (or maybe later the caption of a subDevice)
   */
  protected String caption = null;
  /**
   * CaptionKey - needed to support multi language capability
   */
  protected String captionKey = null;
  protected ArrayList<?> panels = null;
  /**
   * device to be used as the creator for the contained UIElements
   */
  protected IDeviceObject device = null;
  /**
   * the main panel, contains all other panels
   */
  protected JPanel mainPanel = null;
  /**
   * Help ID for context help
   */
  protected String helpID = "";
  /**
   * ToolTip-Text for the device page
   */
  protected String toolTipText = "";
  /**
   * Version of the device page
   */
  protected String version = "";
  /**
   * Layout of the DevicePage
   */
  private PageGridBagLayout layout;
  protected double GAP = 20.0;
  /**
   * Has the page been initialized?
   */
  private boolean bInitialized;
  /**
   * distance between elements, vertical dimension
   */
  protected int VERTICAL_INSET = 4;
  /**
   * distance between elements, horizontal dimension
   */
  protected int HORIZONTAL_INSET = 10;
  /**
   * Panel that contains the current OSH text
   */
  protected Component onScrHelp = null;
  protected String onScrHelpTxt = null;
  private ScrollToFocusHandler scrollToFocus;

  /**
   * Manages visually/functionally disabled condition(groups).
   */
  private DeviceGroupConditionSupervisor groupConditionManager;
  /**
   * Bound to this page at construction; initialize() attaches it to each new main panel and
   * terminate() releases it.
   */
  private final ControlStateManager csm = new ControlStateManager(this);

  public DevicePage() {
    if (log.isLoggable(Level.FINE)) {
      log.log(Level.FINE,
          "DevicePage created:" + System.identityHashCode(this) + " " + getClass().getName());
    }
  }

  /**
   * Sets the parent view of the page <described by the interface>
   */
  @Override
  public void setParentView(IViewElement parentView) {
    this.parentView = parentView;
  }

  /**
   * Gets the parent view of the page <described by the interface>
   */
  @Override
  public IViewElement getParentView() {
    return parentView;
  }

  /**
   * Gets the XML representation of the page <described by the interface>
   * 
   * @return the XML representation
   */
  @Override
  public String getXML() {
    StringBuffer l_xmlBuffer = new StringBuffer(getXMLHeader());
    DeviceGroup l_group;

    // iterate over all groups and catch the induced xml-string
    Component[] l_components = mainPanel.getComponents();
    for (int i = 0; i < l_components.length; i++) {
      if (l_components[i] instanceof DeviceGroup) {
        l_group = (DeviceGroup) l_components[i];
        // Only visible groups contribute, and groups returning null or empty XML are skipped.
        if (l_group.isVisible()) {
          String l_groupXML = l_group.getXML();
          if (l_groupXML != null && l_groupXML.length() > 0) {
            l_xmlBuffer.append(l_groupXML);
          }
        }
      }
    }

    // The header is always appended first, so the buffer is never empty here and the result is
    // always wrapped in <Page>.
    if (l_xmlBuffer.length() > 0) {
      l_xmlBuffer.insert(0, "<Page>");
      l_xmlBuffer.append("</Page>");
    }
    return l_xmlBuffer.toString();
  }

  /**
   * Gets the XML representation of the page header.
   * 
   * @return the XML representation for the page header
   */
  private String getXMLHeader() {
    StringBuffer l_xmlBuffer = new StringBuffer();
    l_xmlBuffer.append("<Header>");
    l_xmlBuffer.append("<Caption>");
    // A null caption still yields an empty <Caption></Caption> element.
    if (getCaption() != null) {
      l_xmlBuffer.append(StringHelper.escapeXML(getCaption()));
    }
    l_xmlBuffer.append("</Caption>");
    l_xmlBuffer.append("</Header>");
    return l_xmlBuffer.toString();
  }

  /**
   * Sets the name of the page <described by the interface>
   */
  @Override
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Gets the name of the page <described by the interface>
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Sets the label for the page <described by the interface>
   */
  @Override
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Gets the label for the page <described by the interface>
   */
  @Override
  public String getLabel() {
    return label;
  }

  /**
   * Sets the caption for the page
   */
  public void setCaption(String caption) {
    this.caption = caption;
  }

  /**
   * Gets the caption for the page
   */
  public String getCaption() {
    return caption;
  }

  /**
   * Gets the caption key for the page
   */
  public String getCaptionKey() {
    return captionKey;
  }

  @Override
  public String getCurrentHelpID() {
    return helpID;
  }

  /**
   * Sets the <code>IDeviceObject</code> to be used for this page
   * <described by the interface>
   */
  @Override
  public void setDevice(IDeviceObject deviceObject) {
    this.device = deviceObject;

  }

  /**
   * Initialized on every initialize() and terminated in terminate(); the helper instance itself
   * lives as long as the page.
   */
  private final PopupMenuHelper m_popupMenuHelper = new PopupMenuHelper(this);
  Component m_newOnScrHelp;

  /**
   * Initializes the device page. This method has to be called in any case to
   * fill the page. Dependend this on some arguments added before, the page will
   * show the same information with different or in a different
   * visible/enabled-state. <described by the interface>
   */
  @Override
  public void initialize() {
    if (log.isLoggable(Level.FINE)) {
      log.log(Level.FINE,
          "DevicePage initialize: " + System.identityHashCode(this) + " " + getClass().getName());
    }

    // When no device is set, it comes from the KEY_DEVICE argument, so arguments must already be
    // set at this point.
    if (device == null) {
      setDevice((IDeviceObject) getArguments().getValue("KEY_DEVICE"));
    }
    if (arguments == null) {
      arguments = new NamedValues();
    }
    // create contextmenu from XML entry specified by name
    final InternalCommonContext l_context = new InternalCommonContext(this, device, null, null);
    m_popupMenuHelper.initialize(l_context, "DevicePagePopupMenu", null);

    // A new supervisor is made on each initialization. On a condition change the whole page is
    // torn down and rebuilt, wrapped in a hide/show pair for pages that are IShowable.
    groupConditionManager = new DeviceGroupConditionSupervisor(device, new IChangeListener() {
      @Override
      public void onChange() { // re-load page instances, e.g. after a
                               // condition/usnLevelCond(Group)
        log.log(Level.FINE, "Conditions have changed. Re-initializeing page.");
        if (DevicePage.this instanceof IShowable) {
          ((IShowable) DevicePage.this).componentHidden();
        }
        terminate();
        initialize();
        if (DevicePage.this instanceof IShowable) {
          ((IShowable) DevicePage.this).componentShown();
        }
      }
    });

    // check, if any arguments are set
    Object l_userLevel = getArguments().getValue("KEY_MIN_USERLEVEL");
    // Defaults are filled in only when absent; user levels already set by the caller are kept.
    if (l_userLevel == null) {
      arguments.setValue("KEY_MIN_USERLEVEL", UserLevel.MIN);
    }
    l_userLevel = getArguments().getValue("KEY_MAX_USERLEVEL");
    if (l_userLevel == null) {
      arguments.setValue("KEY_MAX_USERLEVEL", UserLevel.MAX);
    }

    // Only non-null when initialize() runs twice without terminate(), since terminate() drops the
    // panel.
    if (mainPanel != null) {
      mainPanel.removeAll(); // Remove Groups
    }

    // create main panel
    mainPanel = new JPanel() {
      @Override
      protected void paintComponent(Graphics g) {
        ViewController l_vc = AppContext
            .getBean("ViewControllerHost", ViewControllerHost.class).getViewController();

        boolean l_bSelected = false;

        // Outside ET mode a page never counts as selected. In ET mode it is selected when the
        // current tab view contains this panel.
        if (AppContext.getMode().equals(AppContext.Mode.ET)) {
          Component l_currentView = l_vc.getLayout().getTabViewController()
              .getTabRootPanel().getCurrentView();

          l_bSelected = l_currentView instanceof JComponent
              && ((JComponent) l_currentView).isAncestorOf(this);
        }

        // Under the Windows theme only unselected pages get the fixed background and selected ones
        // get no fill here. Other themes always fill, with "window" for selected and
        // "Panel.background" otherwise.
        if (DialogSupport.isWindowsThemeActive()) {
          if (!l_bSelected) {
            g.setColor(UNSELECTED_PAGE_BACKGROUND);
            g.fillRect(0, 0, getWidth(), getHeight());
          }
        } else {
          g.setColor(UIManager.getColor(l_bSelected ? "window" : "Panel.background"));
          g.fillRect(0, 0, getWidth(), getHeight());
        }

        super.paintComponent(g);
      }
    };
    // The control state manager must follow each new panel, because the previous one is discarded.
    csm.initialize(mainPanel);

    // set layout manager to GridBagLayout
    layout = new PageGridBagLayout();
    mainPanel.setLayout(layout);

    scrollToFocus = new ScrollToFocusHandler(mainPanel);
    scrollToFocus.initialize();

    // One arrow or wheel step scrolls 15 pixels.
    verticalScrollBar.setUnitIncrement(15);
    // set flag
    bInitialized = true;
  }

  /**
   * Checks whether the device page has been already initialized
   * <described by the interface>
   * 
   * @return initialized <code>true</code> or not <code>false</code>
   */
  @Override
  public boolean isInitialized() {
    return bInitialized;
  }

  @Override
  public void ensureComponentIsVisible(Component component) {
    // Converts the child's bounds into viewport coordinates and widens them by 5 pixels on each side.
    // Example: 100x20 at (10,40) becomes 110x30 at (5,35). The component must have a parent.
    Rectangle l_rectangle = SwingUtilities.convertRectangle(component.getParent(),
        component.getBounds(), getViewport());
    l_rectangle.grow(5, 5);
    getViewport().scrollRectToVisible(l_rectangle);
  }

  /**
   * Get a component within the deviceview hierarchy by its name.
   * 
   * @param componentName
   *          Name of the component you want to search for.
   * 
   * @return Component Component instance of the component with <code>name</code>
   *         or <code>null</code> if no such component exists.
   */
  @Override
  public final Component getComponent(String componentName) {
    return getComponentImpl(this, componentName);
  }

  private Component getComponentImpl(Component component, String componentName) {
    Component l_result = null;

    // Depth-first search that checks the page itself first and returns the first match; a null
    // name fails here.
    if (componentName.equals(component.getName())) {
      l_result = component;
    } else if (component instanceof Container) {
      Container l_cont = (Container) component;
      for (int i = 0; i < l_cont.getComponentCount() && l_result == null; i++) {
        Component l_child = ((Container) component).getComponent(i);
        l_result = getComponentImpl(l_child, componentName);
      }
    }

    return l_result;
  }

  /**
   * Adds all device groups to this device page.
   */
  protected void addGroupsToPage() {

    // get 'Prefix' argument
    String l_subDevicePrefix = (String) arguments.getValue("Prefix");

    Component[] l_components = mainPanel.getComponents();
    log.log(Level.INFO, "About to add {0} groups to page (if they are visible due to their user level)",
        l_components.length);
    for (int i = 0; i < l_components.length; i++) {
      Component l_component = l_components[i];
      if (l_component instanceof DeviceGroup) {
        DeviceGroup l_group = (DeviceGroup) l_component;
        // set Prefix Argument to all children of the group
        l_group.getArguments().setValue("Prefix", l_subDevicePrefix);
        // device has to be set (could be a sub device)
        l_group.getArguments().setValue("KEY_DEVICE", device);
        // The page's device is pushed down because it can be a sub device rather than the one a
        // group would pick by itself.
        l_group.setDevice(device);

        // A group ends up visible only if it passes its user-level check and has no violated
        // condition.
        if (!l_group.checkGroupsUserLevel()) {
          l_group.setVisible(false);
        } else {
          l_group.setVisible(true);
          if (l_group.hasViolatedCondition()) {
            log.log(Level.INFO, "group=" + l_group);
            l_group.setVisible(false);
          } else {
            l_group.setVisible(true);
          }
        }
      }
    }
  }

  /**
   * Terminates/deletes/erases the device page. Can be restarted with calling
   * initialize() again <described by the interface>
   */
  @Override
  public void terminate() {
    if (log.isLoggable(Level.FINE)) {
      log.log(Level.FINE, "DevicePage terminate: " + System.identityHashCode(this) + " "
          + getClass().getName());
    }
    // terminate() may run on a page that was never initialized, hence the null checks throughout.
    if (scrollToFocus != null) {
      scrollToFocus.terminate();
      scrollToFocus = null;
    }

    csm.terminate();

    if (mainPanel != null) {
      Component[] l_components = mainPanel.getComponents();
      for (int i = 0; i < l_components.length; i++) {
        Component l_component = l_components[i];
        if (l_component instanceof DeviceGroup) {
          DeviceGroup l_group = (DeviceGroup) l_component;
          l_group.setParentView(null);
          // Groups are detached from condition supervision before being terminated, so a late
          // condition change cannot rebuild the page mid-teardown.
          if (groupConditionManager != null) {
            groupConditionManager.unregisterGroup(l_group);
          }
          // Groups skipped by needsInit were never initialized and are not terminated.
          if (l_group.isInitialized()) {
            l_group.terminate();
          }
        } else if ((Object) l_component instanceof JTaskPane) {
          log.log(Level.FINE, "JTaskPane must not be terminated. This is handled by GroupFoldingPage");
        } else {
          log.log(Level.SEVERE, "Unexpected Component: " + l_component);
        }
      }

      mainPanel.removeAll();
      mainPanel = null;
    }
    if (onScrHelp instanceof IViewElement) {
      ((IViewElement) onScrHelp).terminate();
    }
    onScrHelp = null;

    if (m_newOnScrHelp instanceof IViewElement) {
      ((IViewElement) m_newOnScrHelp).terminate();
    }
    m_newOnScrHelp = null;
    m_popupMenuHelper.terminate();

    // A fresh supervisor is created by the next initialize().
    groupConditionManager = null;

    layout = null;
    bInitialized = false;

    // Clearing the device makes the next initialize() read KEY_DEVICE from the arguments again.
    setDevice(null);
  }

  /**
   * Sets environment for the page. Does nothing here. <described by the
   * interface>
   */
  @Override
  public void setEnvironment() {
    // currently nothing to do here
  }

  /**
   * Returns the arguments that are needed to initialize this device page. This
   * is supposed to be set before initialize() is called.
   * <described by the interface>
   * 
   * @return the arguments that have to be set
   */
  @Override
  public INamedValues getArguments() {
    return arguments;
  }

  /**
   * Sets the arguments that are needed to initialize this device page
   * <described by the interface>
   * 
   * @param arguments
   *          the set of arguments
   */
  @Override
  public void setArguments(INamedValues arguments) {
    this.arguments = arguments;
  }

  /**
   * Returns the results which has been generated by this device page
   * <described by the interface>
   * 
   * @return the result as a set of named values
   */
  @Override
  public INamedValues getResults() {
    return results;
  }

  /**
   * Returns the preferred size of the page <described by the interface>
   */
  @Override
  public Dimension getDimension() {
    return getPreferredSize();
  }

  /**
   * Sets the version of the device page
   * 
   * @param version
   *          the version string
   */
  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * Returns the version of the device page
   * 
   * @return the version string
   */
  public String getVersion() {
    return version;
  }

  /**
   * @return String help id for context help
   */
  public String getHelpID() {
    return helpID;
  }

  /**
   * Sets the help id for context help, prefixed with the device's help context
   * if there is one.
   * 
   * @param helpID
   *          id for help
   */
  public void setHelpID(String helpID) {
    // The device's HelpContext is prefixed only if the device is set before this call. Example:
    // context "Ctx" and id "Main" give "Ctx::Main". A null or empty id is stored as given.
    if (device != null && helpID != null && helpID.length() > 0) {
      String l_strHelpCtx = device.getProperty("HelpContext");
      if (l_strHelpCtx != null && l_strHelpCtx.length() > 0) {
        this.helpID = l_strHelpCtx + "::" + helpID;
      } else {
        this.helpID = helpID;
      }
    } else {
      this.helpID = helpID;
    }
  }

  /**
   * @see java.awt.Component#getToolTipText()
   */
  @Override
  public String getToolTipText() {
    return toolTipText;
  }

  /**
   * @see java.awt.Component#setToolTipText(java.lang.String)
   */
  @Override
  public void setToolTipText(String toolTipText) {
    this.toolTipText = toolTipText;
  }

  /**
   * Adds a DeviceGroup to the page.
   * 
   * @param p_group
   *          the device group
   */
  @Deprecated
  protected void addGroup(DeviceGroup p_group, boolean remainder) {
    // The remainder flag is ignored; default constraints are always used.
    addGroup(p_group, GroupGridBagConstraints.DEFAULT_CONSTRAINTS);
  }

  protected void addGroup(DeviceGroup p_group, GroupGridBagConstraints groupConstraints) {
    INamedValues l_groupArguments = null;
    // Each group gets its own argument set, whose parent is the page arguments' parent rather than
    // the page arguments themselves.
    l_groupArguments = new NamedValues();
    l_groupArguments.setParent(arguments.getParent());
    p_group.setArguments(l_groupArguments);
    p_group.setParentView(this);
    // Requires initialize() first. Registration happens even for groups left uninitialized, so
    // their condition turning true triggers a rebuild.
    groupConditionManager.registerGroup(p_group);

    if (needsInit(p_group)) {
      p_group.initialize();
    }
    p_group.setBackground(DEVICE_GROUP_BACKGROUND);
    p_group.setOpaque(true);
    p_group.setBorder(BorderFactory.createLineBorder(UIManager.getColor("InternalFrame.borderShadow")));
    // The page layers are made transparent while groups stay opaque. A non-opaque panel gets no
    // background fill from its UI delegate, so the fill in paintComponent is the page background.
    setOpaque(false);
    getViewport().setOpaque(false);
    mainPanel.setOpaque(false);

    if (DialogSupport.isWindowsThemeActive()) {
      setBorder(null);
    }

    mainPanel.add(p_group, groupConstraints);
  }

  /**
   * Sets the <code>DevicePageIdent</code> object for this page that describes
   * the page completely. <described by the interface>
   * 
   * @param ident
   *          the device page ident
   */
  @Override
  public void setIdent(DevicePageIdent ident) {
    pageIdent = ident;
  }

  /**
   * Gets the <code>DevicePageIdent</code> object of this page.
   * <described by the interface>
   * 
   * @return the device page ident
   */
  @Override
  public DevicePageIdent getIdent() {
    return pageIdent;
  }

  /**
   * compares with other devicePage, identity only by PageIdent <described by the
   * interface>
   * 
   * @param devicePage
   *          the device page
   */
  @Override
  public boolean equals(IDevicePage devicePage) {
    // A page without an ident equals no page, not even itself. This overload takes IDevicePage, so
    // calls to equals(Object) and collections do not use it.
    if (getIdent() != null) {
      return (getIdent().equals(devicePage.getIdent()));
    } else {
      return false;
    }
  }

  /**
   * Returns the scroll positions of the page.
   * 
   * @return the scroll position as a <code>Point</code> point
   */
  @Override
  public Point getScrollPos() {
    return new Point(getHorizontalScrollBar().getValue(), getVerticalScrollBar().getValue());
  }

  /**
   * Sets the scroll positions of the page.
   * 
   * @param p
   *          the scroll position as a <code>Point</code> point
   */
  @Override
  public void setScrollPos(Point p) {
    getHorizontalScrollBar().setValue(p.x);
    getVerticalScrollBar().setValue(p.y);
  }

  /**
   * Gets the DeviceGroups which are added to the DevicePage
   * 
   * @return the array of DeviceGroups or <code>null</code> if the page has no
   *         main panel
   */
  public DeviceGroup[] getEditGroups() {
    // Returns null before initialize() and after terminate(). Hidden groups are included and task
    // panes are not.
    if (mainPanel == null) {
      return null;
    }
    Vector<Component> l_vDeviceGroups = new Vector<Component>(2, 2);
    Component[] l_components = mainPanel.getComponents();
    for (int i = 0; i < l_components.length; i++) {
      Component l_component = l_components[i];
      if (l_component instanceof DeviceGroup) {
        l_vDeviceGroups.add(l_component);
      }
    }
    DeviceGroup[] l_deviceGroupArray = new DeviceGroup[l_vDeviceGroups.size()];
    l_vDeviceGroups.copyInto(l_deviceGroupArray);
    return l_deviceGroupArray;
  }

  @Override
  public Component getCurrentOSH() {
    // Created once and reused until terminate() clears it.
    if (m_newOnScrHelp == null) {
      m_newOnScrHelp = OnlineHelpSnippetManager.getInstance().createOnScrHelpWText(onScrHelpTxt,
          device);
    }
    return m_newOnScrHelp;
  }

  private final boolean needsInit(DeviceGroup group) {

    String l_conditionName = group.getConditionName();
    // Groups without a condition are always initialized; those with one only while it is true.
    if (l_conditionName != null) {
      ICondition l_condition = device.getCondition(l_conditionName);
      Assert.evalAssertion(l_condition != null);
      return l_condition.getState();
    } else {
      return true;
    }

  }

  /**
   * {@inheritDoc}
   * 
   * @see de.galrivio.sopas.framework.frontend.devicepage.controlstate.IControlStateProvider#getControlState()
   */
  @Override
  public ControlState getControlState() {
    return csm.getControlState();
  }

}
