package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * MultilineEditField Creates a multiline editable text-field.
 */
public final class MultilineEditField extends ActiveControl
{

  private static final Logger LOG = Logger.getLogger(MultilineEditField.class
      .getName());

  /**
   * Defines the strategy how to append new values.
   */
  private enum AppendStrategy
  {

    /** the bottom. */
    BOTTOM,
    /**
     * The top.
     */
    TOP
  }

  /*
   * Configuration tags.
   */

  /** the prop number of rows. */
  final static String PROP_NUMBER_OF_ROWS = "NumberOfRows";
  /** the prop number of columns. */
  final static String PROP_NUMBER_OF_COLUMNS = "NumberOfColumns";
  /** the prop wrap lines. */
  final static String PROP_WRAP_LINES = "WrapLines";
  /** the prop append new values. */
  final static String PROP_APPEND_NEW_VALUES = "AppendNewValues";
  /** the prop append strategy. */
  final static String PROP_APPEND_STRATEGY = "AppendStrategy";
  /** the prop mono spaced font. */
  final static String PROP_MONO_SPACED_FONT = "MonoSpacedFont";
  /** the prop fixed size. */
  final static String PROP_FIXED_SIZE = "FixedSize";
  /** the prop buffer size. */
  final static String PROP_BUFFER_SIZE = "BufferSize";
  /** the prop vertical scroll policy. */
  final static String PROP_VERTICAL_SCROLL_POLICY = "VerticalScrollPolicy";
  /** the prop horizontal scroll policy. */
  final static String PROP_HORIZONTAL_SCROLL_POLICY = "HorizontalScrollPolicy";
  /** number of rows to create the text-area with. */
  private int m_numberOfRows = 0;
  /** number of columns to create the text-area with. */
  private int m_numberOfColumns = 0;
  /** if true the lines gets wrapped. */
  private boolean m_wrapLines = false;
  /** if true, the control shows a fixed size. */
  private boolean m_fixedSize = false;
  /** maximal size of the text-buffer behind the Multi Line Field. */
  private int m_bufferSize = 0;
  /** if true the new node values get appended to the existing text. */
  private boolean m_appendValues = false;
  /** defines how to append new values. */
  private AppendStrategy m_appendStrategy = AppendStrategy.BOTTOM;
  /** the text area to show the node values. */
  private JTextArea m_textArea;
  /** The font of the text area text. */
  private Font m_font;
  /** if true the font is mono space font. */
  private boolean m_monoSpacedFont = false;
  /** the previous value of the node. */
  private String m_previousValue = null;
  /** the scroll pane which contains the text-area. */
  private JScrollPane m_scrollPane;
  /** the vertical scroll policy. */
  private String m_verticalScrollPolicy = null;
  /** the horizontal scroll policy. */
  private String m_horizontalScrollPolicy = null;
  /** the focus listener. */
  private MultilineEditFieldFocusListener m_focusListener;

  /** the view condition listener. */
  private final DAControlPolicyListener m_viewConditionListener;

  /** if true the next update replaces the text instead of appending it. */
  private boolean m_overwrite = false;

  /**
   * The Class ViewConditionListener.
   */
  private class ViewConditionListener extends DAControlPolicyListener
  {

    /**
     * VisibleListener. A listener for setting the visibility of this component
     * 
     * @param isVisible
     *          Determines whether this component should be visible when its
     *          parent is visible. true if this component is to be made visible
     *          false if this component is to be made invisible.
     */
    public void visibleChanged(final boolean isVisible)
    {

      // Visibility and enabled changes go through SwingUtil instead of touching the component
      // directly from the caller's thread.
      SwingUtil.invokeThreadSafeDontWait(new Runnable()
      {
        public void run()
        {

          getComponent().setVisible(isVisible);
        }
      });

    }

    /**
     * A listener for enabling or disabling the text area.
     * 
     * @param isEnabled
     *          indicates if this Component should be enabled or not.
     */
    @Override
    public void enabledChanged(final boolean isEnabled)
    {
      SwingUtil.invokeThreadSafeDontWait(new Runnable()
      {
        public void run()
        {
          m_textArea.setEnabled(isEnabled);
        }
      });
    }

  }

  /*
   * public methods
   */
  /**
   * Instantiates a new multiline edit field.
   */
  public MultilineEditField()
  {
    super();
    m_viewConditionListener = new ViewConditionListener();
  }

  /**
   * Instantiates a new multiline edit field.
   */
  public MultilineEditField(IControlExceptionHandler errorHandler,
      StrategyFactory factory)
  {
    super(errorHandler, factory);
    m_viewConditionListener = new ViewConditionListener();
  }

