/*
 * Builds a framed Swing group panel for a device page from a GroupInfo description. The
 * constructor takes the visibility levels and the label-alignment strategy from that description.
 * initialize() then sets the title and border and fills the panel in a fixed order: top text
 * blocks, the elements of each edit block, bottom text blocks, and the group-info content. The
 * title can follow a device parameter through a listener that updateLabel() registers and
 * terminate() removes. DAControl instances are cached per ControlInfo, and show/hide events are
 * forwarded to the direct children of innerContainer.
 */
package de.galrivio.sopas.framework.frontend.devicepage.dynamic;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.device.integration.DAControlFactory;
import de.galrivio.sopas.device.integration.DAControlWrapper;
import de.galrivio.sopas.framework.common.ParameterListenerAdapter;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.DeviceGroup;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.framework.frontend.devicepage.ETTextBlock;
import de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment.DeviceGroupAlignAllHelper;
import de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment.DeviceGroupAlignmentHelper;
import de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment.ILabelAlignmentHelper;
import de.galrivio.sopas.framework.frontend.devicepage.util.GroupUtil;
import de.galrivio.sopas.framework.frontend.interfaces.IEditElement;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.EditBlockInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.EditElementInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.EmptyElementInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.GroupImageInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.GroupInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.GroupInfoInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.IEditBlockElement;
import de.galrivio.sopas.framework.sudd.vid.devicepages.LineBreakInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.LineSeparatorInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ResourceSet;
import de.galrivio.sopas.framework.sudd.vid.devicepages.TextBlockInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.TextElementInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.TextPieceInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * The Class DynamicDeviceGroup.
 */
public class DynamicDeviceGroup extends DeviceGroup implements IShowable{

  /** The Constant LOG. */
  private static final Logger LOG =
      Logger.getLogger(DynamicDeviceGroup.class.getName());
  
  /**
   * Description that drives the whole panel; every add* method reads its part from here, so it
   * must be fully populated before initialize() runs.
   */
  private final GroupInfo m_groupInfo;

  /** The m_alignment helper. */
  private final ILabelAlignmentHelper m_alignmentHelper;

  /** The m_da control cache. */
  private Map<ControlInfo, DAControl> m_daControlCache = 
      new HashMap<ControlInfo, DAControl>();
  
  /**
   * Set only when updateLabel() found the label parameter on the device; terminate() removes it
   * from that parameter under the same conditions and clears it, so the listener is registered at
   * most once per initialize/terminate cycle.
   */
  private LabelVariableListener m_labelVariableListener;

  /**
   * Instantiates a new dynamic device group.
   * 
   * @param groupInfo the group info
   */
  public DynamicDeviceGroup(GroupInfo groupInfo) {
    // The parent gets no name, and the group's user-level range comes from the integer levels in
    // the visibility constraints, converted through UserLevel.fromInt, along with the enable
    // condition name.
    super(null, 
        UserLevel.fromInt(groupInfo.getVisibilityConstraints().getMinUserLevel().intValue()),
        UserLevel.fromInt(groupInfo.getVisibilityConstraints().getMaxUserLevel().intValue()),
        groupInfo.getVisibilityConstraints().getEnableConditionName());

    m_groupInfo = groupInfo;
    // Only the key is stored here; updateLabel() builds the ResourceSet from the same key later,
    // when the device is available.
    setResourceSet(groupInfo.getResourceSetKey());

    // The chosen helper is shared by every edit element and user control added later, so all of
    // them are aligned by one strategy for this group.
    if (groupInfo.isAlignAllControls()) {
      m_alignmentHelper = new DeviceGroupAlignAllHelper(this);
    }
    else {
      m_alignmentHelper = new DeviceGroupAlignmentHelper(this);
    }
  }

