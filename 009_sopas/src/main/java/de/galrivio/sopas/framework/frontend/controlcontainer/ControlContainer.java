package de.galrivio.sopas.framework.frontend.controlcontainer;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IContextFactory;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IControlGroupContext;
import de.galrivio.sopas.framework.frontend.controlcontainer.groupinfo.IGroupInfoComponentFactory;
import de.galrivio.sopas.framework.frontend.devicepage.layout.GroupLayout;
import de.galrivio.sopas.framework.frontend.devicepage.layout.NewLine;
import de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment.ControlContainerAlignmentHelper;
import de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment.DAControlLayoutFactory;
import de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment.ILabelAlignmentHelper;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.IControlGroupElement;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.LineBreakInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.LineSeparatorInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ResourceSet;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

/**
 * ControlContainer is responsible to create a Java-Swing component suitable to contain a set of controls <link>DAControl</link>.
 * Currently supported layout types are grid bag and group layout.
 * This container can be build recursively.
 */
public abstract class ControlContainer {
  /**
   * Compared ignoring case with the layout value of the group info. A null or any other value
   * selects the group layout.
   */
  static final protected String LAYOUT_GRIDBAG = "GRIDBAGLAYOUT";

  private static final Logger LOG = Logger.getLogger(ControlContainer.class.getName());

  private final ControlContainerAlignmentHelper m_layoutHelper;

  /**
   * caption.
   */
  private String m_caption;

  /**
   * ControlGroup control.
   */
  private JPanel m_component;

  /**
   * context.
   */
  private IControlGroupContext m_context;

  /**
   * controls.
   */
  private List<DAControl> m_controls;

  /**
   * nested control groups.
   */
  private List<ControlContainer> m_nestedGroups;

  /**
   * device.
   */
  private IDeviceObject m_device;

  /**
   * help ID.
   */
  private String m_helpId;

  /**
   * info.
   */
  private final ControlGroupInfo m_info;

  /**
   * listeners.
   */
  protected final Set<IControlContainerListener> m_listeners = new HashSet<IControlContainerListener>();

  /**
   * icon.
   */
  protected Image m_icon;

  /**
   * name.
   */
  private final String m_name;

  /**
   * onscreen help.
   */
  private String m_onScrHelp;

  /**
   * policy.
   */
  private ControlGroupPolicy m_policy;

  /**
   * listener for changes in policy.
   */
  private IControlGroupPolicyListener m_policyListener;

  /**
   * tool tip.
   */
  private String m_toolTip;

  /**
   * context factory.
   */
  private final IContextFactory m_contextFactory;

  /**
   * standard constructor.
   * 
   * @param groupInfo
   *          group information
   * @param factory
   *          context factory
   */
  public ControlContainer(final ControlGroupInfo groupInfo, final IContextFactory factory) {
    m_info = groupInfo;
    m_name = groupInfo.getName();
    m_contextFactory = factory;
    m_layoutHelper = new ControlContainerAlignmentHelper(this);
  }

  /**
   * Helper for adjustment of group components related to adjusting labels.
   * 
   * @return layout helper
   */
  protected ILabelAlignmentHelper getAlignmentHelper() {
    return m_layoutHelper;
  }

  /**
   * add control group listener.
   * 
   * @param listener
   *          listener
   */
  public final void addControlContainerPolicyListener(final IControlContainerListener listener) {
    m_listeners.add(listener);
  }

  /**
   * @return the caption
   */
  public final String getCaption() {
    return m_caption;
  }

  /**
   * Get the swing component of control group.
   * 
   * @return swing component
   */
  public JComponent getComponent() {
    return m_component;
  }

  /**
   * Get the corresponding control group info.
   * 
   * @return control group info
   */
  public final ControlGroupInfo getControlGroupInfo() {
    return m_info;
  }

  /**
   * @return the icon
   */
  public final Image getIcon() {
    return m_icon;
  }

