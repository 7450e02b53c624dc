package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IDeviceContext;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Stacks the components listed under KEY_TEXTBLOCKS from top to bottom, each one nested one panel
 * deeper than the one before.
 */
public class ETGroupInfo extends JPanel implements IViewElement { // composite pattern
  // containment parameters
  @SuppressWarnings("rawtypes")
  private ArrayList m_textBlocks = null; // Contains the strings that shall be displayed one by
  // one indicating progression to next parent

  public IViewElement m_parentView = null;
  // naming context
  private String m_name = null, m_label = null, m_helpID = "";
  private INamedValues m_arguments = null, m_results = null;
  private boolean m_bInitialized;
  private IDeviceContext m_context;

  public static final String KEY_GROUPIMAGE = "KEY_GROUPIMAGE";
  public static final String KEY_TEXTBLOCKS = "KEY_TEXTBLOCKS";
  public static final String TEXTPIECE_TEXT = "Text";
  public static final String TEXTPIECE_ACTIONNAME = "ActionName";
  public static final String TEXTPIECE_CONDITION = "Condition";
  public static final String TEXTPIECE_MINUSERLEVEL = "minUserLevel";
  public static final String TEXTPIECE_MAXUSERLEVEL = "maxUserLevel";
  public static final String TEXTPIECE_TOOLTIP = "ToolTip";
  public static final String TEXTPIECE_HELPID = "HelpID";

  public String getCurrentHelpID() {
    return m_helpID;
  }

  @Override
  public void setDevice(IDeviceObject device) {
  } // a view element is
  // either linked to
  // device or to status
  // provider

  public void initialize(IContext context) {
    // The cast requires an IDeviceContext, so any other IContext implementation throws
    // ClassCastException here.
    m_context = (IDeviceContext) context;
    setLayout(new BorderLayout());
    // The text blocks must be read before placeTextBlocks walks them, and setArguments must have
    // been called first.
    extractAllArguments();
    placeTextBlocks();
  }

  /**
   * This overload only sets the flag and builds nothing; the panels are built by
   * initialize(IContext).
   */
  public void initialize() {
    m_bInitialized = true;
  }

  public boolean isInitialized() {
    return m_bInitialized;
  }

  @SuppressWarnings("rawtypes")
  private void placeTextBlocks() {
    JPanel l_parent = this; // start with toplevel panel
    int l_blockCount = m_textBlocks.size();
    // Each block goes NORTH of the current parent, and a fresh panel in CENTER becomes the next
    // parent. Three blocks give three nested panels, with an empty panel innermost. An empty list
    // adds nothing, and every element must be a JComponent.
    for (int i = 0; i < l_blockCount; i++)
      l_parent =
          addNewPanel((JComponent) m_textBlocks.get(i), l_parent, new JPanel());
  }

  /**
   * Takes a component and puts it on the highest new level (north) and uses the remaining level to
   * host the next level.
   * 
   * @param component
   * @param parent
   * @param child
   * @return pointer to new child panel
   */
  private JPanel addNewPanel(JComponent component, JPanel parent, JPanel child) {

    // BorderLayout holds one component per region, so each parent receives exactly one block and
    // one child.
    parent.add(component, BorderLayout.NORTH);
    parent.add(child, BorderLayout.CENTER);
    return child;
  }

  public void terminate() {
    m_bInitialized = false;
  }

  public void setEnvironment() {
  }

  public void enableEditElement(boolean state) {
    super.setEnabled(state);
  }

  public Dimension getDimension() {
    return getSize();
  }

  /**
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getArguments()
   */
  public INamedValues getArguments() {
    return m_arguments;
  }

  /**
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setArguments(INamedValues)
   */
  public void setArguments(INamedValues param) {
    m_arguments = param;
  }

  public INamedValues getResults() {
    return m_results;
  }

  public void setName(String name) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }

  public void setLabel(String label) {
    m_label = label;
  }

  public String getLabel() {
    return m_label;
  }

  public void setParentView(IViewElement parentView) {
    this.m_parentView = parentView;
  }

  public IViewElement getParentView() {
    return m_parentView;
  }

  private void extractAllArguments() {
    // KEY_TEXTBLOCKS must map to a list, because placeTextBlocks calls size() on it without a null
    // check.
    m_textBlocks = (ArrayList) m_arguments.getValue(KEY_TEXTBLOCKS);
  }
}