  /**
   * Initialize.
   */
  @Override
  public void initialize() {

    // The layout from the description is applied before the superclass initialization and before
    // any element is added. addEditElements() later compares strLayout to decide whether line
    // breaks are honoured.
    setLayout(m_groupInfo.getLayout());
    super.initialize();

    Border l_inner = BorderFactory.createBevelBorder(BevelBorder.RAISED);
    // Same RGB value as the panel background set below, so the outer one-pixel line blends into
    // the panel and only the raised bevel stands out.
    Border l_outer = new LineBorder(new Color(0xD8, 0xDA, 0xD5), 1);

    // Must run before createTitle(), which reads the label field that updateLabel() may have just
    // set.
    updateLabel();
    
    JPanel l_title = createTitle(label, 5);
    add(l_title, BorderLayout.NORTH);

    setBackground(new Color(0xD8, 0xDA, 0xD5));
    // The line border wraps the bevel; CompoundBorder takes the outer border first.
    setBorder(new CompoundBorder(l_outer, l_inner));

    // Order here is the visual order: top texts, then edit blocks, then bottom texts, then the
    // separate group-info content.
    addTopTextBlocks();
    addEditElements();
    addBottomTextBlocks();
    
    setGroupInfo();
    
  }
  
  /**
   * Mirrors the registration test in updateLabel(), so the listener is only removed from a
   * parameter it could have been added to. The superclass teardown runs last.
   */
  @Override
  public void terminate() {
    // Optional: Required group label variable might change during run time.
    if (m_groupInfo.getLabelVariable() != null) {
      String l_labelVariableName = m_groupInfo.getLabelVariable();
      if (l_labelVariableName != null && device.getParameter(l_labelVariableName) != null) {
        device.getParameter(l_labelVariableName).removeParameterListener(m_labelVariableListener);
        m_labelVariableListener = null;
      }
    }
    super.terminate();
  }
  
  /**
   * Chooses the caption in order of precedence. If a resource set key exists, its caption wins and
   * the caption key is not consulted, even when that caption is null. Otherwise the caption key is
   * resolved through Resources. A label variable then passes the result through
   * getDeviceGroupCaption. A null result leaves the current label untouched.
   */
  private void updateLabel() {
    
    String l_label = null;
    ResourceSet l_resourceSet = null;
    if (m_groupInfo.getResourceSetKey() != null) {
      l_resourceSet = new ResourceSet(m_groupInfo.getResourceSetKey(), device);
    }
    
    if (l_resourceSet != null) {
      l_label = l_resourceSet.getCaption();
    }
    else {
      String l_captionKey = m_groupInfo.getCaptionKey();
      if (l_captionKey != null) {
        l_label = Resources.getText(device, l_captionKey);
      }
    }
    
    if (m_groupInfo.getLabelVariable() != null) {

      String l_labelVariableName = m_groupInfo.getLabelVariable();
      // The caption found so far goes in together with the variable name, and whatever
      // getDeviceGroupCaption returns replaces it.
      l_label = DeviceGroup.getDeviceGroupCaption(device, l_label, l_labelVariableName);
      
      // The listener is attached only when the device actually has this parameter; otherwise the
      // caption stays fixed after this call.
      if (l_labelVariableName != null && device.getParameter(l_labelVariableName) != null) {
        m_labelVariableListener = new LabelVariableListener();
        device.getParameter(l_labelVariableName).addParameterListener(
            m_labelVariableListener);
      }
    }
    
    if (l_label != null) {
      setLabel(l_label);
    }
  }

  private void addTopTextBlocks() {
    addTextBlocks(m_groupInfo.getTopTextBlocks());
  }
  
  /**
   * Every block is followed by a new line, so three blocks produce three text rows, each ending in
   * a break. An empty array adds nothing.
   */
  private void addTextBlocks(TextBlockInfo[] textBlocks) {
    for (int i = 0; i < textBlocks.length; i++) {
      addTextBlock(textBlocks[i]);
      addNewLine();
    }
  }
  