  /**
   * get name.
   * 
   * @return name
   */
  public final String getName() {
    return m_name;
  }

  /**
   * get control group policy.
   * 
   * @return the control group policy
   */
  public final ControlGroupPolicy getPolicy() {
    return m_policy;
  }

  /**
   * Get the variables related to all controls of this group and its nested groups.
   * 
   * @return unmodifiable collection of related variables
   */
  public final Collection<IDAVariable> getRelatedVariables() {
    // A set, so a variable used by several controls or groups appears once. Each call builds a new
    // set, so the result does not follow later changes.
    final Set<IDAVariable> l_relatedVariables = new HashSet<IDAVariable>();

    // add variables for all controls
    for (DAControl l_control : m_controls) {
      l_relatedVariables.addAll(l_control.getRelatedVariables());
    }

    // add variables for all control groups
    for (ControlContainer l_container : m_nestedGroups) {
      l_relatedVariables.addAll(l_container.getRelatedVariables());
    }

    return Collections.unmodifiableCollection(l_relatedVariables);
  }

  /**
   * @return the toolTip
   */
  public final String getToolTip() {
    return m_toolTip;
  }

  /**
   * Initialize the control group.
   * 
   * @param context
   *          the context
   * @param groupInfoComponentFactory
   *          the GroupInfoComponentFactory
   */
  public void initialize(final IControlGroupContext context, final IGroupInfoComponentFactory groupInfoComponentFactory) {
    m_context = context;
    m_device = m_context.getDeviceObject();

    m_policyListener = createPolicyListener();

    // The panel must exist before initResources and initContainerLayout, which store help
    // properties and the layout on it, and before the control contexts below are created with it
    // as parent.
    m_component = new JPanel();
    // Runs after m_device is set, because resources and the icon are resolved against the device.
    // It also runs before initContainerLayout, because ControlGroup names its group layout after
    // the caption read here.
    initResources(groupInfoComponentFactory);

    initContainerLayout();

    // Created anew on each initialize. Before initialize and after terminate, the query methods
    // that iterate these lists throw NullPointerException.
    m_controls = new ArrayList<DAControl>();
    m_nestedGroups = new ArrayList<ControlContainer>();

    final List<DAControlPolicy> l_controlPolicies = new ArrayList<DAControlPolicy>();
    final List<ControlGroupPolicy> l_controlGroupPolicies = new ArrayList<ControlGroupPolicy>();

    final List<IControlGroupElement> l_controlInfos = (List<IControlGroupElement>) getControlGroupInfo().getControlGroupElements();
    // Elements are added in list order, and in the group layout this order is the on-screen order.
    for (int i = 0; i < l_controlInfos.size(); i++) {
      final IControlGroupElement l_element = l_controlInfos.get(i);
      if (l_element instanceof ControlInfo) {
        final ControlInfo l_controlInfo = (ControlInfo) l_element;

        // A control whose class is missing or cannot be created yields null and is skipped,
        // leaving no placeholder. The same happens to every control when no device is set.
        final DAControl l_control = instantiateControl(l_controlInfo);
        if (l_control != null) {
          final IDAControlContext l_controlContext = m_contextFactory.createControlContext(m_context, getComponent(), l_controlInfo);

          l_control.initialize(l_controlContext);

          // A control without a policy takes no part in the group's consistent, synchron and
          // visible state.
          final DAControlPolicy l_policy = l_control.getPolicy();
          if (l_policy != null) {
            l_controlPolicies.add(l_policy);
          }

          // The label layout is set before the component is added to the panel.
          setDAControlLayout(l_control, l_controlInfo.isCompactLayout());

          m_controls.add(l_control);

          addComponentToGroup(l_control.getComponent(), l_controlInfo.getGridBagConstraints());
        }
      } else if (l_element instanceof LineBreakInfo) {
        // In grid bag layout the constraints of each element place it, so a line break adds
        // nothing. The group layout needs an explicit NewLine.
        if (!isGridBagLayout()) {
          addComponentToGroup(new NewLine(1), null);
        }
      } else if (l_element instanceof LineSeparatorInfo) {
        // The separator uses its constraints only in grid bag layout. Otherwise it is followed by
        // a NewLine so the next element starts on its own line.
        final LineSeparatorInfo l_lineSeparatorInfo = (LineSeparatorInfo) l_element;
        addComponentToGroup(new JSeparator(), l_lineSeparatorInfo.getGridBagConstraints());
        if (!isGridBagLayout()) {
          addComponentToGroup(new NewLine(1), null);
        }
      } else if (l_element instanceof ControlGroupInfo) {
        final ControlGroupInfo l_controlGroupInfo = (ControlGroupInfo) l_element;
        // Every nested element becomes a NestedGroup sharing this factory. Its initialize builds
        // its whole subtree before its policy is collected below.
        final NestedGroup l_group = new NestedGroup(l_controlGroupInfo, m_contextFactory);

        // The nested context uses the container and device of this group's context, not this
        // panel. The nested panel is then added below like a control component.
        final IControlGroupContext l_context = m_contextFactory.createControlGroupContext(l_controlGroupInfo, context.getContainer(),
            context.getDeviceObject());

        l_group.initialize(l_context, groupInfoComponentFactory);

        l_controlGroupPolicies.add(l_group.getPolicy());
        m_nestedGroups.add(l_group);
        addComponentToGroup(l_group.getComponent(), l_controlGroupInfo.getGridBagConstraints());
      } else {
        // An unknown element type is logged and skipped, and the rest of the group is still built.
        LOG.log(Level.SEVERE, new StringBuilder("Cannot add unknown element type: ").append(l_element).toString());
      }
    }

    // create control group policy
    m_policy = createControlGroupPolicy();
    m_policy.initialize(m_context, Collections.unmodifiableList(l_controlPolicies), Collections.unmodifiableList(l_controlGroupPolicies));
    m_policy.addControlGroupPolicyListener(m_policyListener);
    m_policy.fireStates();
  }

