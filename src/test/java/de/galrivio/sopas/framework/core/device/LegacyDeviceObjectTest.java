package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.core.device.devicedefinition.IDeviceDefinition;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** A device object going online with its device definitions. */
public class LegacyDeviceObjectTest {

	@Test
	public void deviceWithADefinitionPassesTheCompatibilityStepOfGoingOnline() throws Exception {
		IDeviceDefinition l_definition = (IDeviceDefinition) Proxy.newProxyInstance(IDeviceDefinition.class.getClassLoader(),
				new Class<?>[] { IDeviceDefinition.class }, (p, m, a) -> null);
		LegacyDeviceObject l_device = new LegacyDeviceObject() {
			@Override
			protected List<IDeviceDefinition> createDeviceDefinitions() {
				return Collections.singletonList(l_definition);
			}

			@Override
			public List<IDeviceDefinition> getDeviceDefinitions() {
				return createDeviceDefinitions();
			}
		};
		// the step goDtmOnline runs right after the communicator went online
		Method l_establishCompatibility = LegacyDeviceObject.class.getDeclaredMethod("establishCompatibility", IProgressListener.class);
		l_establishCompatibility.setAccessible(true);

		l_establishCompatibility.invoke(l_device, (Object) null);
	}
}