  /**
   * Walks the edit blocks and their elements in description order and dispatches on the runtime
   * type of each element. An element of any other type is skipped without a log entry.
   */
  private void addEditElements() {
    EditBlockInfo[] l_editBlockInfos = m_groupInfo.getEditBlockInfos();
    for (int i = 0; i < l_editBlockInfos.length; i++) {
      EditBlockInfo l_editBlockInfo = l_editBlockInfos[i];
      IEditBlockElement[] l_editBlockElements = l_editBlockInfo.getElementInfos();
      for (int j = 0; j < l_editBlockElements.length; j++) {
        IEditBlockElement l_editBlockElementInfo = l_editBlockElements[j];
        if (l_editBlockElementInfo instanceof EditElementInfo) {
          EditElementInfo l_editElementInfo = (EditElementInfo) l_editBlockElementInfo;
          addEditElement(l_editElementInfo);
        }
        else if (l_editBlockElementInfo instanceof LineSeparatorInfo) {
          LineSeparatorInfo l_separatorElementInfo = (LineSeparatorInfo) l_editBlockElementInfo;
          addSeparator(l_separatorElementInfo);
        }
        else if (l_editBlockElementInfo instanceof EmptyElementInfo) {
          EmptyElementInfo l_emptyElementInfo = (EmptyElementInfo) l_editBlockElementInfo;
          addEmptyElement(l_emptyElementInfo);
        }
        else if (l_editBlockElementInfo instanceof LineBreakInfo) {
          // ignore line break for gridbaglayout
          if (!"GRIDBAGLAYOUT".equals(strLayout)) {
            // Outside the grid-bag layout a line break becomes a new row. In grid-bag mode
            // positions come from each element's KEY_GRIDBAGCONSTRAINTS instead.
            addNewLine();
          }
        }
        else if (l_editBlockElementInfo instanceof TextElementInfo) {
          TextElementInfo l_textElementInfo = (TextElementInfo) l_editBlockElementInfo;
          addTextElement(l_textElementInfo);
        }
        else if (l_editBlockElementInfo instanceof ControlInfo) {
          ControlInfo l_userControlInfo = (ControlInfo) l_editBlockElementInfo;
          addUserControl(l_userControlInfo);
        }
      }
    }
  }

  /**
   * Forms the resource key "bean.argID". For example, bean "Filter" with argID "Mode" gives
   * "Filter.Mode", and a null argID gives "Filter." with the trailing dot kept.
   */
  private String buildEditElementName(EditElementInfo editElementInfo) {
    StringBuffer l_elementName = new StringBuffer();
    l_elementName.append(editElementInfo.getBean());
    l_elementName.append(".");
    String l_argID = editElementInfo.getArgID();
    if (l_argID != null) {
      l_elementName.append(l_argID);
    }
    return l_elementName.toString();
  }
  
  /**
   * The extra new line goes in only when there is at least one bottom block, which separates them
   * from the last edit row. A null array adds nothing at all.
   */
  private void addBottomTextBlocks() {
    TextBlockInfo[] l_bottomTextBlocks = m_groupInfo.getBottomTextBlocks();
    if (l_bottomTextBlocks != null) {
      if (l_bottomTextBlocks.length > 0) {
        addNewLine();
      }
      addTextBlocks(l_bottomTextBlocks);
    }
  }

  /**
   * Fills the inherited groupInfo list rather than the main panel. Without a group image, each
   * text block becomes an ETTextBlock with a fixed background colour. With an image, only a
   * centred icon label is added and any text blocks are ignored.
   */
  private void setGroupInfo () {
    GroupInfoInfo l_groupInfoInfo = m_groupInfo.getGroupInfo();
    if (l_groupInfoInfo != null) {
      GroupImageInfo l_groupImageInfo = l_groupInfoInfo.getGroupImageInfo();
      // No group-image defined:
      if (l_groupImageInfo == null) {
        TextBlockInfo[] l_textBlockInfos = l_groupInfoInfo.getTextBlocks();
        for (int i = 0; i < l_textBlockInfos.length; i++) {
          List<Map<?, ?>> l_textPieces = createTextPieces(l_textBlockInfos[i].getTextPieces());
          
          ETTextBlock l_textBlock = new ETTextBlock();
          INamedValues l_args = new NamedValues();
          l_args.setValue("KEY_TEXTPIECES", l_textPieces);
          l_args.setValue("KEY_BG_COLOR", new Color(0xFF, 0xF0, 0xD9));
          l_textBlock.setArguments(l_args);
          
          // The block is wrapped by initEditElement without caption, tooltip or help, and then
          // collected into the group-info list instead of being added to the panel.
          componentToAdd = 
              initEditElement(null, null, null, l_textBlock);
  
          addToGroupInfo(componentToAdd);
        }
      }
      // Group-image defined:
      else {
        JLabel l_icon = new JLabel();
        l_icon.setIcon(FrontendResources.getIcon(device, l_groupImageInfo
            .getGroupImageName()));
        l_icon.setHorizontalAlignment(SwingConstants.CENTER);
        addToGroupInfo(l_icon);
      }
    }
  }
  
