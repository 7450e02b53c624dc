/*
 * Builds a MethodProxy over two proxied device methods that both report NOT_RUNNING, and checks
 * that the state the proxy shows for them together is also NOT_RUNNING.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

/** The state that one proxy shows for the same method of several devices. */
public class MethodProxyTest {

	@Test
	public void methodsNotRunningOnAnyDeviceShowAsNotRunning() {
		MethodProxy l_proxy = new MethodProxy(Arrays.asList(method(), method()));

		assertEquals(DAMethodState.NOT_RUNNING, l_proxy.getMethodState());
	}

	/** @return a method that is available and not running */
	private static IDAMethod method() {
		// Each fake answers name, user level, availability and state with fixed values. Any other
		// call returns null, so these four are the only answers MethodProxy gets from it here.
		return (IDAMethod) Proxy.newProxyInstance(IDAMethod.class.getClassLoader(), new Class<?>[] { IDAMethod.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getName": return "Reset";
			case "getUserLevel": return DAUserLevel.RUN;
			case "isAvailable": return Boolean.TRUE;
			case "getMethodState": return DAMethodState.NOT_RUNNING;
			default: return null;
			}
		});
	}
}
