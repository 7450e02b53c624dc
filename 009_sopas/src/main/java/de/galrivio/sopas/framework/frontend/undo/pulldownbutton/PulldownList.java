package de.galrivio.sopas.framework.frontend.undo.pulldownbutton;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicListUI;

/**
 * A <code>JList</code> extension that selects by mouse over,
 * and only allows for a single contiguous selection
 * starting at row 0.
 */
public class PulldownList extends JList<Object>
{
    /**
     * Autoscroll flag; not used.
     */
    private static final boolean AUTOSCROLLS = false;
    
    /**
     * Number of rows before/after the mouse position
     * to display; not used.
     */
    private static final int SCROLL_THRESHOLD = 10;
    
    /**
     * This UI class realizes selection by mouse over,
     * ended by a mouse click or the RETURN key.
     */
    private class PulldownListUI extends BasicListUI
    {
	/**
	 * Event handler registerd on the list
	 * to trap and handle Key events.
	 */
	private KeyHandler m_keyHandler;
	
	/**
	 * This mouse listener realizes selection
	 * by mouse over.
	 */
	private class MouseInputHandler extends MouseInputAdapter
	{
	    /**
	     * Closes the "select by mouse over" interaction,
	     * usually when a mouse click occurs.
	     */
	    public void mouseClicked(MouseEvent e)
	    {
		// This ends mouse-over selection. A non-adjusting selection event is what PulldownButton
		// treats as the final choice.
		PulldownListUI.this.getList().setValueIsAdjusting(false);
	    }
	    
	    /**
	     * Calles <code>updateSelection()</code> of
	     * <code>PulldownList</code>, thus achieving the result
	     * of "selection by mouse over".
	     */
	    public void mouseMoved(MouseEvent e)
	    {
		// Only plain motion updates the selection; drags are not handled, because mouseDragged
		// keeps the adapter's empty default.
		PulldownList.this.updateSelection(new Point(e.getX(),
			e.getY()));
	    }
	}
	
	/**
	 * This handler marks the end of the selection by mouse over
	 * when the RETURN key is pressed.
	 */
	private class KeyHandler extends KeyAdapter
	{
	    /**
	     * Mark the end of the selection by mouse over
	     * when RETURN key is pressed.
	     */
	    public void keyPressed(KeyEvent e)
	    {
		// Only RETURN ends the selection; other keys are left to BasicListUI's own key bindings.
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		{
		    PulldownListUI.this.getList().setValueIsAdjusting(false);
		}
	    }
	}

	/**
	 * Returns the list this UI is installed on.
	 * @return the list
	 */
	protected JList<Object> getList()
	{
	    return list;
	}
	
	/**
	 * This override adds a key listener.
	 */
	protected void installListeners()
	{
	    super.installListeners();
	    
	    m_keyHandler = new KeyHandler();
	    // The listener is removed again in uninstallListeners(), so replacing the UI through
	    // updateUI() does not stack key handlers.
	    PulldownList.this.addKeyListener(m_keyHandler);
	}
	
	/**
	 * This override also uninstalls the key listener
	 * added.
	 */
	protected void uninstallListeners()
	{
	    super.uninstallListeners();
	    PulldownList.this.removeKeyListener(m_keyHandler);
	    m_keyHandler = null;
	}
	
	/**
	 * Creates a new <code>PulldownListUI.MouseInputHandler</code>.
	 */
	protected MouseInputListener createMouseInputListener()
	{
	    // This replaces BasicListUI's own mouse handler, so a press no longer selects a row; the
	    // selection comes from mouse motion instead.
	    return new MouseInputHandler();
	}
    }
    
    /**
     * This selection model allows for selection to start at
     * zero only.
     * Furthermore, as the selection in general is controlled
     * using <code>mouseMoved</code>-events, not button
     * clicks, the selection anchor will always be set
     * to 0.
     */
    private static class PulldownSelectionModel extends DefaultListSelectionModel
    {
	/**
	 * Creates an instance.
	 */
	public PulldownSelectionModel()
	{
	    super();
	    // A single interval keeps the selection contiguous, which selecting from row 0 requires.
	    setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	}
	