  /**
   * The list is created lazily on the first add and keeps entries in insertion order.
   */
  public void addToGroupInfo(JLabel component) {
    if (groupInfo == null) {
      groupInfo = new ArrayList<Object>();
    }
    
    groupInfo.add(component);
  }
  
  /**
   * GroupUtil builds the separator with this element's own visibility range and enable condition.
   * Its grid-bag constraints are stored in its arguments before initEditElement, so they are
   * present when the separator is wrapped and added.
   */
  private void addSeparator(LineSeparatorInfo pageElementInfo) {

    VisibilityConstraints l_visibilityConstraints = pageElementInfo.getVisibilityConstraints();
    ETEditElement l_editElement = GroupUtil.createSeparator(
        UserLevel.fromInt(l_visibilityConstraints.getMinUserLevel().intValue()), 
        UserLevel.fromInt(l_visibilityConstraints.getMaxUserLevel().intValue()), 
        l_visibilityConstraints.getEnableConditionName());
    INamedValues l_args = l_editElement.getArguments();
    l_args.setValue("KEY_GRIDBAGCONSTRAINTS", pageElementInfo.getGridBagConstraints());

    ETEditElement l_componentToAdd = initEditElement(null, null, null, l_editElement);
    addSeparator(l_componentToAdd);

  }
  
  /**
   * Top and bottom blocks are always visible across the full UserLevel.MIN to MAX range, with no
   * enable condition and no grid-bag constraints, unlike addTextElement().
   */
  private void addTextBlock(TextBlockInfo textBlockInfo) {

    List<?> l_textPieces = createTextPieces(textBlockInfo.getTextPieces());
    ETTextBlock l_textBlock = 
        GroupUtil.createTextElement(l_textPieces, UserLevel.MIN, UserLevel.MAX, null);
    componentToAdd = initEditElement(null, null, null, l_textBlock);

    addComponent(componentToAdd);
  }
  
  /**
   * Text elements inside edit blocks take their own visibility range, enable condition and
   * grid-bag constraints from the description.
   */
  private void addTextElement(TextElementInfo textElementInfo) {

    List<?> l_textPieces = createTextPieces(textElementInfo.getTextPieces());
    VisibilityConstraints l_visibilityConstraints = textElementInfo.getVisibilityConstraints();
    ETTextBlock l_textBlock = GroupUtil.createTextElement(l_textPieces, 
        UserLevel.fromInt(l_visibilityConstraints.getMinUserLevel().intValue()), 
        UserLevel.fromInt(l_visibilityConstraints.getMaxUserLevel().intValue()), 
        l_visibilityConstraints.getEnableConditionName());
    INamedValues l_args = l_textBlock.getArguments();
    l_args.setValue("KEY_GRIDBAGCONSTRAINTS", textElementInfo.getGridBagConstraints());

    componentToAdd = initEditElement(null, null, null, l_textBlock);

    addComponent(componentToAdd);
  }
  
  /**
   * Builds one map per piece and keeps the description order; an empty array yields an empty list.
   */
  private List<Map<?, ?>> createTextPieces(TextPieceInfo[] textPieceInfos) {
    List<Map<?, ?>> l_textPieces = new ArrayList<Map<?, ?>>();
    for (int i = 0; i < textPieceInfos.length; i++) {
      Map<?, ?> l_textPiece = createTextPiece(textPieceInfos[i]);
      l_textPieces.add(l_textPiece);
    }
    return l_textPieces;
  }

  /**
   * Each piece carries its own visibility range, enable condition and optional action name,
   * resolved against the device by GroupUtil.
   */
  private Map<?, ?> createTextPiece(TextPieceInfo textPieceInfo) {
    return GroupUtil.createTextPiece(device, 
        textPieceInfo.getText(), 
        UserLevel.fromInt(textPieceInfo.getVisibilityConstraints().getMinUserLevel().intValue()), 
        UserLevel.fromInt(textPieceInfo.getVisibilityConstraints().getMaxUserLevel().intValue()), 
        textPieceInfo.getVisibilityConstraints().getEnableConditionName(),
        textPieceInfo.getActionName());
  }
  
