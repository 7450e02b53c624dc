package de.galrivio.sopas.framework.frontend.undo.pulldownbutton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This component behaves a lot like a pulldown button.
 * It consists of a main button and a pulldown button,
 * clicking on which toggles a popup list of items. Selecting
 * items from this list has the same effect as clicking on
 * the main button, which means it fires a list selection
 * event (The event carries the selected list index;
 * the main button always fires index 0).
 */
public class PulldownButton extends JComponent
{
    /**
     * The main button.
     */
    private JButton m_button;
    
    /**
     * The pulldown button.
     */
    private JButton m_pulldownButton;
    
    /**
     * The popup menu containing the list
     * view.
     */
    protected JPopupMenu m_menu;
    
    /**
     * The list view (currently an extension
     * of <code>JList</code>).
     */
    protected PulldownList m_pulldownList;
    
    /**
     * The scroll pane containing the list view.
     */
    protected JScrollPane m_listScrollPane;
    
    /**
     * The label in the popup menu that shows
     * the value of the selected list element.
     */
    private IPulldownListLabel m_listLabel;
    
    /**
     * An event handler registered at the list.
     */
    private ListSelectionHandler m_listSelectionHandler;
    
    /**
     * An icon that draws a pulldown sign.
     */
    private class PulldownIcon implements Icon
    {
	/**
	 * Width of this icon.
	 */
	private static final int IMAGE_WIDTH = 8;
	
	/**
	 * Height of this icon.
	 */
	private static final int IMAGE_HEIGHT = 4;
	
	/**
	 * The pulldown sign, a triangle.
	 */
	private final Polygon m_polygon = new Polygon();
	
