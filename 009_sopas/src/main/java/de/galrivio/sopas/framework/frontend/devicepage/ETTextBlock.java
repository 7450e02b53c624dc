package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.devicepage.html.IImageResolver;
import de.galrivio.sopas.framework.frontend.devicepage.html.ResourceHTMLEditorKit;
import de.galrivio.sopas.framework.frontend.devicepage.layout.EditElementLayout2;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.help.HelpException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * This class encapsulate a <code>JEditorPane</code> to display text or/and pictures
 * on the device page. The content is built from the text pieces passed in
 * KEY_TEXTPIECES; text pieces with an action name become hyper links.
 * The class triggers the named action when a link in the text is activated (clicked).
 */
public class ETTextBlock extends ETEditElement implements Scrollable, IImageResolver
{
    /** Logger for this class */
    private static final Logger LOG = Logger.getLogger(ETTextBlock.class.getName());

	/**
	 * Argument key for the pane background. If it is absent, the pane and this block are made
	 * transparent; if present, it must hold a Color or initialize fails on the cast.
	 */
	public static final String KEY_BG_COLOR = "KEY_BG_COLOR";

	private JEditorPane m_editorPane = null;

	private ArrayList<?> m_textPieces = null;

	private HashMap<String, Integer> m_actionIndexInList = null;

	private String m_name = null;
	
	private IImageResolver m_imageResolver = null;
	
	private Object m_owner;
	
	/**
	 * Listener to detect links that were clicked.
	 */
	private HyperlinkListener m_hyperLinkListener;

	// argument key values
	public static final String KEY_TEXTPIECES = "KEY_TEXTPIECES";
		public static final String TEXTPIECE_TEXT = "Text"; // in list KEY_TEXTPIECES
		public static final String TEXTPIECE_ACTIONNAME = "ActionName"; // in list KEY_TEXTPIECES
		public static final String TEXTPIECE_CONDITION = "Condition"; // in list KEY_TEXTPIECES
		public static final String TEXTPIECE_MINUSERLEVEL = "minUserLevel"; // in list KEY_TEXTPIECES
		public static final String TEXTPIECE_MAXUSERLEVEL = "maxUserLevel"; // in list KEY_TEXTPIECES
		public static final String TEXTPIECE_TOOLTIP = "ToolTip"; // in list KEY_TEXTPIECES
		public static final String TEXTPIECE_HELPID = "HelpID"; // in list KEY_TEXTPIECES
	public static final String KEY_IMAGE_RESOLVER = "KEY_IMAGE_RESOLVER";
	
	/**
 	* Cell size of <code>this</code>.
 	*/
	private static final Dimension GRID_SIZE = new Dimension(1, 1);