  /**
   * Adds a filler element from createFillElement(); the description object does not influence it.
   */
  private void addEmptyElement(EmptyElementInfo emptyElementInfo) {
    ETEditElement l_componentToAdd = 
        createFillElement();
    addComponent(l_componentToAdd);
  }
  
  /**
   * Looks up the bean by the name built from bean and argID. A DAControl found this way is
   * rejected with a log entry and not shown, because such controls are only accepted through
   * addUserControl(). Any other non-null bean is cast to IEditElement, so a bean of another type
   * ends in a ClassCastException.
   */
  private void addEditElement(EditElementInfo editElementInfo) {
    
    String l_eeName = buildEditElementName(editElementInfo);
    Object l_bean = FrontendResources.getBean(device, l_eeName);
    // handle DAControl instance 
    if (l_bean instanceof DAControl) {
      LOG.severe("DevicePage Description Error:\n"
          + "\tPlease Use <UserControl> for integrating DAControls.\n"
          + "\tSupport for DAControls via <EditElement> has been suspended.");
      return;
    }
    
    IEditElement l_editElement = (IEditElement) l_bean;
    INamedValues l_args = null;
    // A missing bean is logged and nothing is added, so the rest of the group still builds.
    if (l_editElement == null) {
      log.log(Level.SEVERE, "editElement {0} does not exist in the resources", l_eeName);
    }
    else {
      // A fresh NamedValues, whose parent is set to the element's existing arguments, receives the
      // per-use values below. The bean's own argument object is not written to.
      l_args = new NamedValues();
      l_args.setParent(l_editElement.getArguments());
      l_editElement.setArguments(l_args);
      UserLevel l_editElementMinUserLevel =
          UserLevel.fromInt(editElementInfo.getVisibilityConstraints().getMinUserLevel().intValue());
      UserLevel l_editElementMaxUserLevel =
          UserLevel.fromInt(editElementInfo.getVisibilityConstraints().getMaxUserLevel().intValue());
      l_args.setValue("KEY_MIN_USERLEVEL", l_editElementMinUserLevel);
      l_args.setValue("KEY_MAX_USERLEVEL", l_editElementMaxUserLevel);
      l_args.setValue("KEY_GRIDBAGCONSTRAINTS", editElementInfo.getGridBagConstraints());
      
      String l_conditionName = 
          editElementInfo.getVisibilityConstraints().getEnableConditionName();
      // An empty or null condition name is never stored, so KEY_CONDITION is only present when a
      // real condition exists.
      if (l_conditionName != null && l_conditionName.length() > 0) {
        l_args.setValue("KEY_CONDITION", l_conditionName);
      } 
      
      // The caption, tooltip, help ID and on-screen help text all come from the element's resource
      // set, so a missing key shows up as null values in these.
      ResourceSet l_resourceSet = new ResourceSet(editElementInfo.getResourceSetKey(), device);
      String l_caption = l_resourceSet.getCaption();
      String l_toolTip = l_resourceSet.getToolTip();
      String l_helpID = l_resourceSet.getHelpID();
      String l_onScrHelpTxt = l_resourceSet.getOnScrHelp();

      componentToAdd = initEditElement(l_caption, l_toolTip,
          l_helpID, l_onScrHelpTxt, l_editElement);
      // The alignment helper is only attached to a non-null result, but addComponent() is called
      // in both cases.
      if (componentToAdd != null) {
        componentToAdd.setAlignmentHelper(m_alignmentHelper);
      }
      addComponent(componentToAdd);
    }
  }