  /**
   * Apply the label alignment layout to the component of the given control, if one is created.
   * 
   * @param control
   *          control
   * @param compactLayout
   *          true for compact layout
   */
  private void setDAControlLayout(final DAControl control, final boolean compactLayout) {
    final LayoutManager l_controlLayout = DAControlLayoutFactory.createLayout(control, this.getAlignmentHelper(), compactLayout);
    if (l_controlLayout != null) {
      control.getComponent().setLayout(l_controlLayout);
    }
  }

  /**
   * remove control group listener.
   * 
   * @param listener
   *          listener
   */
  public final void removeControlContainerPolicyListener(final IControlContainerListener listener) {
    m_listeners.remove(listener);
  }

  /**
   * Free resources and delete all references.
   */
  public void terminate() {
    // The policy is detached and terminated before the children, so state events from controls
    // being torn down no longer reach InnerPolicyListener. Every step is null-guarded, so
    // terminate does no harm before initialize or when called twice.
    if (m_policy != null) {
      m_policy.removeControlGroupPolicyListener(m_policyListener);
      m_policy.terminate();
    }

    if (m_controls != null) {
      for (DAControl l_daControl : m_controls) {
        final String l_name = l_daControl.getName();

        // A failing control is logged by name and the remaining controls are still terminated. The
        // thrown object itself is not logged.
        try {
          l_daControl.terminate();
        }
        catch (Throwable e) {
          LOG.log(Level.SEVERE, new StringBuilder("Error terminating the control ").append(l_name).toString());
        }
      }

      m_controls.clear();
      m_controls = null;
    }

    if (m_nestedGroups != null) {
      for (ControlContainer l_container : m_nestedGroups) {
        // Each nested group terminates its own policy, controls and nested groups.
        l_container.terminate();
      }

      m_nestedGroups.clear();
    }
    m_nestedGroups = null;

    // free resources
    if (m_component != null) {
      // Detaches all control, separator and nested group components from the panel.
      m_component.removeAll();
      m_component = null;
    }

    m_policyListener = null;
    m_context = null;
  }

