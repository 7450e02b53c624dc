package de.galrivio.sopas.framework.frontend;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * While visible, it blocks mouse and key input to its window and shows the wait cursor.
 */
@SuppressWarnings("serial")
public class GlassPane extends JComponent implements AWTEventListener
{

	private Window     m_parentWindow;
	private Component  m_lastFocusOwner = null;

	public GlassPane()
	{
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		setOpaque( false );
		// The empty listeners make this pane the mouse and key target, so events do not reach the
		// components beneath it.
		addMouseListener(new MouseAdapter(){});
		addKeyListener(new KeyAdapter(){});
		// Set an InputVerifier that always returns false. This means that focus
		// transfer among the children will not occur while this is active.
		setInputVerifier( new InputVerifier()
		{
			@Override
			public boolean verify( JComponent anInput )
			{
				return false;
			}
		} );
	}


	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean aFlag)
	{
		if( aFlag )
		{
			// Resolved once, on the first show. The pane must already sit in a window then, or
			// getFocusOwner fails.
			if( m_parentWindow == null )
				m_parentWindow = SwingUtilities.windowForComponent( this );

			//Save the current focus owner in the event that
			//has to be regained later when the GlassPane closes.
			Component l_focusOwner = m_parentWindow.getFocusOwner();
			// The pane itself is not recorded, so hiding restores the earlier owner.
			if( l_focusOwner!= this )
				m_lastFocusOwner = l_focusOwner;
			//Add an AWTEventListener to receive key events from the parent window's children.
			Toolkit.getDefaultToolkit().addAWTEventListener( this, AWTEvent.KEY_EVENT_MASK );
			// Transfer effective focus to the GlassPane() just as a precaution .
			this.requestFocus();
			super.setVisible( aFlag );
		} else
		{
			// Remove AWTEventListener since it's no longer needed
			Toolkit.getDefaultToolkit().removeAWTEventListener( this );
			// The global listener is removed before hiding, because the Toolkit otherwise keeps it
			// and this pane alive.
			super.setVisible( aFlag );
			// Effective focus will be tranferred to the last focus owner
			// should regaining of focus be necessary.
			if( m_lastFocusOwner != null  && m_parentWindow.isActive())
				m_lastFocusOwner.requestFocus();
		}
	}



	/* (non-Javadoc)
	 * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
	 */
	@Override
	public void eventDispatched(AWTEvent anEvent)
	{
		// Only key events from this pane's own window are consumed; other windows stay usable.
		if(		anEvent instanceof KeyEvent 
				&& anEvent.getSource() instanceof Component 
				&& SwingUtilities.windowForComponent((Component)anEvent.getSource()) == m_parentWindow
				)
		{
			((KeyEvent)anEvent).consume();
		}
	}

}
