/*
 * Combo box edit element bound to an enumerated or boolean device parameter through a
 * ChoiceParameterHelper. The parameter's choices are kept in m_values, with matching display
 * strings in m_labels, and both are index-aligned with the combo items. An optional label-provider
 * parameter can rename or hide choices; ReplacementLabelUpdater then rebuilds both arrays and the
 * items. Selecting an item writes the matching Choice back. Parameter changes reselect the item
 * with the action listener detached, so no write-back loop occurs. In unit-selector mode the
 * parameter comes from the arguments and no caption is shown.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.TypeCode;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.paramhelper.Choice;
import de.galrivio.sopas.framework.core.paramhelper.ChoiceParameterHelper;
import de.galrivio.sopas.framework.core.paramhelper.IParameterInfo;
import de.galrivio.sopas.framework.core.paramhelper.ParameterInfo;
import de.galrivio.sopas.framework.frontend.devicepage.common.ParameterListenerAdapter;
import de.galrivio.sopas.framework.frontend.services.sopaset.ParameterWriter;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ETComboBox extends ETEditElement implements ActionListener
{
	private static final Logger LOG = Logger.getLogger(ETComboBox.class.getName());

    /** Variable holding the values for the multiple values. */
    private final JComboBox m_parameterValues;
    
    /** Array of labels to be shown on the combo. */
    private String[] m_labels    = null;
    
    /** Array of enumeration value pairs. Where the label may differ. */
    private Choice[] m_values    = null;
    
    /**
     * Flag indicating whether this combo box is a unit selector.
     */
    private Boolean  m_isUnitSelector  = Boolean.FALSE;
    
    /**
     * Location reference for the parameter access.
     */
    private String m_location         = null;
    
    /**
     * These flags stop listeners from being registered a second time if initialize runs again.
     */
    private boolean m_actionListenerAlreadyRegistered   = false;
    private boolean m_parameterListenerAlreadyRegistered   = false;
    
    
    /**
     * Desired fixed-size dimensions of this object, expressed as width and height of
     * grid cells.
     * We need 2 columns for the caption label and the edit element.
     */
    private static final Dimension GRID_SIZE = new Dimension(2, 1);

    
    /**
     * Flag that indicates that the element is currently being initialized.
     * Action events occurring during this phase are ignored.
     */
    private boolean m_isInitializing = false;
    
    /**
     * Generic helper object allowing a more abstract and decoupled access to parameter
     * data of a device.
     */
    protected ChoiceParameterHelper paramHelper;

    /**
     * Argument key naming a device parameter whose String[] value replaces the choice labels.
     */
    public static final String KEY_LABEL_PROVIDER = "KEY_LABEL_PROVIDER";
    
    public ETComboBox()
    {
        super();
        m_parameterValues  = new JComboBox();
    }
    
    public String getXML()
    {
        // The printed value is the selected item's display label, not the underlying choice value.
        // With nothing selected only the caption is emitted, and with no caption either the result
        // is an empty string.
        StringBuffer l_xmlBuffer = new StringBuffer();

        // add caption if available
        String l_label = getLabel();
        if (l_label != null) 
        {
            l_xmlBuffer.append("<Label>");
            l_xmlBuffer.append(StringHelper.escapeXML(l_label));
            l_xmlBuffer.append("</Label>");
        }

        // add value
        Object l_value = getSelectedValue();
        if (l_value != null)
        {
            l_xmlBuffer.append("<Value>");
            l_xmlBuffer.append(StringHelper.escapeXML(l_value.toString()));
            l_xmlBuffer.append("</Value>");
        }

        if (l_xmlBuffer.length() > 0)
        {
            l_xmlBuffer.insert(0,"<PrintCell>");
            l_xmlBuffer.append("</PrintCell>");
            l_xmlBuffer.insert(0,"<EditElementContrib>");
            l_xmlBuffer.append("</EditElementContrib>");
        }

        return l_xmlBuffer.toString();
    }
    

    public void initialize()
    {
        // Arguments come first, because they may set the parameter for unit-selector mode, the
        // location and the label-provider name.
        extractValuesFromArguments();
        super.initialize();
        // Use a default layout if none is set.
        if (layout == null)
            setLayout(new FlowLayout(FlowLayout.TRAILING,0,0));
        // If no location is given, use an empty String
        if (m_location == null)
            m_location = "";

        m_parameterValues.setToolTipText(toolTip);
        captionLabel = new JLabel("");
        if (device != null)
        {
            // A non-empty name overrides any parameter taken from KEY_UNITSELECTOR.
            if (name != null && !name.equals(""))
            {
                parameter = device.getParameter(name);
                LOG.log(Level.INFO, "name=" + name + " parameter=" + parameter);
            }
            
            if (parameter != null)
            {
                checkWritePermission(parameter);
                
                if (readonly == true)
                    basicallyEnabled = false;
                
                // Create helper object.
                ParameterWriter l_paramWriter = new ParameterWriter();
                paramHelper = new ChoiceParameterHelper (
                                                          l_paramWriter, device,
                                                          parameter, m_location,
                                                          "true",
                                                          "false"
                                                        );

                // Create content if possible.
                updateChoices();
                // updateChoices must run first, because filling the items reads m_labels and
                // m_values.
                this.setItemsToComboBox ();
                
                // Without both arrays the combo is not filled, not wired to listeners and not
                // added to the element.
                if (m_labels != null && m_values != null)
                {
                    // Skip for units.
                    if (!m_isUnitSelector && !m_parameterListenerAlreadyRegistered)
                    {
                        registerAsListener();
                        m_parameterListenerAlreadyRegistered = true;
                    }
                    else // other subgroup selectors need parameter listeners too
                    {
                        if(!m_parameterListenerAlreadyRegistered)
                        {
                            parameter.addParameterListener(this);
                            m_parameterListenerAlreadyRegistered = true;
                        }
                    }
                    
                    if (!m_actionListenerAlreadyRegistered)
                    {
                        m_parameterValues.addActionListener(this);
                        m_actionListenerAlreadyRegistered = true;
                    }

                    // Skip name label if we are unit selector.
                    if (captionLabel != null && !m_isUnitSelector)
                    {
                        captionLabel.setText(label);
                        captionLabel.setBackground(Color.yellow);
                        this.add(captionLabel);
                    }
                    
                    // updateValue(null) selects the item that matches the current parameter value.
                    // The flag makes actionPerformed skip saveValue meanwhile.
                    m_isInitializing = true;
                    updateValue(null);
                    m_isInitializing = false;

                    // Register to regard focus changes.
                    m_parameterValues.addFocusListener(this);
                    // Child components of the combo also forward their focus changes to this
                    // element.
                    for (int i=0; i < m_parameterValues.getComponentCount(); i++)
                    {
                        m_parameterValues.getComponent(i).addFocusListener(this);
                    }
                    this.add(m_parameterValues);
                    
                    layout.layoutContainer(this);
                }
                
                // Starts watching the label-provider parameter if one was named. This may rebuild
                // the items immediately.
                m_replacementLabelUpdater.initialize();
            }
            else
            {
                showErrorMessage
                (
                  Resources.getText("TOOL_TITLE_ERROR_MISSING_PARAMETER"),
                  Resources.getText("TOOL_MSG_ERROR_MISSING_PARAMETER")
                                                   + " (" + name + " in " +
                                                   getParentView().getLabel() + ")"
                );
            }
        }
        
        // With an enable condition name, status comes from that named device condition. Otherwise
        // it comes from the parameter.
        if (enableCondiName != null)
        {
                        ICondition l_enableCondi = device.getCondition(enableCondiName);
                        statusProvider = new CondiStatusProvider(this,
                                                                 parameter, device, l_enableCondi);                        
        }
        else
        {
                parameterStatusProvider = new StatusProvider(this, parameter, device);
        }

    }

    
    
    
    /**
     *  Listener that observes a parameter, containing a list of replacement labels. 
     */
    private class ReplacementLabelUpdater extends ParameterListenerAdapter
    {
        /**
         * Label-provider parameter. A non-null value means this listener is attached to it.
         */
        private IDeviceParameter m_parameter;
        
        public void initialize()
        {
            // Attaches only while m_parameter is null, so a second call does not register again.
            // The current value is pushed through valueChanged at once, so the labels apply before
            // any change arrives.
            if (m_replacementLabelParameterName != null && m_parameter == null)
            {
                m_parameter = device.getParameter(m_replacementLabelParameterName);
                m_parameter.addParameterListener(this);
                try
                {
                    Object l_value = m_parameter.getValue();
                    this.valueChanged(m_parameter, l_value);
                }
                catch (TypeCheckException e)
                {
                    LOG.log(Level.WARNING, "Error getting parameter value", e);
                }
            }
        }
        
        public void terminate()
        {
            if (m_parameter != null)
            {
                m_parameter.removeParameterListener(this);
                m_parameter = null;
            }
        }
        
        public void valueChanged(Object src, Object newValue)
        {
            // Values of any other type are ignored. Example: the labels {"Low", "", "High"} for
            // three choices keep choices 0 and 2, shown as Low and High.
            if (newValue instanceof String[])
            {
                ETComboBox.this.m_replacementLabels = (String[]) newValue;
                updateChoices();
                // m_holdUpdates makes saveValue skip the selection events raised while the items
                // are cleared and refilled, so the rebuild writes nothing back. finally resets it
                // even if a step throws.
                m_holdUpdates = true;
                try
                {
                    ETComboBox.this.setItemsToComboBox();
                    ETComboBox.this.updateValue(null);
                }
                finally
                {
                    m_holdUpdates = false;
                }
            }
        }
    }
    
    private ReplacementLabelUpdater m_replacementLabelUpdater = new ReplacementLabelUpdater();
    private String[] m_replacementLabels;
    /**
     * Full choice list from the helper, loaded once by updateChoices. Replacement labels are
     * matched to it by index.
     */
    private Choice[] m_allChoices;
    
    /**
     * Keeps m_values and m_labels index-aligned with the combo items. m_allChoices is loaded once,
     * only for enum type codes or type code BOOL.
     */
    private void updateChoices ()
    {
        if (m_allChoices == null)
        {
            // The type code is read from the parameter's TypeCode property at the element's
            // location.
            int l_typeCode = ((Integer)parameter.getProperty(m_location, "TypeCode")).intValue();
            
            if (TypeCode.isEnumType (l_typeCode) || l_typeCode == TypeCode.BOOL)
            {
                // Save all choices for possible future reference.
                m_allChoices = paramHelper.getAllChoices();
            }
        }
        
        if (null == m_replacementLabels)
        {
            useAllChoices();
            return;
        }
        
        // Replacement labels need one entry per choice. A null or empty entry drops its choice, so
        // the combo can show fewer items than the parameter has.
        if (m_replacementLabels.length == m_allChoices.length)
        {
            List<Choice> l_remainingChoices = new ArrayList<Choice>();
            List<String> l_remainingLabels = new ArrayList<String>();
            
            for (int i=0; i < m_replacementLabels.length; i++)
            {
                if (null == m_replacementLabels[i] || m_replacementLabels[i].length() <= 0)
                {
                    // Ignore missing labels.
                    continue;
                }
                
                l_remainingChoices.add(m_allChoices[i]);
                l_remainingLabels.add(m_replacementLabels[i]);
            }
            
            m_values = l_remainingChoices.toArray(new Choice[0]);
            m_labels = l_remainingLabels.toArray(new String[0]);
        }
        else
        {
            // Indicate that something went wrong with something set to red.
            LOG.log(Level.SEVERE, "Got replacement labels, but the array length does not match " +
            		"the number of choices. Returning to default behavior.");
            // A length mismatch is shown on the element with a red background and a tooltip, and
            // all choices are then shown under their own labels.
            setBackground(Color.red);
            setToolTipText("Replacement labels array length mismatch!");
            
            useAllChoices();
        }
    }
    
    /**
     * Shows every choice under its own label, keeping both arrays the same length.
     */
    private void useAllChoices()
    {
        m_values = m_allChoices;
        m_labels = new String[m_values.length];
        for (int i=0; i < m_labels.length; i++)
        {
            // Take names of choices as labels.
            m_labels[i] = m_values[i].getLabel();
        }
    }
        
    public void extractValuesFromArguments()
    {
        super.extractValuesFromArguments();
        // Is there a dedicated parameter for storing the unit selection.
        parameter = (IDeviceParameter) arguments.getValue("KEY_UNITSELECTOR");
        // Any parameter supplied under KEY_UNITSELECTOR switches the element into unit-selector
        // mode.
        m_isUnitSelector = parameter != null;
        // Look up parameter access specifics.
        m_location  = (String) arguments.getValue ("Parameter_Location");
        m_replacementLabelParameterName = (String) arguments.getValue(KEY_LABEL_PROVIDER);
        // The combo's component name is set to the element label.
        m_parameterValues.setName(getLabel());
    }
    
    
    private String m_replacementLabelParameterName;
    
    
    
    // ActionListener callback for the combo box selection
    public void actionPerformed(ActionEvent e)
    {
        if (!m_isInitializing)
            saveValue();
    }
    
    
    
    /**
     * Set by ReplacementLabelUpdater while it rebuilds the items.
     */
    private boolean m_holdUpdates;
    
    protected void saveValue()
    {
        // Writes only when updates are not held, a parameter exists and there is more than one
        // choice, so a single-entry combo never writes.
        if (!m_holdUpdates && parameter != null && m_values.length > 1)
        {
            int l_index = m_parameterValues.getSelectedIndex();
            if (l_index >= 0)
            {
                // Value pairs of text labels and values.
                // We can't assume that the values are enumerated (starting with 0).
                Object l_item = m_values[l_index];
                try
                {
                    Choice l_currentValue = paramHelper.getChoice();
                    // Writes only when the selected choice differs from the current one, avoiding
                    // a redundant parameter write.
                    if (!l_currentValue.equals(l_item))
                    {
                        paramHelper.setChoice((Choice) l_item, this);
                    }
                }
                catch (TypeCheckException e)
                {
                    LOG.log(Level.WARNING, "Error getting the current value from ParameterHelper", e);
                }
            }
            layoutOnValueChange();
        }
    }

    
    
    
    /**
     * @return  the current value 
     */
    protected Object getSelectedValue()
    {
        // Returns the selected display string, or null when there is no parameter or no choices.
        Object l_valueObject = null;
        
        if (parameter != null)
        {
            if (m_values != null && m_values.length > 0)
            {
                l_valueObject = m_parameterValues.getSelectedItem();
            }
        }
        
        return l_valueObject; 
    }
    
    

    
    
    protected void updateValue(Object newValue)
    {
        // Update with the current value of the parameter.
        try
        {
            // The argument is replaced by the helper's current choice value. If reading fails the
            // passed value is kept, and a null value matches nothing below.
            newValue = paramHelper.getChoice().getValue();
        }
        catch (TypeCheckException e)
        {
            LOG.log(Level.WARNING, "Error getting the parameter value!", e);
        }
        
        // The first choice whose value equals the parameter value is selected, and with no match
        // the selection stays as it is. Index i is valid for the combo because the items were
        // added in m_values order.
        for (int i=0; i < m_values.length; i++)
        {
            if (m_values[i].getValue().equals(newValue))
            {
                final int l_newSelectionIndex = i;
                
                // Update triggering of action listener will be suppressed.
                SwingUtil.invokeThreadSafeDontWait(new Runnable()
                {
                    public void run()
                    {
                        // Detaching this listener around setSelectedIndex stops the programmatic
                        // selection from calling actionPerformed and writing the value back. An
                        // index that already matches is left alone.
                        if (m_parameterValues.getSelectedIndex() != l_newSelectionIndex)
                        {
                            m_parameterValues.removeActionListener(ETComboBox.this);
                            m_parameterValues.setSelectedIndex(l_newSelectionIndex);
                            m_parameterValues.addActionListener(ETComboBox.this);
                        }
                    }
                }
                );
                
                break;
            }
        }
    }
    
    
    
    
    private void setItemsToComboBox()
    {
        String l_largestEntry = "";
        String l_label = "";
        int    l_len = 0;

        if (m_labels != null && m_values != null)
        {
            l_len = m_values.length;
            
            // Old items are removed first, so repeated calls after label changes do not pile up
            // entries.
            m_parameterValues.removeAllItems();
            for (int i = 0; i < l_len; i++)
            {
                l_label = m_labels[i].trim();
                m_parameterValues.addItem(l_label);
                // look for the largest string
                if (l_largestEntry.length() <= l_label.length())
                    l_largestEntry = l_label;
            }

            // With fewer than two entries the combo is made non-editable.
            if (l_len < 2)
                m_parameterValues.setEditable(false);
        }
    }
    
    
    public void enableEditElement(boolean state)
    {
        if (m_parameterValues != null)
            m_parameterValues.setEnabled(state);
    }
    
    public void addActionListener(ActionListener actionListener)
    {
    }

    public void terminate()
    {
        // The label-provider listener is detached first, then the element's own parameter and
        // action listeners.
        m_replacementLabelUpdater.terminate();
        super.terminate();        
        if (parameter != null)
        {
            parameter.removeParameterListener(this);
            parameter = null;
        }
        if (m_parameterValues != null)
        {
            m_parameterValues.removeActionListener(this);
        }
    }

    public Dimension getGridSize()
	{
		return GRID_SIZE;
	}

    public void focusGained(FocusEvent e)
    {
        super.notifyAllFocusListenersFocusGained(e);
    }
    
    
    
    public void focusLost(FocusEvent e)
    {
        super.notifyAllFocusListenersFocusLost(e);
    }

    
    
    
    protected void initPopupMenu()
    {
        super.initPopupMenu();
        if (popupAdapter != null)
        {
            // The adapter set up by the base call is attached through
            // SwingUtil.registerComboListener. terminatePopupMenu removes it the same way before
            // the base teardown.
            SwingUtil.registerComboListener(m_parameterValues, popupAdapter);
        }
    }
    
    
    protected void terminatePopupMenu()
    {
        if (popupAdapter != null)
        {
            SwingUtil.unregisterComboListener(m_parameterValues, popupAdapter);
        }
        super.terminatePopupMenu();
    }


    /**
     * {@inheritDoc}
     */
    public IParameterInfo[] getParameterInfo ()
    {
        // The helper itself is returned as the parameter info, which the array type requires to be
        // a ParameterInfo.
        return new ParameterInfo[] { paramHelper };
    }
}
