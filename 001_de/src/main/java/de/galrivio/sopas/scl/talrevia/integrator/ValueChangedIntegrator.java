/*
 * Adds value-change notification to the integrator chain. Running the register command with a
 * feature name registers a GenApi callback on that feature. The callback sends a
 * VALUE_CHANGED_EVENT to the client, carrying the feature's name. Registering VALUE_CHANGED_EVENT
 * itself does nothing, because those events come only from the register command. All other calls
 * pass straight to the delegate.
 */
package de.galrivio.sopas.scl.talrevia.integrator;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.scl.talrevia.IGenApi;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator.ITalreviaIntegrator;
import de.galrivio.sopas.utils.ByteBuffer;

public class ValueChangedIntegrator implements ITalreviaIntegrator {

    public static final String VALUE_CHANGED_EVENT = "SopasTalreviaValueChanged";
    public static final String REGISTER_VALUE_CHANGED_METHOD = "SopasTalreviaRegisterValueChanged";
    
    private ITalreviaIntegrator m_delegate;
    private IGenApi m_genApi;
    
    public ValueChangedIntegrator(IGenApi ga, ITalreviaIntegrator delegate) {
        m_genApi = ga;
        m_delegate = delegate;
    }
    
    @Override
    public void setValue(final String name, final ByteBuffer data) {
        m_delegate.setValue( name, data);
    }

    @Override
    public ByteBuffer readValue(final String name) {
        return m_delegate.readValue(name);
    }

    @Override
    public void executeCommand(final String nodeName, final ByteBuffer data, final INapi4Client napi4Client) {
        if( REGISTER_VALUE_CHANGED_METHOD.equals(nodeName) ) {
            // The command's payload is the feature name, encoded as a string buffer.
            String l_featureName = BufferTools.buffToStr(data);
            IGenApi.ICallback cb = getSopasTalreviaEventCallback(napi4Client, l_featureName);
            // Each execution registers another callback, one for each client passed in.
            m_genApi.registerCallback(l_featureName, cb);
        }
        else {
            m_delegate.executeCommand( nodeName, data, napi4Client);
        }
    }

    @Override
    public void registerEventCallback(final String nodeName, final INapi4Client napi4Client) {
        if ( VALUE_CHANGED_EVENT.equals(nodeName) ) {
            // The event name is not a node, so it is kept from the delegate, where registering it
            // could fail.
            return;
        }
        m_delegate.registerEventCallback(nodeName, napi4Client);
    }

    private IGenApi.ICallback getSopasTalreviaEventCallback(final INapi4Client napi4Client, final String nodeName) {
        return new IGenApi.ICallback() {
            @Override
            public void call() {
                // The payload holds only the feature name and not its value, so the client must
                // read the value separately.
                ItemIdentifier l_identifier = ItemIdentifier.createInstance(VALUE_CHANGED_EVENT);
                napi4Client.setEventRequest(l_identifier, BufferTools.strToBuff(nodeName));
            }
        };
    }
    
}
