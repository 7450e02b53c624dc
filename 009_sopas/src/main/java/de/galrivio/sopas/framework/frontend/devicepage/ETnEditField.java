/*
 * Shows a device string parameter in a labelled multi-line text area and writes edits back to the
 * device. initialize reads layout options from the element arguments, builds the text area over a
 * length-bounded document, binds to the named device parameter through a string helper, and then
 * loads the current value. Focus handling records the text on focus gain; on focus loss it
 * schedules saveValue followed by updateValue, so the area is re-read from the parameter after
 * each write attempt. Only fixed-size fields write back; the others display values and, in append
 * mode, collect them in a rolling buffer.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;
import de.galrivio.sopas.framework.core.paramhelper.SopasParseException;
import de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper;
import de.galrivio.sopas.framework.frontend.devicepage.paramhelper.DefaultStringParameterHelper;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public final class ETnEditField extends ETEditElement
{   
    private static final Logger LOG = Logger.getLogger(ETnEditField.class.getName());
    
    /**
     * Keys looked up in the element arguments; extractValuesFromArguments gives each one a default
     * when it is absent.
     */
    private static final String KEY_TEXTAREA_ROWS  = "KEY_TEXTAREA_ROWS";
    private static final String KEY_TEXTAREA_COLUMNS  = "KEY_TEXTAREA_COLUMNS";
    private static final String KEY_LINEWRAP   = "KEY_LINEWRAP";
    private static final String KEY_MONOSPACED  = "KEY_MONOSPACED";    
	private static final String KEY_APPEND  = "KEY_APPEND";     
	private static final String KEY_FIX_SIZE = "KEY_FIX_SIZE";
    
	private static final String KEY_BUFFERSIZE = "KEY_BUFFERSIZE";
	
    /**
     * Accepted values are "ALWAYS", "NEVER" and "NEEDED"; any other value, or none, gives ALWAYS.
     */
    private static final String KEY_VERTICAL_SCROLLPOLICY   = "KEY_VERTICAL_SCROLLPOLICY"; 
    private static final String KEY_HORIZONTAL_SCROLLPOLICY = "KEY_HORIZONTAL_SCROLLPOLICY";    
    
    private JTextArea m_taEditArea = null;
    
    private JScrollPane m_scrollPaneEditArea = null;
    
    private boolean m_bMonospaced   = false;
    private boolean m_bFixSize  	= false;
    private boolean m_bLineWrap   	= true;
    private int     m_iRows;
    private int     m_iColumns;
    private boolean m_bAppend;
    
    private Font    m_font=null;
    
    private int m_iBufferSize;
    
    /**
     * Location handed to the string helper, taken from the "Parameter_Location" argument and empty
     * when that is absent.
     */
    private String m_strLocation=null;

    private StringParameterHelper m_strParameterHelper=null;

    private String m_strHorizontalScrollPolicy = null; 
    private String m_strVerticalScrollPolicy   = null;
    
    /**
     * Text captured when the area gains focus; saveValue writes only when the current text differs
     * from it, and does nothing while it is still null.
     */
    private String  m_strPriviousValue=null;
    
    /**
     * True only while saveValue is writing to the parameter; focusLost does not schedule another
     * save while it is set.
     */
    private boolean m_bBlockedState=false;
    
    /**
     * Shared by every instance, and Dimension is mutable, so callers must not change the returned
     * object.
     */
    private static final Dimension GRID_SIZE = new Dimension(3, 1);
    
    public final void initialize()
    {
        // Arguments are read first because the GUI uses the rows, columns and buffer size. The
        // helper is created before updateValue so that the first load reads the device value;
        // without a helper, updateValue would pass null.
        extractValuesFromArguments();
        createGUIElements();
        
        super.initialize();
        
        connectToParameter();
        
        updateValue(null);
    }
    
    public void terminate()
    {
        // Unregisters from the parameter before the base cleanup, so later parameter events no
        // longer reach this element.
        if (parameter != null)
            parameter.removeParameterListener(this);
        super.terminate();
    }
    public void extractValuesFromArguments()
    {
        Integer   l_integerRows = null;
        Integer   l_integerColumns = null;
        Integer   l_integerBufferSize=null;  
        Boolean   l_booleanLineWrap = null;
        Boolean   l_booleanAppend = null;
        Boolean   l_booleanMonospaced = null;
        Boolean   l_booleanFixSize=null;
        
        // Defaults when an argument is absent: 2 rows, 10 columns, line wrap on, append off,
        // monospaced on, fixed size off. The casts require the arguments to hold Integer and
        // Boolean values.
        super.extractValuesFromArguments();
        
        m_strHorizontalScrollPolicy = (String)this.arguments.getValue(KEY_HORIZONTAL_SCROLLPOLICY);
        if( m_strHorizontalScrollPolicy == null )
            m_strHorizontalScrollPolicy = "ALWAYS";
        
        m_strVerticalScrollPolicy   = (String)this.arguments.getValue(KEY_VERTICAL_SCROLLPOLICY);        
        if( m_strVerticalScrollPolicy == null )
            m_strVerticalScrollPolicy = "ALWAYS";
        
        m_strLocation=(String)this.arguments.getValue("Parameter_Location");        
        if( m_strLocation == null )
            m_strLocation ="";
        
        
        l_integerRows = (Integer)this.arguments.getValue(KEY_TEXTAREA_ROWS);    
        if (l_integerRows != null)
            m_iRows = l_integerRows.intValue();
        else
            m_iRows = 2;
                
        l_integerColumns = (Integer)this.arguments.getValue(KEY_TEXTAREA_COLUMNS);    
        if (l_integerColumns != null)
            m_iColumns = l_integerColumns.intValue();
        else
            m_iColumns = 10;	       

        
        
        l_booleanLineWrap = (Boolean)this.arguments.getValue(KEY_LINEWRAP);
        if( l_booleanLineWrap != null )
            m_bLineWrap = l_booleanLineWrap.booleanValue();
        else
            m_bLineWrap = true;
        
        
        l_booleanAppend = (Boolean)this.arguments.getValue(KEY_APPEND);        
        if( l_booleanAppend != null )
        	m_bAppend=l_booleanAppend.booleanValue();
        else
        	m_bAppend=false;


        l_booleanMonospaced = (Boolean)this.arguments.getValue(KEY_MONOSPACED);        
        if( l_booleanMonospaced != null )
            m_bMonospaced = l_booleanMonospaced.booleanValue();
        else
            m_bMonospaced = true;      


        l_booleanFixSize = (Boolean)this.arguments.getValue(KEY_FIX_SIZE);
        if( l_booleanFixSize != null )
            m_bFixSize = l_booleanFixSize.booleanValue();
        else
            m_bFixSize = false;
        
        
        // In fixed-size mode the buffer holds one character fewer than the visible grid, whatever
        // KEY_BUFFERSIZE says: 2 rows by 10 columns gives 19. Otherwise the argument is used, or
        // 1000 when it is absent.
        l_integerBufferSize = ( Integer )this.arguments.getValue(KEY_BUFFERSIZE);
        if ( l_integerBufferSize != null )
        	if ( !m_bFixSize )   
        		m_iBufferSize = l_integerBufferSize.intValue();
        	else
        		m_iBufferSize = m_iRows*m_iColumns-1;        		        		
        else
			if ( !m_bFixSize )
				m_iBufferSize = 1000;
			else
				m_iBufferSize = m_iRows*m_iColumns-1;
       		              	        

    }
    
    
	/**
	 * Plain document with an optional character limit, where -1 means unlimited.
	 */
	private class BoundTextDocument extends PlainDocument  
	{
		
		private int m_iMaxLength;
		
		public BoundTextDocument()
		{
			super();
			m_iMaxLength = -1;
		}
		
		
		public int getMaxLength() { return m_iMaxLength; }
		
		public void setMaxLength(int maxLength) { this.m_iMaxLength = maxLength; }
		
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
		    LOG.log(Level.FINE,"FixedSize: "+
		        m_bFixSize+" l\ufffdnge: "+
		        getLength()+" Max L\ufffdnge: "+getMaxLength());
		    
		    // A null insert is ignored, so updateValue appends nothing when the helper has no
		    // value.
		    if( str == null )
		    {
		        return;
		    }
		    
		    // The limit is compared with the length before the insert, so text inserted below the
		    // limit is taken whole. At or above the limit, a fixed-size field drops the text. Any
		    // other field inserts it and then removes as many characters from the start, which
		    // keeps the newest text: with limit 5 and "abcde", inserting "fg" at the end leaves
		    // "cdefg".
		    if( ( getMaxLength() != -1 ) && ( super.getLength() >= getMaxLength() ) )
		    {     
		        if ( m_bFixSize == false )
		        {
		            super.insertString( offs,str,a );		            
		            super.remove( 0,str.length());
		        
		        }
		    }
		    else
		    {
		        super.insertString(offs,str,a);    
		    }
		   
		}

	}
	
	
    private void createGUIElements()
    {
        // The document's limit is set from m_iBufferSize right after construction.
        m_taEditArea = new JTextArea(
        		new BoundTextDocument(),
        		null,
        		m_iRows, m_iColumns);
                        
        ((BoundTextDocument)m_taEditArea.getDocument()).setMaxLength(m_iBufferSize);

        m_taEditArea.setName(getLabel());

        // Records the text on focus gain; on focus loss it saves and then reloads the parameter
        // value, scheduling both rather than running them inside the focus event.
        m_taEditArea.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)   
            {m_strPriviousValue = m_taEditArea.getText();}
            
            public void focusLost(FocusEvent e)
            {
            	LOG.log(Level.INFO,"call saveValue");            	
            	Runnable l_runnable = new Runnable()
            			{
            					public void run()
            					{
            						saveValue();
            						updateValue(null);
            					}
            			};
                SwingUtil.invokeThreadSafeDontWait(l_runnable);
            }
        
        });  
        
        // Keeps the current style and size and changes only the family to Monospaced.
        if ( m_bMonospaced )
        {
            m_font=m_taEditArea.getFont();
            m_taEditArea.setFont(new Font("Monospaced",m_font.getStyle(),m_font.getSize()));        
        }        

        // Fixed-size fields wrap at any character, not only at word boundaries.
        if ( m_bFixSize  )
            m_taEditArea.setWrapStyleWord(false);        
        else
            m_taEditArea.setWrapStyleWord(true);            
        
        m_taEditArea.setEditable(!readonly);
        m_taEditArea.setToolTipText(toolTip);
        
        captionLabel = new JLabel();
        captionLabel.setText(label);
                
        // Only fields that are not fixed size use the line-wrap and scroll-policy arguments; a
        // fixed-size field always wraps and never shows scrollbars.
        if (!m_bFixSize )
        {
            m_taEditArea.setLineWrap(m_bLineWrap);
        
            int l_iHorizontal;
            int l_iVertical;
            
            if( "ALWAYS".equals(m_strHorizontalScrollPolicy) )
                l_iHorizontal = JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS;
            else if( "NEVER".equals(m_strHorizontalScrollPolicy) )
                l_iHorizontal = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
            else if( "NEEDED".equals(m_strHorizontalScrollPolicy) )
                l_iHorizontal = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
            else
                l_iHorizontal = JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS;
            
            if( "ALWAYS".equals(m_strVerticalScrollPolicy) )
                l_iVertical = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
            else if( "NEVER".equals(m_strVerticalScrollPolicy) )
                l_iVertical = JScrollPane.VERTICAL_SCROLLBAR_NEVER;
            else if( "NEEDED".equals(m_strVerticalScrollPolicy) )
                l_iVertical = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
            else
                l_iVertical = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
            
            // JScrollPane takes the vertical policy before the horizontal one.
            m_scrollPaneEditArea = new JScrollPane(m_taEditArea, l_iVertical, l_iHorizontal);        
        }
        else
        {
            m_taEditArea.setLineWrap(true);
            m_scrollPaneEditArea = new JScrollPane(m_taEditArea,
                            	JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                            	JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);        
        }        
        add(captionLabel);
        add(m_scrollPaneEditArea); 
    }
    
    protected void saveValue()
    {
        // Writes only for fixed-size fields bound to a parameter, and only when the text differs
        // from the text at focus gain. The blocked flag covers the write and is cleared in finally
        // on every path.
        if ( m_bFixSize && (parameter != null) )
        {
            String newValue = "";
            
			try 
			{
			    if ( m_strPriviousValue != null)
			    	if( !m_strPriviousValue.equals(m_taEditArea.getText()))
			    	{
				      m_bBlockedState=true;			
			    	  newValue = m_taEditArea.getText();
				      m_strParameterHelper.setStringValue(newValue,label,this);
				      layoutOnValueChange();
				  }
			
			} 
			catch (SopasParseException e)
			{
				// Only parse failures caused by a type check are reported, in a dialog; any other
				// cause is dropped without a message.
				if ( e.getCause() instanceof TypeCheckException ) 
				{
					TypeCheckException l_exception = ( TypeCheckException )e.getCause();
					MessageBox.showError( this, Resources.getText( "TOOL_TITLE_TYPE_CHECK_EXCEPTION"),
						l_exception.getLocalizedMessage() );
			    }
			}						
			catch (ParseException e)
			{
			    // newValue holds the rejected text here, because it is assigned before the write.
			    // The area is then reloaded with the device value and focus is returned so the
			    // user can correct the entry.
			    showErrorMessage(Resources.getText("TOOL_TITLE_INVALID_NUMBER"),
			    				 Resources.getMessage("TOOL_MSG_INVALID_NUMBER_1",newValue));
			    			    
			    updateValue(null);
			    m_taEditArea.requestFocus();
			}
			finally
			{
			    m_bBlockedState=false;
			}
		}
    }
    
    protected void updateValue(Object newValue)
    {    
        // The argument is ignored: the value is always read from the string helper. It stays null
        // when no parameter is bound or when reading fails with a type check error.
        String l_strNewValue=null;
        
        try
        {
            if (m_strParameterHelper != null)
                l_strNewValue = m_strParameterHelper.getStringValue();
        } catch (TypeCheckException e)
        {
            LOG.log(Level.SEVERE,e.getMessage());
        }
      
        // Append mode, which fixed-size fields never use, adds the value after the existing text
        // and moves the caret to the end, so once the document is full its oldest characters are
        // dropped. Otherwise the text is replaced.
        if ( m_bAppend && !m_bFixSize )
        {
            try
            {
                Document l_document = m_taEditArea.getDocument();
                l_document.insertString(l_document.getLength(),l_strNewValue,null);
                
                m_taEditArea.setCaretPosition(l_document.getLength());

            }
            catch (Exception e)
            {
                LOG.log(Level.SEVERE,"Error inserting String: "+l_strNewValue);
                
            }
        }
        else
            m_taEditArea.setText(l_strNewValue);
    }
    
    
    public Dimension getGridSize()
    {
        return GRID_SIZE;
    }
    
    protected void enableEditElement(boolean bFlag)
    {
        // Only the caption label is switched here; the text area's editable state is set from
        // readonly when the area is built.
        if (captionLabel != null)
            captionLabel.setEnabled(bFlag);
            
    }
    
    public void addActionListener(java.awt.event.ActionListener actionListener)
    {
    }
    
    public String getXML()
    {
        // A Label element appears only when a label exists, and the Value element always appears,
        // empty for empty text, both XML-escaped. Because Value is always appended the buffer is
        // never empty, so the wrapping always happens: label "A" and text "b" give
        // <EditElementContrib><PrintCell><Label>A</Label><Value>b</Value></PrintCell></EditElementContrib>.
        StringBuffer l_xmlBuffer = new StringBuffer();
        String l_label = getLabel();
        if (l_label != null)
        {
            l_xmlBuffer.append("<Label>");
            l_xmlBuffer.append(StringHelper.escapeXML(l_label));
            l_xmlBuffer.append("</Label>");
        }
        String l_strValue = m_taEditArea.getText();
        l_xmlBuffer.append("<Value>");
        if( l_strValue != null && l_strValue.length() > 0 )
        {
            l_xmlBuffer.append(StringHelper.escapeXML(l_strValue));
        }
        l_xmlBuffer.append("</Value>");
        
        if ( l_xmlBuffer.length() > 0)
        {
            // Each wrapper is inserted at position 0, so the one inserted later,
            // EditElementContrib, ends up outermost.
            l_xmlBuffer.insert(0, "<PrintCell>");
            l_xmlBuffer.append("</PrintCell>");
            l_xmlBuffer.insert(0, "<EditElementContrib>");
            l_xmlBuffer.append("</EditElementContrib>");
        }
        
        return l_xmlBuffer.toString();
    }

    public void focusGained(FocusEvent e)   
    {
    	// Records the same starting text as the area's own focus listener, then forwards the event
    	// to the registered focus listeners.
    	m_strPriviousValue = m_taEditArea.getText();
        notifyAllFocusListenersFocusGained(e);
   }
    
	/**
	 * Unlike the area's own listener, this forwards the event first, skips the save while
	 * saveValue is mid-write, and schedules through SwingUtilities.invokeLater.
	 */
	public void focusLost(FocusEvent e)
	{
		LOG.log(Level.INFO,"call saveValue");
        notifyAllFocusListenersFocusLost(e);
		if ( ! m_bBlockedState )
		{
			Runnable l_runnable = new Runnable()
					{
							public void run()
							{
								saveValue();
								updateValue(null);							
							}
					};
			SwingUtilities.invokeLater(l_runnable);
		}
	}
	
    protected void connectToParameter()
    {
            // Binds only when a non-empty name is set and the device returns a parameter for it;
            // otherwise the helper stays null and updateValue gets no value. A readonly element is
            // also marked not basically enabled, which StatusProvider reads into m_enabled.
            if (name != null && !name.equals(""))
            {
                parameter = device.getParameter(name);
                LOG.log(Level.INFO,"name="+name+" parameter="+parameter);
                if (parameter != null)
                {
                    IParameterWriter l_paramWriter = (IParameterWriter)AppContext.getBean("ParameterWriter");
                    m_strParameterHelper = new DefaultStringParameterHelper(
                            l_paramWriter,
                            device, parameter,  m_strLocation,
                            null, null);
                    registerAsListener(parameter);
                    checkWritePermission(parameter);
					if( readonly )
						basicallyEnabled = false;
                }
            }
    }

}