	/**
	 * Sets the selection range, which will always start at
	 * zero
	 * @param index0 will be ignored, it's only required by
	 *		 the <code>DefaultListSelectionModel</code>
	 * @param index1 the last-selected row in the view
	 */
	public void setSelectionInterval(int index0, int index1)
	{
	    // index0 is ignored. Selecting row 3 gives the range 0 to 3, with anchor 0 and lead 3.
	    super.setSelectionInterval(0, index1);
	}
	
	/**
	 * Sets the lead selection index
	 * @param leadIndex the new lead selection index
	 */
	public void setLeadSelectionIndex(int leadIndex)
	{
	    super.setLeadSelectionIndex(leadIndex);
	}
    }
    
    /**
     * Constructs an empty PulldownList. This constructor just calls
     * the corresponding constructor of the super class
     * <code>javax.swing.JList</code>.
     */
    public PulldownList()
    {
	super();
    }
    
    /**
     * Constructs a PulldownList that displays the items
     * in the specified array. This constructor just calls
     * the corresponding constructor of the super class
     * <code>javax.swing.JList</code>.
     * @param listData the array of Objects to be loaded into
		 * the data model
     */
    public PulldownList(Object[] listData)
    {
	super(listData);
    }
    
    /**
     * Constructs a PulldownList that displays the items
     * in the specified vector. This constructor just calls
     * the corresponding constructor of the super class
     * <code>javax.swing.JList</code>.
     * @param listData the vector of Objects to be loaded into
		 * the data model
     */
    public PulldownList(Vector<?> listData)
    {
	super(listData);
    }
    
    /**
     * Constructs a PulldownList that displays the items
     * in the specified model. This constructor just calls
     * the corresponding constructor of the super class
     * <code>javax.swing.JList</code>.
     * @param dataModel the data model
     */
    public PulldownList(ListModel<?> dataModel)
    {
	// This is an unchecked cast; the list only reads elements as Object.
	super((ListModel<Object>)dataModel);
    }
    
    /**
     * This override merely calls
     * <code>setUI(new PulldownListUI())</code>
     * and invalidates this list.
     */
    public void updateUI()
    {
	// Every look-and-feel change installs a fresh PulldownListUI, so the mouse-over behaviour
	// survives it.
	setUI(new PulldownListUI());
	invalidate();
    }
    
    /**
     * This override returns an instance of
     * <code>PulldownSelectionModel</code>
     * to be used with this <code>JList</code>.
     * @return a <code>PulldownSelectionModel</code>
     * @see PulldownList.PulldownSelectionModel
     */
    protected ListSelectionModel createSelectionModel()
    {
	// JList's constructors call createSelectionModel(), so every PulldownList gets this model.
	return new PulldownSelectionModel();
    }
    
    /**
     * Updates the selection based on a mouse event position.
     * It first determines the list element underneath the
     * cursor, according to the specified mouse position
     * <code>mousePosition</code>, and then updates the list
     * selection if the element differs from the lead selection.
     * 
     * @param mousePosition the mouse position, given in the
     *        <code>JList</code>'s coordinates
     * @return the index that may be used when firing events
     */
    protected int updateSelection(Point mousePosition)
    {
	// Mouse-over changes are always adjusting, so listeners only preview them until a click or
	// RETURN.
	setValueIsAdjusting(true);
	// locationToIndex() returns the nearest row, and -1 only when the list is empty.
	int l_index = locationToIndex(mousePosition);
	
	// The same row is not reselected, so small movements within one row fire no events.
	if(l_index != getLeadSelectionIndex())
	    setSelectedIndex(l_index);
	
	return l_index;
    }
}