  /**
   * Adds the user control.
   * 
   * @param userControlInfo the user control info
   */
  private void addUserControl(ControlInfo userControlInfo) {
    DAControl l_daControl = instantiateDAControl(userControlInfo, device);
    if (l_daControl != null) {
      ETEditElement l_editElement =
          new DAControlWrapper(l_daControl, userControlInfo);
      INamedValues l_args = null;
      if (l_editElement != null) {
        l_args = new NamedValues();
        l_args.setParent(l_editElement.getArguments());
        l_editElement.setArguments(l_args);
        UserLevel l_editElementMinUserLevel =
            UserLevel.fromInt(userControlInfo.getVisibilityConstraints()
                .getMinUserLevel().intValue());
        UserLevel l_editElementMaxUserLevel =
            UserLevel.fromInt(userControlInfo.getVisibilityConstraints()
                .getMaxUserLevel().intValue());
        l_args.setValue("KEY_MIN_USERLEVEL", l_editElementMinUserLevel);
        l_args.setValue("KEY_MAX_USERLEVEL", l_editElementMaxUserLevel);
        l_args.setValue("KEY_GRIDBAGCONSTRAINTS", userControlInfo.getGridBagConstraints());
        
        String l_conditionName = 
            userControlInfo.getVisibilityConstraints().getEnableConditionName();
        if (l_conditionName != null && l_conditionName.length() > 0) {
          l_args.setValue("KEY_CONDITION", l_conditionName);
        } 
        l_args.setValue("KEY_GRIDBAGCONSTRAINTS", userControlInfo.getGridBagConstraints());
        
        l_editElement.setAlignmentHelper(m_alignmentHelper);
        
        // Caption, tooltip and help are all passed as null, so any such text comes from the
        // wrapper and its ControlInfo, not from a resource set.
        componentToAdd = initEditElement(null, null, null, null, l_editElement);
        addComponent(componentToAdd);
      }
    }

  }
  /**
   * Returns the cached {@link DAControl} for the given control info or
   * creates a new one. Instances are cached, except for the SCU log control.
   *  
   * @param userControlInfo the user control info
   * @param packageEntity the package entity
   * @return the DAControl
   */
  private DAControl instantiateDAControl(
      ControlInfo userControlInfo, 
      IPackageEntity packageEntity) {
    // Lookup uses the equals/hashCode of ControlInfo, so an equal description on this group
    // returns the same instance. A null from the factory is still stored, but the next lookup
    // again sees null and calls the factory again. Controls of the excluded class name are never
    // stored, so each call creates a new one.
    DAControl l_control = 
        m_daControlCache.get(userControlInfo);
    if (l_control == null) {
      l_control = 
          DAControlFactory.createCompatibleDAControl(userControlInfo, packageEntity);
      if (!userControlInfo.getClassName().equals(
          "de.galrivio.sopas.devices.scu.frontend.devicepage.log.swingdac.ETSCULog")) {
        m_daControlCache.put(userControlInfo, l_control);
      }
    }
    return l_control;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void componentHidden() {

    // Only direct children of innerContainer are told; IShowable components nested deeper rely on
    // those children to pass the event on.
    Component[] l_components = innerContainer.getComponents();
    for (int i = 0; i < l_components.length; i++) {
      Component l_component = l_components[i];
      if (l_component instanceof IShowable) {
        IShowable l_showable = (IShowable) l_component;
        l_showable.componentHidden();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void componentShown() {
    // Same traversal as componentHidden(), so the children see matching show and hide events.
    Component[] l_components = innerContainer.getComponents();
    for (int i = 0; i < l_components.length; i++) {
      Component l_component = l_components[i];
      if (l_component instanceof IShowable) {
        IShowable l_showable = (IShowable) l_component;
        l_showable.componentShown();
      }
    }
  }
  
  /**
   * Optional: Required group label variable might change during run time.
   */
  private class LabelVariableListener extends ParameterListenerAdapter {
    /**
     * Keeps the current label unless the new value is a String with non-whitespace content. For
     * example, "  " or an Integer leaves the title as it is, and "Zone 2" replaces it. The raw
     * value is used as given, without the getDeviceGroupCaption step from updateLabel(), and
     * setLabel is called even when nothing changed.
     */
    @Override
    public void valueChanged(Object src, Object newValue) {

      final String l_oldValue = DynamicDeviceGroup.this.getLabel();
      String l_newValue = l_oldValue;
      
      if (newValue instanceof String && 
          newValue != null && 
          !((String) newValue).trim().isEmpty()) {
        l_newValue = (String) newValue;
      }

      DynamicDeviceGroup.this.setLabel(l_newValue);      
    }
  }
}
