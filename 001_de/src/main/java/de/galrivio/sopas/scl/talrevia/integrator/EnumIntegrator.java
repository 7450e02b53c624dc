/*
 * Sits in the integrator chain and translates enumeration values between a numeric index on the
 * caller's side and a choice label on the delegate's side. Choice lists come from the device
 * description, which is fetched once in the constructor. Writes turn an Enum16 index into its
 * label before delegating, and reads turn the delegate's label back into its index. Nodes that do
 * not exist in the GenApi, or are not enumerations, pass through unchanged, and so do all
 * commands.
 */
package de.galrivio.sopas.scl.talrevia.integrator;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.talrevia.IGenApi;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator.ITalreviaIntegrator;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.List;

import org.talrevia.genapi.EInterfaceType;

public class EnumIntegrator implements ITalreviaIntegrator {

    private IGenApi m_genApi;
    private IDeviceDescription m_deviceDescription;
    private ITalreviaIntegrator m_delegate;
    
    public EnumIntegrator(IGenApi ga, DescriptionProvider descrProvider, ITalreviaIntegrator delegate) {
        m_genApi = ga;
        try {
            // The description is fetched with both arguments null. An IOException is wrapped in an
            // unchecked exception, so construction fails if no description is available.
            m_deviceDescription = descrProvider.getDescription(null, null);
        } catch (IOException e) {
            throw new EnumIntegratorException("Unable to get device description", e);
        } 
        m_delegate = delegate;
    }
    
    @Override
    public void setValue(final String name, ByteBuffer data) {
        /* Check if this node is an enum type. Value on ByteBuffer needs to be mapped to the corresponding string value */
        if(m_genApi.valueExists(name)) {
            EInterfaceType l_type = m_genApi.getValueType(name);
            if(EInterfaceType.EIEnumeration.equals(l_type)) {
                // For example, index 2 selects the choice whose value is 2, and that choice's name
                // is re-encoded as a string buffer. An index with no matching choice throws
                // EnumIntegratorException before the delegate is called.
                int l_cidIndex = BufferTools.buffToEnum16(data);
                String l_cidLabel = getCIDEnumLabel(name, l_cidIndex);
                data = BufferTools.strToBuff(l_cidLabel);
            }
        }
        m_delegate.setValue(name, data);
    }

    @Override
    public ByteBuffer readValue(final String name) {
        // The delegate returns the label as a string buffer, which is then mapped back to its
        // numeric choice value.
        ByteBuffer l_result = m_delegate.readValue(name);
        if(m_genApi.valueExists(name)) {
            EInterfaceType l_type = m_genApi.getValueType(name);
            if(EInterfaceType.EIEnumeration.equals(l_type)) {
                long l_cidValue = 0;
                l_cidValue = getCIDEnumIndex(name, BufferTools.buffToStr(l_result));
                // The cast to short keeps only the low 16 bits of the choice value, to match the
                // Enum16 encoding used on writes.
                l_result = BufferTools.enum16ToBuff((short)l_cidValue);
            }
        }
        return l_result;
    }

    @Override
    public void executeCommand(String nodeName, ByteBuffer data, INapi4Client napi4Client) {
        m_delegate.executeCommand(nodeName, data, napi4Client);
    }

    @Override
    public void registerEventCallback(String nodeName, INapi4Client napi4Client) {
        // Events on enumerations are read through readValue here, so the client gets the choice
        // value. Every other node is registered by the delegate.
        if(m_genApi.valueExists(nodeName) && EInterfaceType.EIEnumeration.equals(m_genApi.getValueType(nodeName))) {
            final ItemIdentifier l_identifier = ItemIdentifier.createInstance(nodeName);
            // The callback re-reads the value on every event, so later label changes are sent as
            // their current index.
            m_genApi.registerCallback(nodeName, () -> napi4Client.setEventRequest(l_identifier, readValue(nodeName)));
        }
        else {
            m_delegate.registerEventCallback(nodeName, napi4Client);
        }
    }
    
    /**
     * Does a linear search by exact, case-sensitive name; the first matching choice wins. This is
     * the inverse of getCIDEnumLabel.
     */
    private long getCIDEnumIndex(final String key, final String enumLabel) {
        List<IChoiceType> l_choices = getCIDEnumChoices(key);
        for(int i = 0; i < l_choices.size(); i++) {
            IChoiceType l_choiceType = l_choices.get(i);
            if(l_choiceType.getName().equals(enumLabel)) {
                return l_choiceType.getValue();
            }
        }
        throw new EnumIntegratorException("Unable to find expected label '"+enumLabel+"' for enum '"+key+"'");
    }
    
    private String getCIDEnumLabel(final String key, final long enumIndex) {
        List<IChoiceType> l_choices = getCIDEnumChoices(key);
        for(int i = 0; i < l_choices.size(); i++) {
            IChoiceType l_choiceType = l_choices.get(i);
            if( l_choiceType.getValue() == enumIndex) {
                return l_choiceType.getName();
            }
        }
        throw new EnumIntegratorException("Unable to find expected index '"+enumIndex+"' for enum '"+key+"'");
    }
    
    /**
     * The cast requires the variable's basic type to be an enum type; any other type throws
     * ClassCastException.
     */
    private List<IChoiceType> getCIDEnumChoices(final String key) {
        IBasicTypeElement l_basicType = getITypeElement(key).toBasicType().getType();
        IEnumType l_enumType = (IEnumType)l_basicType;
        return l_enumType.getChoices();
    }
    
    private ITypeElement getITypeElement(String key) {
        IVariableType l_variableType = m_deviceDescription.getVariable(key);
        return l_variableType.getType();
    }
    
    /**
     * A non-static inner class, so each instance is bound to an EnumIntegrator; it is unchecked,
     * so failures surface at the caller's setValue or readValue.
     */
    public class EnumIntegratorException extends RuntimeException {
        public EnumIntegratorException(String message, Throwable causedBy) {
            super(message, causedBy);
        }
        public EnumIntegratorException(String message) {
            super(message);
        }
    }
}