  /**
   * Initialize the container.
   */
  @Override
  protected void initializeControl()
  {
    // All configuration fields must be set here, because createMainComponent reads them when it
    // builds the text area.
    Map<String, String> l_map = getContext().getConfiguration().getProperties();

    String l_numberOfRows = l_map.get(PROP_NUMBER_OF_ROWS);
    // A non-numeric value makes Integer.parseInt throw NumberFormatException. A missing value
    // falls back to 2 rows and 10 columns.
    m_numberOfRows = l_numberOfRows != null ? Integer.parseInt(l_numberOfRows)
        : 2;
    String l_numberOfColumns = l_map.get(PROP_NUMBER_OF_COLUMNS);
    m_numberOfColumns = l_numberOfColumns != null ? Integer
        .parseInt(l_numberOfColumns) : 10;

    String l_wrapLines = l_map.get(PROP_WRAP_LINES);
    m_wrapLines = l_wrapLines != null ? Boolean.parseBoolean(l_wrapLines)
        : true;

    // A missing key parses as false.
    m_fixedSize = Boolean.parseBoolean(l_map.get(PROP_FIXED_SIZE));

    String l_bufferSize = l_map.get(PROP_BUFFER_SIZE);
    if (l_bufferSize != null)
    {
      if (!m_fixedSize)
      {
        m_bufferSize = Integer.parseInt(l_bufferSize);
      }
      else
      {
        // A fixed-size field holds one character less than its visible grid. With the defaults of
        // 2 rows and 10 columns that is 2 * 10 - 1 = 19 characters. Any configured BufferSize is
        // ignored here. If rows or columns is 0, the result is -1, which BoundTextDocument treats
        // as no limit.
        m_bufferSize = (m_numberOfRows * m_numberOfColumns) - 1;
      }
    }
    else
    {
      if (!m_fixedSize)
      {
        m_bufferSize = 1000;
      }
      else
      {
        m_bufferSize = (m_numberOfRows * m_numberOfColumns) - 1;
      }
    }

    m_monoSpacedFont = Boolean.parseBoolean(l_map.get(PROP_MONO_SPACED_FONT));
    m_verticalScrollPolicy = l_map.get(PROP_VERTICAL_SCROLL_POLICY);
    m_horizontalScrollPolicy = l_map.get(PROP_HORIZONTAL_SCROLL_POLICY);

    String l_appendStrategy = l_map.get(PROP_APPEND_STRATEGY);
    // Upper-casing lets "top" or "Top" match the enum. Any other unknown name makes valueOf throw
    // IllegalArgumentException.
    m_appendStrategy = l_appendStrategy != null ? AppendStrategy
        .valueOf(l_appendStrategy.toUpperCase()) : AppendStrategy.BOTTOM;

    super.initializeControl();

    // m_textArea is only assigned in createMainComponent, so it must exist by the time this
    // registration runs.
    getPopupMenu().registerComponent(m_textArea);
  }

  @Override
  protected void terminateControl()
  {
    // createMainComponent may never have run, so the text area and listener can still be null
    // here.
    if (m_textArea != null)
    {
      if (m_focusListener != null)
      {
        m_textArea.removeFocusListener(m_focusListener);
      }

      if (getPopupMenu() != null)
      {
        getPopupMenu().unregisterComponent(m_textArea);
      }
    }
    super.terminateControl();
  }

