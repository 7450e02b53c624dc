/*
 * Displays a prepared HTML string read-only inside a Swing panel, as the view element that
 * VariableInfoHelper hands to the modal dialog action under the bean key. The text is fixed at
 * construction; nothing in the class changes it later. The only state kept beyond the text pane is
 * an initialized flag, which initialize sets and terminate clears. All the other IViewElement
 * members either discard their arguments or return null.
 */
package de.galrivio.sopas.framework.frontend.actions.parameterinfo;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * This class encapsulates the visual representation of the variable info dialog
 * 
 */

//@bean VariableInfoView
public class VariableInfoView extends JPanel implements IViewElement
{
  private static final long serialVersionUID = 3805435353823965109L;

  /**
   * False after construction until initialize is called; only initialize and terminate change it,
   * so isInitialized just reports the last of those two calls.
   */
  private boolean m_bInitialized;

  public VariableInfoView(String text)
  {
    // The pane is local and is not kept in a field, so the displayed text cannot be replaced after
    // construction.
    JTextPane p = new JTextPane();
    p.setEditable(false);
    // Removing the drop target disables drag-and-drop into the pane, so dropped content cannot
    // alter the read-only table.
    p.setDropTarget(null);
    // The content type must be set before setText; otherwise the markup would be shown as plain
    // text instead of being rendered as an HTML table.
    p.setContentType("text/html");
    p.setText(text);
    // The panel's default FlowLayout lets the pane keep its preferred size rather than stretching
    // to fill the panel.
    add(p);
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#initialize()
   */
  public void initialize()
  {
    m_bInitialized = true;
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#isInitialized()
   */
  public boolean isInitialized()
  {
    return this.m_bInitialized;
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#terminate()
   */
  public void terminate()
  {
    this.m_bInitialized = false;
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setParentView(de.galrivio.sopas.framework.frontend.interfaces.IViewElement)
   */
  public void setParentView(IViewElement parentView)
  {
    
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getParentView()
   */
  public IViewElement getParentView()
  {
    // setParentView stores nothing, so no parent is ever reported.
    return null;
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setName(java.lang.String)
   */
  public void setName(String name)
  {
    
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getName()
   */
  public String getName()
  {
    return null;
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setLabel(java.lang.String)
   */
  public void setLabel(String label)
  {
    
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getLabel()
   */
  public String getLabel()
  {
    return null;
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setDevice(de.galrivio.sopas.framework.common.IDeviceObject)
   */
  public void setDevice(IDeviceObject deviceObject)
  {
    
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setEnvironment()
   */
  public void setEnvironment()
  {
    
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getDimension()
   */
  public Dimension getDimension()
  {
    return null;
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getArguments()
   */
  public INamedValues getArguments()
  {
    return null;
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setArguments(de.galrivio.sopas.framework.frontend.interfaces.INamedValues)
   */
  public void setArguments(INamedValues param)
  {
    
  }
  public INamedValues getResults()
  {
    return null;
  }
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getCurrentHelpID()
   */
  public String getCurrentHelpID() {
    return null;
  }
  
}