  /**
   * @param component
   *          component to add
   * @param constraints
   *          layout constraints, used only for grid bag layout
   */
  protected void addComponentToGroup(final JComponent component, final Object constraints) {
    // Constraints are ignored for the group layout, so callers pass null there.
    if (isGridBagLayout()) {
      getComponent().add(component, constraints);
    }
    else {
      getComponent().add(component);
    }
  }

  /**
   * Handle specific information of control group info.
   * 
   * @param controlGroupInfo
   *          control group info
   */
  protected void handleControlGroupInfo(final ControlGroupInfo controlGroupInfo) {
    // nothing to do yet
    // to be override by subclasses
  }

  /**
   * Create correct policy depending on conrete implementation of control group.
   * 
   * @return instance of policy
   */
  protected ControlGroupPolicy createControlGroupPolicy() {
    return new ControlGroupPolicy();
  }

  /**
   * Creates a new listener for the policy state of the control group.
   * 
   * @return inner policy listener
   */
  protected IControlGroupPolicyListener createPolicyListener() {
    return new InnerPolicyListener();
  }

  /**
   * initialize the control container layout.
   */
  protected void initContainerLayout() {
    if (isGridBagLayout()) {
      getComponent().setLayout(new GridBagLayout());
    }
    else {
      // The group layout is named after the group name. ControlGroup replaces it with one named
      // after the caption.
      getComponent().setLayout(new GroupLayout(getControlGroupInfo().getName()));
    }

    // Transparent and without padding; ControlGroup sets its own border.
    getComponent().setOpaque(false);
    getComponent().setBorder(new EmptyBorder(0, 0, 0, 0));
  }

  /**
   * Is layout grid bag? Overwrite in subclass if necessary.
   * 
   * @return true if layout is grid bag, else false
   */
  protected boolean isGridBagLayout() {
    final String l_layout = getControlGroupInfo().getLayout();

    return ControlContainer.LAYOUT_GRIDBAG.equalsIgnoreCase(l_layout);
  }

  /**
   * Initialize string resources.
   * 
   * @param groupInfoComponentFactory
   *          GroupInfoComponentFactory
   */
  private void initResources(final IGroupInfoComponentFactory groupInfoComponentFactory) {
    final ResourceSet l_resourceSet = new ResourceSet(getControlGroupInfo().getResourceSetKey(), m_device);

    m_caption = l_resourceSet.getCaption();
    m_onScrHelp = l_resourceSet.getOnScrHelp();
    setOnScreenHelp(groupInfoComponentFactory);
    m_helpId = l_resourceSet.getHelpID();
    setOnlineHelpId();
    m_toolTip = l_resourceSet.getToolTip();

    // initialize icon image if an icon reference exists
    if (getControlGroupInfo().getIconRef() != null) {
      // Without an icon reference, m_icon stays null until a policy event sets it.
      m_icon = FrontendResources.getImage(m_device, getControlGroupInfo().getIconRef());
    }
  }

  /**
   * Instantiate the control defined by the given user control info.
   * 
   * @param userControlInfo
   *          user control info
   * @return instance of DAControl
   */
  private DAControl instantiateControl(final ControlInfo userControlInfo) {
    DAControl l_daControl = null;
    final String l_className = userControlInfo.getClassName();

    try {
      // Without a device there is no class loader, so null is returned without a log entry.
      if (m_device == null) {
        return null;
      }

      // Loaded through the device's class loader. newInstance needs an accessible no-argument
      // constructor.
      final Class<?> l_class = m_device.getClassLoader().loadClass(l_className);

      l_daControl = (DAControl) l_class.newInstance();
    }
    catch (final ClassNotFoundException e) {
      LOG.log(Level.SEVERE, new StringBuilder("DAControl ").append(l_className).append(" not found").toString(), e);
    }
    catch (InstantiationException e) {
      LOG.log(Level.SEVERE, new StringBuilder("Error instantiating DAControl ").append(l_className).toString(), e);
    }
    catch (IllegalAccessException e) {
      LOG.log(Level.SEVERE, new StringBuilder("Error instantiating DAControl ").append(l_className).toString(), e);
    }

    return l_daControl;
  }

