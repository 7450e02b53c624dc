/*
 * Checks that when a GenApi enumeration node changes, EnumIntegrator sends the device the numeric
 * value of the matching choice rather than its label. A proxy GenApi knows only the node
 * "PixelFormat", reports it as an enumeration whose current label is "Mono16", and collects the
 * callbacks registered with it; any other call throws. The proxy device description returns a
 * variable with the choices Mono8 = 17 and Mono16 = 18 for every call. After the event callback is
 * registered for the node and every collected callback is fired, exactly one event buffer must
 * reach the client and decode as 18.
 */
package de.galrivio.sopas.scl.talrevia.integrator;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.talrevia.IGenApi;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator.ITalreviaIntegrator;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.Enum16Type;
import de.galrivio.sopas.typesystem.staticimpl.VariableType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.talrevia.genapi.EInterfaceType;

/**
 * The enumeration layer of the integrator chain, over the GenApi layer as the default chain builds it.
 */
public class EnumIntegratorTest {

    /**
     * Serves both as the GenApi node name and as the device variable's name.
     */
    private static final String NODE = "PixelFormat";

    @Test
    public void eventOnAnEnumerationSendsTheChoiceValue() {
        final List<IGenApi.ICallback> l_callbacks = new ArrayList<>();
        IGenApi l_genApi = (IGenApi) Proxy.newProxyInstance(IGenApi.class.getClassLoader(), new Class<?>[] { IGenApi.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "valueExists": return NODE.equals(args[0]);
                    case "getValueType": return EInterfaceType.EIEnumeration;
                    case "getEnumLabel": return "Mono16";
                    case "registerCallback": l_callbacks.add((IGenApi.ICallback) args[1]); return null;
                    // Throwing on any other method makes an unexpected GenApi call fail the test.
                    default: throw new UnsupportedOperationException(method.getName());
                    }
                });
        final VariableType l_variable = new VariableType.Builder(NODE, 1, new BasicTypeType.Builder(new Enum16Type.Builder()
                .choice(new ChoiceType.Builder("Mono8", 17).build()).choice(new ChoiceType.Builder("Mono16", 18).build()).build())
                .build()).build();
        final IDeviceDescription l_description = (IDeviceDescription) Proxy.newProxyInstance(IDeviceDescription.class.getClassLoader(),
                new Class<?>[] { IDeviceDescription.class }, (proxy, method, args) -> l_variable);
        DescriptionProvider l_provider = new DescriptionProvider() {
            @Override
            public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader resource) {
                return l_description;
            }
        };
        final List<ByteBuffer> l_events = new ArrayList<>();
        INapi4Client l_client = (INapi4Client) Proxy.newProxyInstance(INapi4Client.class.getClassLoader(), new Class<?>[] { INapi4Client.class },
                (proxy, method, args) -> {
                    // Only setEventRequest is recorded, keeping its second argument, the event
                    // payload; all other client calls are ignored.
                    if ("setEventRequest".equals(method.getName())) {
                        l_events.add((ByteBuffer) args[1]);
                    }
                    return null;
                });
        ITalreviaIntegrator l_integrator = new EnumIntegrator(l_genApi, l_provider, new GenApiIntegrator(l_genApi));

        l_integrator.registerEventCallback(NODE, l_client);
        // The callbacks are fired by hand, as GenApi would on a node change; if none had been
        // registered the size check fails.
        for (IGenApi.ICallback l_callback : l_callbacks) {
            l_callback.call();
        }

        assertEquals(1, l_events.size());
        // Label "Mono16" maps to the choice with value 18, read back from the buffer as a 16-bit
        // enum.
        assertEquals(18, BufferTools.buffToEnum16(l_events.get(0)));
    }
}
