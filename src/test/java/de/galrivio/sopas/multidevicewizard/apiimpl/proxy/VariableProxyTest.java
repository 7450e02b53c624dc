/*
 * Checks that a VariableProxy over two device variables reports only a writable change when one of
 * them becomes read-only. Each variable is a dynamic proxy named "Speed" that is consistent,
 * available and synchronized, and it keeps the listener the VariableProxy adds to it. After
 * initialize, the test clears the first variable's writable flag and fires the stored listener by
 * hand, as the device would. The proxy's own listener must then receive exactly "writable false"
 * and no consistency event.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDAVariable;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The state that one proxy shows for the same variable of several devices. */
public class VariableProxyTest {

	@Test
	public void variableBecomingReadOnlyIsReportedAsWritableChange() {
		AtomicBoolean l_writable = new AtomicBoolean(true);
		AtomicReference<DAVariableListener> l_observer = new AtomicReference<>();
		IDAVariable l_first = variable(l_writable, l_observer);
		// The second variable stays writable, and its listener is stored in a reference that is
		// never read.
		VariableProxy l_proxy = new VariableProxy(Arrays.asList(l_first, variable(new AtomicBoolean(true), new AtomicReference<>())));
		List<String> l_events = new ArrayList<>();
		l_proxy.addVariableListener(new DAVariableListener() {
			@Override
			public void consistentChanged(IDAVariable source, boolean isConsistent) {
				l_events.add("consistent " + isConsistent);
			}

			@Override
			public void writableChanged(IDAVariable source, boolean isWritable) {
				l_events.add("writable " + isWritable);
			}
		});
		// The stored listener is filled only once the VariableProxy has added its listener to the
		// first variable, which has to have happened before the event is fired.
		l_proxy.initialize();

		// The flag changes before the event, so anything that rereads isWritable during the event
		// already gets false.
		l_writable.set(false);
		l_observer.get().writableChanged(l_first, false);

		// The list's string form "[writable false]" means one event in total and no
		// consistentChanged call.
		assertEquals("[writable false]", l_events.toString());
	}

	/** @return a consistent, available variable that keeps the listener added to it */
	private static IDAVariable variable(AtomicBoolean writable, AtomicReference<DAVariableListener> listener) {
		return (IDAVariable) Proxy.newProxyInstance(IDAVariable.class.getClassLoader(), new Class<?>[] { IDAVariable.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getName": return "Speed";
			case "getUserLevel": case "getVisibilityUserLevel": return DAUserLevel.RUN;
			case "isWritable": return writable.get();
			case "isAvailable": case "isConsistent": case "isSynchron": return Boolean.TRUE;
			case "addVariableListener": listener.set((DAVariableListener) a[0]); return null;
			case "hashCode": return System.identityHashCode(p);
			case "equals": return p == a[0];
			// Unhandled boolean methods answer false and all others null, because null cannot be
			// unboxed to boolean.
			default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}
}