  /**
   * Creates the main component.
   * 
   * @return the main component
   */
  @Override
  protected JComponent createMainComponent()
  {
    // create the text area and set the initial size
    m_textArea = new JTextArea(new BoundTextDocument(), null, m_numberOfRows,
        m_numberOfColumns);

    m_textArea.setName(getLabel().getText() + "_txtArea");

    BoundTextDocument l_boundDoc = (BoundTextDocument) m_textArea.getDocument();
    l_boundDoc.setMaxLength(m_bufferSize);

    // is the new value getting appended to the text buffer?
    m_appendValues = Boolean.parseBoolean(getContext()
        .getConfiguration().getProperties().get(PROP_APPEND_NEW_VALUES));

    // Appending fields are display-only, because user edits would be mixed with appended values. A
    // read-only configuration also disables editing.
    boolean l_editable = !m_appendValues && !getContext().getConfiguration().isReadOnly();

    m_textArea.setEditable(l_editable);

    if (m_monoSpacedFont)
    {
      // Set a monospaced font
      m_font = m_textArea.getFont();
      // Only the font family changes; the current style and size are kept.
      m_textArea.setFont(new Font(Font.MONOSPACED, m_font.getStyle(), m_font
          .getSize()));
    }

    // set whether it's fixed size or not
    if (m_fixedSize)
    {
      // Fixed-size fields wrap at character boundaries, so the text fills the grid exactly. Other
      // fields wrap at word boundaries, but only when line wrap is on.
      m_textArea.setWrapStyleWord(false);
    }
    else
    {
      m_textArea.setWrapStyleWord(true);
    }

    // read initial node value and write it to the control
    update(m_strategy.createTemplateNode());
    // the very first call to update is done with replace instead of append .
    // we let this flag do the work
    m_overwrite = true;

    // add our focus listener to write back the value
    m_focusListener = new MultilineEditFieldFocusListener();
    m_textArea.addFocusListener(m_focusListener);

    if (!m_fixedSize)
    {
      // set the initial line wrap
      m_textArea.setLineWrap(m_wrapLines);

      int l_horizontalScrollPolicy;
      // Both scroll policies default to Always when the setting is missing or not one of Always,
      // Never or Needed, compared ignoring case.
      if ("Always".equalsIgnoreCase(m_horizontalScrollPolicy))
      {
        l_horizontalScrollPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS;
      }
      else if ("Never".equalsIgnoreCase(m_horizontalScrollPolicy))
      {
        l_horizontalScrollPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
      }
      else if ("Needed".equalsIgnoreCase(m_horizontalScrollPolicy))
      {
        l_horizontalScrollPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
      }
      else
      {
        l_horizontalScrollPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS;
      }

      int l_verticalScrollPolicy;
      if ("Always".equalsIgnoreCase(m_verticalScrollPolicy))
      {
        l_verticalScrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
      }
      else if ("Never".equalsIgnoreCase(m_verticalScrollPolicy))
      {
        l_verticalScrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_NEVER;
      }
      else if ("Needed".equalsIgnoreCase(m_verticalScrollPolicy))
      {
        l_verticalScrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
      }
      else
      {
        l_verticalScrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
      }

      // set the scroll pane in which the text area is to be placed
      m_scrollPane = new JScrollPane(m_textArea, l_verticalScrollPolicy,
          l_horizontalScrollPolicy);

    }
    else
    {
      // set the line wrap to true so that the text gets wrapped
      m_textArea.setLineWrap(true);

      // A fixed-size field never scrolls, which is why its line wrap is forced on.
      m_scrollPane = new JScrollPane(m_textArea,
          JScrollPane.VERTICAL_SCROLLBAR_NEVER,
          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    return m_scrollPane;
  }

  /**
   * Writes the text back to the variable when the text area loses focus.
   */
  private void writeValue()
  {
    // Only fixed-size fields write back to the variable. Nothing is written if m_previousValue is
    // null or the text has not changed since focus was gained or since the last update.
    if (m_fixedSize)
    {
      try
      {
        String l_newValue = m_textArea.getText();
        // only write back everything if its fixed size.
        if ((m_previousValue != null) && (!m_previousValue.equals(l_newValue)))
        {
          IDANode l_node = m_strategy.createTemplateNode();
          l_node.setString(l_newValue);
          m_strategy.write(l_node);
        }
      }
      catch (DAInvalidTypeException e)
      {
        LOG.log(Level.SEVERE, "Variable is not compatible with Control type.");
        m_errorHandler.logException(this, getContext(), getName(),
            "Variable is not compatible with Control type.", e);

      }
      catch (DAException e)
      {
        LOG.log(Level.SEVERE, "Error writing back the variable value.");
        m_errorHandler.logException(this, getContext(), getName(),
            "Error writing back the variable value.", e);
      }
    }
  }

  /**
   * Method updates the Control with the particular node.
   * 
   * @param value
   *          the value which should be shown by the control
   */
  @Override
  public void update(final IDANode value)
  {
    try
    {
      String l_strNewValue = value.getString();

      // Appending applies only to non-fixed fields. m_overwrite forces one replacing update first,
      // so that text from before a reset is not kept.
      if (m_appendValues && !m_fixedSize && !m_overwrite)
      {
        try
        {
          Document l_document = m_textArea.getDocument();

          if (m_appendStrategy.equals(AppendStrategy.TOP))
          {
            l_document.insertString(0, l_strNewValue, null);
            // Moving the caret scrolls the view to where the new text was added.
            m_textArea.setCaretPosition(0);
          }
          else
          {
            l_document.insertString(l_document.getLength(), l_strNewValue, null);
            // change the caret position so the textArea scrolls to the last
            // position
            m_textArea.setCaretPosition(l_document.getLength());
          }
        }
        catch (Exception e)
        {
          // errors while appending are ignored
        }
      }
      else if (m_appendValues && !m_fixedSize && m_overwrite)
      {
        // this is the case if the control is appendable and the previous
        // update
        // contained "reset" values.
        // this case is detected with the member variable "overwrite"

        // this happens only in the first part of the update
        // set the value as text - ensures that no old values get appended to
        // new
        // ones with the append code above.
        m_textArea.setText(l_strNewValue);
        // reset the overwrite flag so next update is appended.
        m_overwrite = false;

        // set the caret position so the textarea view is scrolled up or down
        // depending on strategy.
        if (m_appendStrategy.equals(AppendStrategy.TOP))
        {
          m_textArea.setCaretPosition(0);
        }
        else
        {
          Document l_document = m_textArea.getDocument();
          m_textArea.setCaretPosition(l_document.getLength());
        }
      }
      else
      {
        // no append strategy choosen or no appendable value used
        m_textArea.setText(l_strNewValue);
        // reset the overwrite flag so next update is appended.
        m_overwrite = false;
      }

      // update previous string value
      m_previousValue = m_textArea.getText();

      // repaint the control to be sure that the new values were applied.
      m_textArea.repaint();
    }
    catch (DAInvalidTypeException e)
    {
      LOG.log(Level.SEVERE, "Variable is not of type String");
      m_errorHandler.logException(this, getContext(), getName(),
          "Variable is not of type String", e);
    }
  }

  /**
   * Override if you want to check for valid type in your Control implementation.
   * 
   * @param value
   *          the value class which should be checked.
   * 
   * @return if the value class is compatible to the control.
   */
  @Override
  public boolean checkType(final IDANode value)
  {
    return value.isString();
  }

  /**
   * Returns the string value of the previous node for printing.
   * 
   * @return the print value
   */
  @Override
  protected String getPrintValue()
  {
    String l_result = null;
    // Returns null when the previous node is not a string. The exception below cannot occur once
    // isString has been checked.
    if (m_previousNode.isString())
    {
      try
      {
        l_result = m_previousNode.getString();
      }
      catch (DAInvalidTypeException e)
      {
        throw new RuntimeException(
            "Internal Error: caught DAInvalidTypeException although we checked the type in advance.");
      }
    }
    return l_result;
  }

  /**
   * Document to limit the number of characters.
   */
  private class BoundTextDocument extends PlainDocument
  {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;
    /** the maximum length of the document in characters, -1 for no limit. */
    private int m_maxLength = -1;

    /**
     * Getter of the maxLength attribute.
     * 
     * @return maxLength.
     */
    public int getMaxLength()
    {
      return this.m_maxLength;
    }

    /**
     * Setter of the maxLength attribute.
     * 
     * @param maxLength_
     *          with value to be set.
     */
    public void setMaxLength(final int maxLength_)
    {
      this.m_maxLength = maxLength_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void insertString(final int offset, final String stringValue,
        final AttributeSet attrib) throws BadLocationException
    {

      LOG.log(Level.FINE,
          ("FixedSize: " + m_fixedSize + " length: " + getLength()
              + " Max Length: " + getMaxLength()));
      // A null insert is ignored instead of being passed on to PlainDocument.
      if (stringValue == null)
      {
        return;
      }

      // check whether inserting of a new character is allowed.
      if ((getMaxLength() != -1) && ((super.getLength()) >= getMaxLength()))
      {
        // control is not fixed size: insert and drop the oldest characters
        if (!m_fixedSize)
        {
          super.insertString(offset, stringValue, attrib);
          // remove as many characters from the end opposite to the insertion
          super.remove((offset == 0) ? (super.getLength() - stringValue.length()) : 0,
              stringValue.length());
        }
      }
      else
      {
        super.insertString(offset, stringValue, attrib);
      }
    }
  }

  /**
   * The Class MultilineEditFieldFocusListener.
   */
  private final class MultilineEditFieldFocusListener implements FocusListener
  {

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    @Override
    public void focusGained(final FocusEvent focusEvent_)
    {
      // Records the text at the start of editing, so focusLost writes only real changes.
      m_previousValue = m_textArea.getText();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public void focusLost(final FocusEvent focusEvent_)
    {
      writeValue();
    }

  }

  @Override
  protected DAControlPolicyListener getControlPolicyListener()
  {
    return m_viewConditionListener;
  }
}
