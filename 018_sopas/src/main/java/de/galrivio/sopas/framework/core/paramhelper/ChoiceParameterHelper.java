package de.galrivio.sopas.framework.core.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.resources.Resources;

import java.util.logging.Logger;

/**
 * 
 * See IParameterHelper.
 */
public final class ChoiceParameterHelper
    extends ParameterHelper
    implements
      IChoiceParameterHelper {
    
    private static final Logger LOG = Logger
        .getLogger(ChoiceParameterHelper.class.getName());
    // The possible base types
    private static final int UNKNOWN = -1, ENUM = 0, BOOLEAN = 1;
    // The actual base type
    private final int m_type;
    // The display string for boolean "true".
    private final String m_trueLabel;
    // The display string for boolean "false".
    private final String m_falseLabel;
    // Cache for the choices.
    private Choice[] m_choices;
    // Store whether we should get localized labels for the choices from the Resources.
    private final boolean m_localizeLabels;
    
    /**
     * Creates an instance of ChoiceParameterHelper that uses "true"/"false" (non-localized) as the labels.
     * @param p_parameterWriter The instance implementing IParameterWriter, that handles writing the data card and handling the UndoInfos.
     * @param p_device The instance of the device on which we work.
     * @param p_parameter The parameter that we are suitable to handle. Must be of choice type.
     * @param p_location The local version for this parameter (<code>null</code> if not localized).
     */
    public ChoiceParameterHelper(IParameterWriter p_parameterWriter,
        IDeviceObject p_device, IDeviceParameter p_parameter, String p_location) {
        super(p_parameterWriter, p_device, p_parameter, p_location);
        
        // getType reads m_parameter, so it can only run after the super constructor. A non-choice
        // parameter makes it throw, and construction fails.
        m_type = getType();
        
        // Labels are the plain strings "true" and "false". Enum labels are not localized with this
        // constructor.
        m_trueLabel = String.valueOf(Boolean.TRUE);
        m_falseLabel = String.valueOf(Boolean.FALSE);
        m_localizeLabels = false;
    }
    
    /**
     * Creates an instane of ChoiceParameterHelper that will retrieve the labels for <code>true</code> and <code>false</code> from the <code>Resources</code>.
     * @param p_parameterWriter The instance implementing IParameterWriter, that handles writing the data card and handling the UndoInfos.
     * @param p_device The instance of the device on which we work.
     * @param p_parameter The parameter that we are suitable to handle. Must be of choice type.
     * @param p_location The local version for this parameter (<code>null</code> if not localized).
     * @param p_trueKey The key of the string to display for boolean "true".
     * @param p_falseKey The key of the string to display for boolean "false".
     */
    public ChoiceParameterHelper(IParameterWriter p_parameterWriter,
        IDeviceObject p_device, IDeviceParameter p_parameter,
        String p_location, String p_trueKey, String p_falseKey) {
        super(p_parameterWriter, p_device, p_parameter, p_location);
        
        m_type = getType();
        
        // The third argument is the fallback, so a missing resource key still shows "true" or
        // "false".
        m_trueLabel = Resources.getText(getDevice(), p_trueKey,
            String.valueOf(Boolean.TRUE));
        m_falseLabel = Resources.getText(getDevice(), p_falseKey,
            String.valueOf(Boolean.FALSE));
        // This also switches enum labels to resource lookup in getAllChoices.
        m_localizeLabels = true;
    }
    
    /**
     * Gets the type of the parameter, as is useful for further processing
     * by the specialized methods of this class.
     * @return The type of the underlying parameter.
     * @throws IllegalArgumentException If the underlying parameter is not a "choice" parameter.
     */
    protected int getType() {
        int l_type = UNKNOWN;
        // A TypeCode that is present but not an Integer throws ClassCastException rather than the
        // IllegalArgumentException below.
        Integer l_typeCode = (Integer) m_parameter.getProperty(m_location,
            "TypeCode");
        if (l_typeCode != null && (l_typeCode == 72 || l_typeCode == 73)) {
            l_type = ENUM;
        }
        else if (l_typeCode != null && l_typeCode == 1) {
            l_type = BOOLEAN;
        }
        else {
            String l_msg = Resources.getMessage(
                "PARAMHELPER_ERR_NOT_CHOICE_3",
                new Object[]{m_parameter.getName(), m_location, l_typeCode});
            LOG.log(java.util.logging.Level.SEVERE, l_msg);
            throw new IllegalArgumentException(l_msg);
        }
        return l_type;
    }
    
    /**
     * Gets that Choice that has a given value. If more than one Choice have the same value (should
     * not be the case), the first one is returned.
     * @param p_value The value of a current value of the underlying parameter.
     * @return The (first) Choice that matches the given value, or <code>null</code> if no one like this could be found.
     */
    protected Choice findChoiceForValue(Object p_value) {
        // Calls getAllChoices on every step, which is cheap only because the array is cached after
        // the first call. Comparison uses p_value.equals, so the types must match exactly, and
        // p_value must not be null.
        for (int i = 0; i < getAllChoices().length; i++) {
            if (p_value.equals(getAllChoices()[i].getValue())) {
                return getAllChoices()[i];
            }
        }
        return null;
    }
    
    /**
     * Gets all choices of this parameter.
     * @return The possible choices, or an empty array. NEVER <code>null</code>.
     */
    @Override
    public Choice[] getAllChoices() {
        // Built on first call and reused. Later changes to the parameter's enum properties are not
        // picked up by this instance.
        if (m_choices == null) {
            switch (m_type) {
                case ENUM: {
                    final String[] l_labels = (String[]) getParameter()
                        .getProperty(getLocation(), "EnumType.Items");
                    final Object[] l_values = (Object[]) getParameter()
                        .getProperty(getLocation(), "EnumType.Values");
                    // Labels and values are paired by index, so missing or unequal-length arrays
                    // give no choices instead of an exception.
                    if (l_labels == null || l_values == null
                        || l_labels.length != l_values.length) {
                        LOG.log(java.util.logging.Level.SEVERE,
                            "Error retrieving the enum choices!!");
                        m_choices = new Choice[0];
                        break;
                    }
                    m_choices = new Choice[l_labels.length];
                    for (int i = 0; i < m_choices.length; i++) {
                        String l_label;
                        if (m_localizeLabels) {
                            // Lookup order: the parameter-specific key first, then the raw item as
                            // a key, then the raw item itself. Example: parameter "Mode" with item
                            // "Fast" tries "TX_CID_CHOICE_Mode_Fast", then "Fast".
                            l_label = Resources.getText(getDevice(),
                                getTextResrcKeyForChoice(getParameter()
                                    .getName(), l_labels[i]), null);
                            if (l_label == null) {
                                
                                l_label = Resources.getText(getDevice(),
                                    l_labels[i], l_labels[i]);
                                
                            }
                        }
                        else {
                            l_label = l_labels[i];
                        }
                        m_choices[i] = new Choice(l_label, l_values[i]);
                    }
                    break;
                }
                case BOOLEAN: {
                    // Order is fixed: true first, then false.
                    m_choices = new Choice[]{
                        new Choice(m_trueLabel, Boolean.TRUE),
                        new Choice(m_falseLabel, Boolean.FALSE)};
                    break;
                }
                default: {
                    // No choices
                    LOG.log(java.util.logging.Level.SEVERE,
                        "Parameter {0} has no Choices: type not supported.",
                        m_parameter.getName());
                    m_choices = new Choice[0];
                }
            }
            // Every path that yields no choices also logs this warning, including the error paths
            // that already logged SEVERE.
            if (m_choices.length == 0) {
                LOG.log(java.util.logging.Level.WARNING,
                    "Parameter {0} has an empty list of choices.",
                    m_parameter.getName());
            }
        }
        return m_choices;
    }
    
    private String getTextResrcKeyForChoice(String p_parameterName,
        String p_choice) {
        return new StringBuilder("TX_CID_CHOICE_").append(p_parameterName)
            .append("_").append(p_choice).toString();
    }
    
    /**
     * Gets the current Choice that represents the value of this parameter.
     * @return The actually displayed Choice.
     * @throws TypeCheckException If the value is not of the enum type.
     */
    public Choice getChoice()
        throws TypeCheckException {
        // getParameterValue may already throw TypeCheckException. A value that matches no choice
        // throws it as well.
        Object l_paramValue = getParameterValue();
        Choice l_choice = findChoiceForValue(l_paramValue);
        if (l_choice == null) {
            LOG
                .log(java.util.logging.Level.SEVERE,
                    "The current parameter value is not a valid Choice.");
            throw new TypeCheckException();
        }
        return l_choice;
    }
    
    /**
     * Takes a value from a choice and writes it tothe given parameter.
     * @param p_choice The Choice to write.
     * @return <code>true</code> if the parameter could be written successfully to the device.
     */
    @Override
    public boolean setChoice(Choice p_choice) {
        // The null literal selects the IUndoInfo overload of setParameterValue, so this write
        // carries no undo information.
        return setParameterValue(p_choice.getValue(), null);
    }
    
    /**
     * A value that matches no choice becomes null, which the undo text then shows as ERROR_VALUE.
     */
    private Choice getOldChoice() {
        try {
            return getChoice();
        }
        catch (TypeCheckException e) {
            return null;
        }
    }
    
    
    /**
     * A null choice or a null label both give ERROR_VALUE, so the undo text is never null.
     */
    private String createUndoDisplayValue(Choice p_choice) {
        if (p_choice != null && p_choice.getLabel() != null) {
            return p_choice.getLabel();
        }
        else {
            return IUndoInfoFactory.ERROR_VALUE;
        }
    }

    /**
     * Takes a value from a choice and writes it tothe given parameter.
     * @param p_choice The Choice to write.
     * @param p_undoLocator An identifier for undoing this operation (Usually, a Java swing DefaultMutableTreeNode).
     * @return <code>true</code> if the parameter could be written successfully to the device.
     */
    public boolean setChoice(Choice p_choice,  Object p_undoLocator) {
        
        // The old choice must be read before the write, or the undo info would record the new
        // value as the old one.
        String l_oldDisplayValue = createUndoDisplayValue(getOldChoice());
        String l_newDisplayValue = createUndoDisplayValue(p_choice);
        
        // Label strings are passed as the Object old and new values. This uses the device and
        // parameter overload with a locator.
        IUndoInfo l_ui = m_undoInfoFactory.createUndoInfo(getDevice(), getParameter(), l_oldDisplayValue, l_newDisplayValue, p_undoLocator );
        return setParameterValue(p_choice.getValue(), l_ui);
    }
    
    /**
     * Takes a value from a choice and writes it tothe given parameter.
     * @param p_choice The Choice to write.
     * @param p_parameterDisplayName The readable name of the parameter. Must not be <code>null</code>.
     * @param p_editElement The identifier of the element in home page.
     * @return <code>true</code> if the parameter could be written successfully to the device.
     */
    public boolean setChoice(Choice p_choice, String p_parameterDisplayName, Object p_editElement) {
        
        String l_oldDisplayValue = createUndoDisplayValue(getOldChoice());
        String l_newDisplayValue = createUndoDisplayValue(p_choice);
        
        // This uses the display-name overload, so the parameter display name must not be null.
        IUndoInfo l_ui = m_undoInfoFactory.createUndoInfo(p_parameterDisplayName, l_oldDisplayValue, l_newDisplayValue, p_editElement );
        return setParameterValue(p_choice.getValue(), l_ui);
    }
    
    /**
     * The caller's undo info is passed through unchanged; null means no undo.
     */
    public boolean setChoice(Choice p_choice, IUndoInfo p_undoInfo) {
        return setParameterValue(p_choice.getValue(), p_undoInfo);
    }
    
    
    
    /**
     * Gets the default value of the Parameter as a Choice. In order to get a "natively" typed default value,
     * use the getDefaultValue() of ParameterInfo instead.
     * @return The default value for thie parameter.
     */
    @Override
    public Object getDefaultValue() {
        // Returns a Choice rather than the raw default, or null when no choice has the default
        // value.
        Object l_defVal = super.getDefaultValue();
        return findChoiceForValue(l_defVal);
    }
    
}