  /**
   * Set online help id on control group component.
   */
  private void setOnlineHelpId() {
    // A null help id removes the property, as putClientProperty does for null values.
    getComponent().putClientProperty("HelpID", m_helpId);

  }

  /**
   * Set onscreen help for control.
   * 
   * @param groupInfoComponentFactory
   */
  private void setOnScreenHelp(final IGroupInfoComponentFactory groupInfoComponentFactory) {
    if (groupInfoComponentFactory != null) {
      final Component l_comp = groupInfoComponentFactory.createOnScrHelpWText(m_onScrHelp, m_device);

      // Only a JComponent result is stored; otherwise no context help is set.
      if (l_comp != null && l_comp instanceof JComponent) {
        getComponent().putClientProperty("ContextHelp", l_comp);
      }
    }
  }

  /**
   * inner listener for control group policy changes.
   */
  class InnerPolicyListener implements IControlGroupPolicyListener {
    @Override
    public void consistentChanged(final boolean isConsistent) {
      // Each consistent or synchron event overwrites m_icon, replacing any icon loaded from the
      // icon reference. The icon therefore reflects only the latest such event.
      if (!isConsistent) {
        m_icon = FrontendResources.getIcon("LED_RED").getImage();
      }
      else {
        m_icon = null;
      }

      // propagate to all listeners
      for (IControlContainerListener l_listener : m_listeners) {
        l_listener.consistentChanged(isConsistent);
      }
    }

    @Override
    public void synchronChanged(final boolean isSynchron) {
      if (!isSynchron) {
        m_icon = FrontendResources.getIcon("LED_BLUE").getImage();
      }
      else {
        m_icon = null;
      }

      // propagate to all listeners
      for (IControlContainerListener l_listener : m_listeners) {
        l_listener.synchronChanged(isSynchron);
      }
    }

    @Override
    public void visibleChanged(final boolean isVisible) {
      // The panel is shown or hidden before the listeners are told.
      getComponent().setVisible(isVisible);

      // propagate to all listeners
      for (IControlContainerListener l_listener : m_listeners) {
        l_listener.visibleChanged(isVisible);
      }
    }
  }

  /**
   * get all visible controls of this group.
   * 
   * @return visible controls
   */
  public final DAControl[] getVisibleControls() {
    final List<DAControl> l_visibleControls = new ArrayList<DAControl>();

    // only add controls which are visible
    for (DAControl l_control : m_controls) {
      // isVisible checks only each control's own flag, not that of the enclosing panels. Controls
      // of this group come before those of nested groups.
      if (l_control.getComponent().isVisible()) {
        l_visibleControls.add(l_control);
      }
    }

    // add reference of all visible controls from subgroups
    for (ControlContainer l_container : m_nestedGroups) {
      l_visibleControls.addAll(Arrays.asList(l_container.getVisibleControls()));
    }

    return l_visibleControls.toArray(new DAControl[0]);
  }

  /**
   * getControlForComponent.
   * 
   * @param component
   *          component
   * @return DAControl
   */
  public DAControl getControlForComponent(final Component component) {
    // Matches by identity, and only among this group's own controls. Nested groups are not
    // searched, and null is returned when nothing matches.
    for (DAControl l_control : m_controls) {
      // check if control was found
      if (l_control.getComponent() == component) {
        return l_control;
      }
    }

    // if not found
    return null;
  }
}