	/**
	 * Creates an instance.
	 */
	public PulldownIcon()
	{
	    // A downward triangle with points (0,0), (4,4) and (8,0), which fills exactly IMAGE_WIDTH
	    // by IMAGE_HEIGHT.
	    m_polygon.addPoint(0, 0);
	    m_polygon.addPoint(4, 4);
	    m_polygon.addPoint(8, 0);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getIconHeight()
	{
	    return IMAGE_HEIGHT;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getIconWidth()
	{
	    return IMAGE_WIDTH;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
	    // The colour follows the enabled state of the enclosing PulldownButton, not of the
	    // component c that is passed in.
	    if(PulldownButton.this.isEnabled())
	    {
		Color fg = (Color)UIManager.get("Button.foreground");
		g.setColor(fg);
	    }
	    else
	    {
		Color fg = (Color)UIManager.get("Button.disabledText");
		g.setColor(fg);
	    }
	    // A copy is translated, so the stored triangle stays at the origin for the next paint.
	    Polygon p = new Polygon(m_polygon.xpoints
		    , m_polygon.ypoints, m_polygon.npoints);
	    p.translate(x, y);
	    g.fillPolygon(p);
	}
    }
    
    /**
     * The button fires a list selection event of the
     * selected list element with index 0.
     */
    private class ButtonHandler extends AbstractAction
    {
		/**
		 * Fires a list selection event.
		 */
		public void actionPerformed(ActionEvent e)
		{
		    // The main button always acts on the first list entry, as if row 0 had been picked.
		    PulldownButton.this.fireSelected(0);
		}
    }
    
    /**
     * The pulldown button shows a popup menu containing
     * a list view when pressed.
     */
    private class PulldownButtonHandler extends AbstractAction
    {
		/**
		 * The popup to be shown.
		 */
		private final JPopupMenu m_theMenu;
		
		/**
		 * Creates an instance.
		 * @param menu the popup menu to be shown
		 */
		public PulldownButtonHandler(JPopupMenu menu)
		{
		    m_theMenu = menu;
		    Icon l_icon = new PulldownIcon();
		    putValue(SMALL_ICON, l_icon);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void actionPerformed(ActionEvent e)
		{
		    // Adjusting is switched on before row 0 is selected. The selection handler then only
		    // updates the label and neither hides the popup nor fires while it opens.
		    PulldownButton.this.m_pulldownList.setValueIsAdjusting(true);
		    PulldownButton.this.m_pulldownList.setSelectedIndex(0);
		    PulldownButton.this.m_pulldownList.ensureIndexIsVisible(0);
		    // The popup appears directly below this component, aligned with its left edge.
		    m_theMenu.show(PulldownButton.this, 0, PulldownButton.this.getHeight());
		    // Focus on the list is needed so that PulldownList's RETURN key handler receives key
		    // events.
		    PulldownButton.this.m_pulldownList.requestFocus();
		}
    }
    
    /**
     * This event handler is notified of list
     * selection events. When it occurs,
     * it fires an event itself, so the pulldown
     * button behaves just like the main button.
     */
    private class ListSelectionHandler implements ListSelectionListener
    {
		public void valueChanged(ListSelectionEvent e)
		{
		    // The lead is the last row picked. The selection always runs from 0 to the lead, so
		    // index 3 means entries 0 to 3.
		    int l_index = PulldownButton.this.m_pulldownList.getLeadSelectionIndex();
		        
		    // While adjusting (mouse-over), only the label follows the selection. A non-adjusting
		    // event, after a click or RETURN, hides the menu and fires.
		    if(e.getValueIsAdjusting())
		    {
		    	updateLabelText(l_index);
		    }
		    else
		    {
			PulldownButton.this.m_menu.setVisible(false);
			// Adjusting is switched back on, so later selection changes again only update the
			// label until the next click or RETURN.
			PulldownButton.this.m_pulldownList.setValueIsAdjusting(true);
			// Fire selected on behalf of JList:
			PulldownButton.this.fireSelected(l_index);
		    }
		}
    }
    
    /**
     * <code>MouseWheelListener</code> for the scrollPane
     * containing the list view.
     */
    private class ScrollPaneMouseWheelHandler implements MouseWheelListener
    {
		/**
		 * This handler updates the list view's selection
		 * to the element under the mouse cursor.
		 */
		public void mouseWheelMoved(MouseWheelEvent e)
		{
		    // Wheel events arrive in scroll-pane coordinates. After converting them to list
		    // coordinates, the selection follows the row under the cursor on wheel movement, not
		    // only on mouse motion.
		    Point l_listPoint = SwingUtilities.convertPoint(
			    PulldownButton.this.m_listScrollPane, e.getPoint(),
			    PulldownButton.this.m_pulldownList);
		    
		    PulldownButton.this.m_pulldownList.updateSelection(l_listPoint);
		}
    }
     
    public PulldownList getList()
    {
    	return m_pulldownList;
    }

	public JButton getButton()
	{
		return m_button;
	}

    /**
     * Creates a PulldownButton with no
     * text and no icon.
     */
    public PulldownButton()
    {
	this(null, null);
    }
    
    /**
     * Creates a PulldownButton with no text
     * and the specified icon.
     * @param icon the icon for the main button.
     */
    public PulldownButton(Icon icon)
    {
	this(null, icon);
    }
    
    /**
     * Creates a PulldownButton with no icon
     * and the specified text.
     * @param text the text for the main button.
     */
    public PulldownButton(String text)
    {
	this(text, null);
    }
    
    /**
     * Creates a PulldownButton with the
     * specified icon and text.
     * @param text the text for the main button.
     * @param icon the icon for the main button.
     */
    public PulldownButton(String text, Icon icon)
    {
	m_button = new JButton(text, icon);
	m_button.setMargin(new Insets(2, 2, 2, 2));
	
	m_pulldownButton = new JButton();
	m_pulldownButton.setMargin(new Insets(2, 2, 2, 2));
	
	m_menu = new JPopupMenu();
	
	m_pulldownList = new PulldownList();
	m_listScrollPane = new JScrollPane(m_pulldownList);
	
	// JPopupMenu stacks its children vertically, so the label added by setListLabel() shows below
	// the list.
	m_menu.add(m_listScrollPane);
	
	m_button.addActionListener(new ButtonHandler());
	m_pulldownButton.setAction(new PulldownButtonHandler(m_menu));
	
	m_listSelectionHandler = new ListSelectionHandler();
	m_pulldownList.addListSelectionListener(m_listSelectionHandler);
	
	m_listScrollPane.addMouseWheelListener(new ScrollPaneMouseWheelHandler());
	
	setLayout(new BorderLayout());
	add(m_button, BorderLayout.CENTER);
	add(m_pulldownButton, BorderLayout.EAST);
	
	// The label must be a Component, because setListLabel() adds it to the popup menu.
	setListLabel( new DefaultListLabel() );
    }
    
    /**
     * Updates the label's text.
     * @param selectedIndex the new index of the selection
     */
    protected void updateLabelText(int selectedIndex)
    {
		if(m_listLabel != null)
		{
		    ListModel<?> l_model = m_pulldownList.getModel();
		    // Indexes beyond the model size, such as a stale lead after the model shrank, are
		    // skipped.
		    if(l_model.getSize() > selectedIndex)
		    {
			Object l_selectedElement = l_model.getElementAt(selectedIndex);
	
			m_listLabel.updateListLabel(l_selectedElement, selectedIndex);
		    }
		}
    }
    
    /**
     * Sets the component used to display
     * the selected value in the popup menu.
     * The previous label, if any, is removed.
     * @param renderer the renderer to be used as label
     */
    public void setListLabel(IPulldownListLabel renderer)
    {
	// The renderer must be a Component, or the cast throws ClassCastException. Passing the current
	// label again changes nothing.
	if(m_listLabel != renderer)
	{
	    if(m_listLabel != null)
		m_menu.remove((Component)m_listLabel);
	    m_listLabel = renderer;
	    m_menu.add((Component)m_listLabel);
	}
    }
    
    /**
     * Returns the <code>IPulldownListLabel</code>
     * used to display the selected value in the
     * popup menu.
     * @return the <code>IPulldownListLabel</code>
     *		 currently in use
     */
    public IPulldownListLabel getListLabel()
    {
	return m_listLabel;
    }
    
    /**
     * Fires a ListSelection to all registered
     * ListSelectionListeners.
     * @param selectedIndex the selected index
     */
    protected void fireSelected(int selectedIndex)
    {
		// The event spans rows 0 to selectedIndex and is never adjusting; picking the fourth row
		// gives the range 0 to 3. The source is this button, not the list.
		ListSelectionEvent e = new ListSelectionEvent(this, 0
			, selectedIndex, false);
		
		// These listeners are registered on this component, separate from the list's own
		// listeners. getListeners() returns a new array, so a listener may remove itself during
		// dispatch.
		ListSelectionListener[] l_listeners = listenerList.getListeners(
			ListSelectionListener.class);
	
		for(int i = 0; i < l_listeners.length; i++)
		    l_listeners[i].valueChanged(e);
    }
    
    /**
     * Adds a
     * <code>ListSelectionListener</code>.
     * @param listener the <code>ListSelectionListener</code>
     */
    public void addListSelectionListener(ListSelectionListener listener)
    {
		listenerList.add(ListSelectionListener.class, listener);
    }
    
    /**
     * Removes a <code>ListSelectionListener</code>.
     * @param listener the <code>ListSelectionListener</code>
     *		 to be removed
     */
    public void removeListSelectionListener(ListSelectionListener listener)
    {
		listenerList.remove(ListSelectionListener.class, listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setEnabled(boolean enabled)
    {
		// Both child buttons are switched as well, and the pulldown icon reads this component's
		// state when it paints.
		super.setEnabled(enabled);
		m_button.setEnabled(enabled);
		m_pulldownButton.setEnabled(enabled);
    }
}
