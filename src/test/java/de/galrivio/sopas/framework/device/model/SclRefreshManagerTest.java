/*
 * Checks that a refresh instruction set on a core variable before any device is wired reaches a
 * device wired while cyclic jobs are suspended, once they resume. Proxies replace the core device,
 * the core variable and the wired device with its variable. The wired variable records every
 * instruction it receives in a list, and that list is the only thing asserted.
 */
package de.galrivio.sopas.framework.device.model;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The refresh instructions that the manager puts on the wired device. */
public class SclRefreshManagerTest {

	@Test
	public void eventInstructionReachesADeviceWiredWhileSuspended() throws Exception {
		List<DARefreshInstruction> l_onDevice = new ArrayList<>();
		// This variable answers addRefreshInstruction by appending the argument to l_onDevice, so
		// the list holds exactly what reached the device; every other call returns null.
		IDAVariable l_sclVariable = stub(IDAVariable.class, (p, m, a) -> m.getName().equals("addRefreshInstruction")
				? l_onDevice.add((DARefreshInstruction) a[0]) : null);
		// The wired device returns that same variable for every getVariable call, whatever name is
		// asked.
		IDADevice l_sclDevice = stub(IDADevice.class, (p, m, a) -> m.getName().equals("getVariable") ? l_sclVariable : null);
		IDAVariable l_coreVariable = stub(IDAVariable.class, (p, m, a) -> m.getName().equals("getName") ? "Level" : null);
		SclRefreshManager l_manager = new SclRefreshManager(stub(ICoreDevice.class,
				(p, m, a) -> m.getName().equals("getIdent") ? new Ident("Sensor", "V1.00") : null));
		// With an empty list, the only instruction the manager knows is the one set on the next
		// line.
		l_manager.initialize(Collections.emptyList());
		l_manager.currentRefreshInstructionChanged(l_coreVariable, DARefreshInstruction.EVENT);

		// The instruction is set before wiring, and wire runs between suspend and resume; the
		// assertion expects EVENT exactly once, so it must arrive, and not twice.
		l_manager.suspendCyclicJobs();
		l_manager.wire(l_sclDevice);
		l_manager.resumeCyclicJobs();

		assertEquals(Collections.singletonList(DARefreshInstruction.EVENT), l_onDevice);
	}

	/** @return an instance of type whose calls go to handler, with identity for equals and hashCode */
	private static <T> T stub(Class<T> type, InvocationHandler handler) {
		// equals and hashCode are answered by identity so the proxies can serve as keys in hash
		// collections; passed to the handler, hashCode would get null, which a proxy cannot return
		// for an int.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) ->
				m.getName().equals("hashCode") ? System.identityHashCode(p) : m.getName().equals("equals") ? p == a[0] : handler.invoke(p, m, a)));
	}
}