	/**
	 * The pane is created here so it exists before initialize, but it has no HTML editor kit until
	 * initialize installs one.
	 */
	public ETTextBlock()
	{
		m_editorPane = new JEditorPane();
		
    	m_editorPane.setFocusable(false);
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IEditElement#getXML()
	 */
    public String getXML()
    {
    	// An empty document yields "" with no wrapper. Each wrapper is inserted at 0, so the last
    	// one inserted is the outermost:
    	// <EditElementContrib><PrintCell><PlainText>text</PlainText></PrintCell></EditElementContrib>.
    	StringBuffer l_xmlBuffer = new StringBuffer();
		
    	getTextFromEditorPane(l_xmlBuffer);
		
    	if (l_xmlBuffer.length() > 0)
    	{
    		// wrap the text
			l_xmlBuffer.insert(0, "<PlainText>");
			l_xmlBuffer.append("</PlainText>");

			// add print cell node markups
			l_xmlBuffer.insert(0, "<PrintCell>");
			l_xmlBuffer.append("</PrintCell>");

			// add edit element node markups
			l_xmlBuffer.insert(0, "<EditElementContrib>");
			l_xmlBuffer.append("</EditElementContrib>");
    	}
        
        return l_xmlBuffer.toString();
    }
    
    /**
     * Extract all text from the <code>JEditorPane</code>.
     * 
     * @param buf the buffer to write results.
     */
    private void getTextFromEditorPane(StringBuffer buf)
    {
    	// The cast needs the HTML document installed by the editor kit in initialize. The plain
    	// default document of a fresh JEditorPane would fail here.
    	HTMLDocument l_doc = (HTMLDocument) m_editorPane.getDocument();
		
    	// This walks the content runs only, so markup is dropped and link text is kept as plain
    	// text, joined without separators.
    	HTMLDocument.Iterator l_iterator = l_doc.getIterator(HTML.Tag.CONTENT);
		while (l_iterator.isValid())
		{
			int l_startOffset = l_iterator.getStartOffset();
			int l_endOffset = l_iterator.getEndOffset();
			try
			{
				
				String l_text = l_doc.getText(l_startOffset, l_endOffset - l_startOffset);
				buf.append(l_text);
			}
			catch (BadLocationException e)
			{
				// A run that cannot be read is logged and skipped. The text of the remaining runs
				// is still collected.
				LOG.log(Level.WARNING,"Error obtaining text from document.", e);
			}
			
			l_iterator.next();
		}
    }

	public void setDevice(IDeviceObject deviceObject)
	{
	}

	public void setParentView(IViewElement parentView)
	{
		this.parentView = parentView;
	}

	@Override
    public IViewElement getParentView()
    {
		return parentView;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#initialize()
	 */
	public void initialize()
	{
		// This must run before the editor kit is built below, because the kit takes
		// m_imageResolver from the arguments.
		extractValuesFromArguments();
		super.initialize();

    	// init layout
    	layout = new EditElementLayout2();
		setLayout(layout);

        // update the image resolver if necessary
        if (m_imageResolver == null)
        {
            // Without a resolver in the arguments, images are loaded through getImage, which uses
            // the owner.
            m_imageResolver = this;
        }
        
		// The kit has to be set before processTextPieces calls setText, or the content would not
		// be parsed as HTML.
		m_editorPane.setEditorKit(new ResourceHTMLEditorKit(m_imageResolver));
		
		m_editorPane.setEditable(false);
		
		Color l_epBgColor = (Color) arguments.getValue(KEY_BG_COLOR);
		
		if (l_epBgColor != null)
		{
			m_editorPane.setBackground(l_epBgColor);
		}
		else
		{
			m_editorPane.setOpaque(false);
			setOpaque(false);
		}

		// set a listener for link (if any) click
		m_hyperLinkListener = new HyperlinkListener()
		{
			public void hyperlinkUpdate(final HyperlinkEvent e)
			{
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					// The action runs later on the event thread, after the pane has finished
					// dispatching the link event. The event is captured as final for that reason.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							String l_strDesc = e.getDescription();
							// The prefix is 9 characters long, and the rest is the help ID:
							// "javahelp:Intro" gives "Intro".
							if (l_strDesc.startsWith("javahelp:"))
							{
								// This is a help item, show help item now
								String l_strHelpItem = l_strDesc.substring(9);
								try
								{
									DialogSupport.callHelp(ETTextBlock.this, l_strHelpItem);
								}
								catch (HelpException ex)
								{
									LOG.log(Level.WARNING, "Failed to call help item " + l_strHelpItem, ex);
								}
							}
							else
							{
	                            // Any other description is taken as the name of an Action bean
	                            // looked up under the owner. A missing bean is only logged.
	                            Action l_action = (Action)FrontendResources.getBean(ETTextBlock.this.getOwner(), l_strDesc);
	                            if (l_action != null)
	                            {
									l_action.actionPerformed(new ActionEvent(e.getSource(), 0, l_strDesc));
	                            }
	                            else
	                            {
									LOG.log(Level.WARNING, "Failed to load action " + l_strDesc);
	                            }
							}
						}
					});
				}
			}
		};
		m_editorPane.addHyperlinkListener(m_hyperLinkListener);

		// create the list that stores the index in text pieces where the action is found.
		m_actionIndexInList = new HashMap<String, Integer>();

		// modify text if it contains an action command.
		processTextPieces();

		// Puts the caret at the start so the view opens at the top of the text.
		m_editorPane.setCaretPosition(0);

		// add focus listener
		m_editorPane.addFocusListener(this);

		add(m_editorPane);

		layout.layoutContainer(this);
		// A status provider is created only when a device is present.
		if (device != null)
		{
			parameterStatusProvider = new StatusProvider(this, null, device);
		}
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#initPopupMenu()
	 */
	protected void initPopupMenu()
	{
	}

	/*
	 * modify text if it contains an action command.
	 *
	 * Insert the action to be triggered in the text as a link,
	 * the action will then be triggered when the link is clicked.
	 *
	 * There could be several actions within a text.
	 *		The text pieces are stored in an Arraylist, each text piece is stored as a map in this list.
	 *		When a map in the list contains an action, the text string in the map is converted into a link tag
	 *		and the index of this map is stored for the action name.
	 *		When the link is clicked, the hyperlink listener receives the action name as the link description
	 *		and executes the action of that name.
	 */
	private void processTextPieces()
	{
		// The style header comes from this component's font. For example, font Dialog at size 12
		// gives "font-family:Dialog;font-size:12pt".
		String l_htmlContent = new StringBuilder("<html><head><style> body {font-family:").append(getFont().getFamily())
		.append(";font-size:").append(getFont().getSize()).append("pt} </style></head>").toString();
		// only check user levels if a device is installed.
		final boolean l_checkUserLevel = device != null;
		// With no device, every piece is shown regardless of its level limits.
		UserLevel l_currentLevel = null;
		if (l_checkUserLevel)
		{
			l_currentLevel = device.getAuthenticator().getCurrentUserLevel();
		}

		// With no pieces list, setText is never called and the pane keeps its current content.
		if (m_textPieces != null)
		{
			HashMap<?, ?> l_oneTextPiece = null;
			String l_actionName = null;
			String l_textPiece = null;

			int l_count = m_textPieces.size();
			for (int i = 0; i < l_count; ++i)
			{
				l_oneTextPiece = ( HashMap<?, ?> ) m_textPieces.get(i);
				// Null entries in the list are skipped.
				if (l_oneTextPiece != null)
				{
					final UserLevel l_maxUL = (UserLevel) l_oneTextPiece.get(TEXTPIECE_MAXUSERLEVEL);
					final UserLevel l_minUL = (UserLevel) l_oneTextPiece.get(TEXTPIECE_MINUSERLEVEL);
					// Since && binds tighter than ||, each bound is tested only when it is set.
					// Both bounds are inclusive: a piece is hidden when the current level is above
					// max or below min.
					if (l_checkUserLevel && (l_maxUL != null && l_currentLevel.compareTo(l_maxUL) > 0 || l_minUL != null && l_currentLevel.compareTo(l_minUL) < 0))
					{
                        // Skip this text elemnet. User doesn't have the needed user level
						continue;
					}
					l_actionName = ( String ) l_oneTextPiece.get(TEXTPIECE_ACTIONNAME);
					l_textPiece = ( String ) l_oneTextPiece.get(TEXTPIECE_TEXT);

					// The action name goes unquoted into href and comes back unchanged as the link
					// description. The piece text is inserted as raw HTML.
					if (l_actionName != null)
					{
						// text contains a action so create a link
						l_htmlContent = new StringBuilder(l_htmlContent)
						.append("<a href=")
						.append(l_actionName)
						.append(">").append(l_textPiece)
						.append("</a>").toString();
						// update the hash map to store the location of that action with text
						m_actionIndexInList.put(l_actionName, new Integer(i));
					}
					else
					{
						l_htmlContent = new StringBuilder(l_htmlContent).append(l_textPiece).toString();
					}
				}
			}

			l_htmlContent = new StringBuilder(l_htmlContent).append("</html>").toString();
			m_editorPane.setText(l_htmlContent);
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#terminate()
	 */
	public void terminate()
	{
    	// After terminate, initialize must run again before links work, because the listener and
    	// index map are dropped here.
    	super.terminate();

    	m_imageResolver = null;
    	
    	m_editorPane.removeHyperlinkListener(m_hyperLinkListener);
    	m_editorPane.removeFocusListener(this);
    	m_hyperLinkListener = null;
    	m_actionIndexInList = null;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setEnvironment()
	 */
	public void setEnvironment()
	{
	}

	@Override
	public Dimension getDimension()
	{
		return getSize();
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getArguments()
	 */
	public INamedValues getArguments()
	{
		return arguments;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setArguments(de.galrivio.sopas.framework.frontend.interfaces.INamedValues)
	 */
	public void setArguments(INamedValues param)
	{
		arguments = param;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getResults()
	 */
	public INamedValues getResults()
	{
		return results;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setName(String)
	 */
	public void setName(String name)
	{
		m_name = name;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getName()
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setLabel(String)
	 */
	public void setLabel(String label)
	{
		super.label = label;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getLabel()
	 */
	public String getLabel()
	{
		// Always returns "", whatever setLabel stored.
		return "";
	}

	public void extractValuesFromArguments()
	{
		super.extractValuesFromArguments();

		m_textPieces = ( ArrayList<?> ) arguments.getValue(KEY_TEXTPIECES);

        /* update the image resolver */
        m_imageResolver = (IImageResolver) arguments.getValue(KEY_IMAGE_RESOLVER);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#helpFocusGained()
	 */
	public void helpFocusGained()
	{
		LOG.log(Level.INFO, "set current helpID To"+ helpID);
	}

	/************ as defined in IEditElement ***************/
	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IEditElement#addActionListener(java.awt.event.ActionListener)
	 */
	public void addActionListener(ActionListener actionListener)
	{
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IEditElement#enableEditElement(boolean)
	 */
	public void enableEditElement(boolean state)
	{
		// this element does not have to be switched in active or inactive state
	}

    protected void updateValue(Object newValue)
    {
    }

    protected void saveValue()
    {
	        
    }

	/**
	 * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#getGridSize()
	 */
    public Dimension getGridSize()
    {
        return GRID_SIZE;
    }
	
    /**
     * Pass focus gained events to all <code>IFocusListener</code> registered to <code>this</code>.
     * 
     * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#focusGained
     */
	public void focusGained(FocusEvent e)
	{
		notifyAllFocusListenersFocusGained(e);
	}

	/**
     * Pass focus lost events to all <code>IFocusListener</code> registered to <code>this</code>.
	 * 
	 * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#focusLost
	 */
	public void focusLost(FocusEvent e)
	{
       notifyAllFocusListenersFocusLost(e);
	}
	
	/*********** as defined in Scrollable **********************/ 

	public boolean getScrollableTracksViewportHeight()
	{
		return m_editorPane.getScrollableTracksViewportHeight();
	}

	public boolean getScrollableTracksViewportWidth()
	{
		// Tracking the viewport width makes the text wrap to the visible width instead of
		// scrolling horizontally.
		return true;
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		return m_editorPane.getPreferredScrollableViewportSize();
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return m_editorPane.getScrollableBlockIncrement(visibleRect, orientation, direction);
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return m_editorPane.getScrollableUnitIncrement(visibleRect, orientation, direction);
	}

    /*********** as defined in IImageResolver **********************/ 

    /**
     * Getting an Image for a certain name, in this implementation simply using FrontendResources to load the image.
     *
     * @see de.galrivio.sopas.framework.frontend.devicepage.html.IImageResolver#getImage
     */
	public Image getImage(String key)
    {
        return FrontendResources.getImage(getOwner(), key);
    }

	/**
	 * Owner of the <code>ETTextBlock</code>, only used when no device is set.
	 * 
	 * @param owner owner of the <code>ETTextBlock</code>.
	 */

	public void setOwner(Object owner)
	{
		this.m_owner = owner;
	}

	/**
	 * Return the owner of the <code>ETTextBlock</code>.
	 * 
	 * @return the owner of the <code>ETTextBlock</code>.
	 * @see #setOwner(Object)
	 */
	public Object getOwner()
	{
		// A set device takes precedence over the owner given to setOwner.
		if (getDevice() != null)
			return getDevice();
		return m_owner;
	}
	
}
