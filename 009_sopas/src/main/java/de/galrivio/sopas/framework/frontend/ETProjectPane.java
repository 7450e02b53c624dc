/*
 * Panel that creates a TreeController, fills its centre with the controller's tree component and
 * registers itself with EventBus.
 */
package de.galrivio.sopas.framework.frontend;

import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.frontend.treeview.TreeController;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ETProjectPane extends JPanel {
  
  private final TreeController m_treeController;
  
  @SuppressWarnings("nls")
  public ETProjectPane(){
    
    putClientProperty( "Synthetica.style", "WorkspaceGradientPanel");    
    setLayout( new BorderLayout() );
    m_treeController = new TreeController();
    Component l_tree = m_treeController.getTreeComponent();
    add( l_tree, BorderLayout.CENTER );
    
    // Registration comes last, after the tree controller and its component are in place.
    EventBus.register( this );
  }
  
    
  public TreeController getTreeController(){
    return m_treeController;
  }
}
