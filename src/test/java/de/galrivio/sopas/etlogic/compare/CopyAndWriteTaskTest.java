/*
 * Checks that when writing a copied value to the target device fails, the task still logs the
 * result and then fails with an ExecutionException. The devices, node, value, variable and logger
 * are all proxies built by stub. The variable throws on write, and the logger collects every
 * LogEntry list it receives. Both devices share one core device and its DeviceModelExecutor, which
 * the test shuts down in a finally block.
 */
package de.galrivio.sopas.etlogic.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

public class CopyAndWriteTaskTest {

	@BeforeClass
	public static void startToolkit() {
		try {
			Platform.startup(() -> { }); // tasks are JavaFX tasks
		} catch (IllegalStateException alreadyStarted) {
			// started by another test
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, InvocationHandler answers) {
		// equals and hashCode use identity, so a proxy can serve as a map key, as the node does in
		// the copyValue result. All other calls go to answers. A null answer for an int or boolean
		// return type becomes 0 or false, because a proxy that returns null for a primitive type
		// throws NullPointerException.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
				case "equals": return proxy == args[0];
				case "hashCode": return System.identityHashCode(proxy);
				default:
					Object l_answer = answers.invoke(proxy, method, args);
					return l_answer == null && method.getReturnType() == int.class ? 0
							: l_answer == null && method.getReturnType() == boolean.class ? false : l_answer;
			}
		});
	}

	private static IETDevice device(long uid, ICoreDevice core) {
		// Each device reports its uid, a label built from it, on-demand download mode and the
		// shared core; uid 1 gives the label device1.
		return stub(IETDevice.class, (p, m, a) -> {
			switch (m.getName()) {
				case "getUID": return uid;
				case "getLabel": return "device" + uid;
				case "getDownloadMode": return DownloadMode.ON_DEMAND;
				case "getCoreDevice": return core;
				default: return null;
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aFailedWriteStillReachesTheCompareLog() throws Exception {
		DeviceModelExecutor l_executor = new DeviceModelExecutor("copy test");
		// The core answers only getDeviceModelExecutor; every other call gets null.
		ICoreDevice l_core = stub(ICoreDevice.class, (p, m, a) -> "getDeviceModelExecutor".equals(m.getName()) ? l_executor : null);
		ICoreVariable l_variable = stub(ICoreVariable.class, (p, m, a) -> {
			if ("write".equals(m.getName())) {
				throw new IllegalStateException("the device refused the value");
			}
			return null;
		});
		ITreeNodeValue l_value = stub(ITreeNodeValue.class, (p, m, a) -> "getCoreVariable".equals(m.getName()) ? l_variable : null);
		ITreeNode l_node = stub(ITreeNode.class, (p, m, a) -> {
			switch (m.getName()) {
				// The node is its own single root value node, and copyValue reports a success from
				// "1" to "2" keyed by the node, so the write is the only step that fails.
				case "findRootValueNodes": return Collections.singletonList(p);
				case "hasValue": return true;
				case "copyValue": return Collections.singletonMap(p, CopyResult.success("1", "2"));
				case "getValue": return l_value;
				case "getFullLabel": return "Node";
				default: return null;
			}
		});
		List<LogEntry> l_logged = new ArrayList<>();
		IDeviceCompareLogger l_logger = stub(IDeviceCompareLogger.class, (p, m, a) -> {
			// Only calls to log whose first argument is a list are recorded; calls to log with
			// other arguments are ignored.
			if ("log".equals(m.getName()) && a[0] instanceof List) {
				l_logged.addAll((List<LogEntry>) a[0]);
			}
			return null;
		});
		CopyAndWriteTask l_task = new CopyAndWriteTask(device(1, l_core), device(2, l_core), Collections.singletonList(l_node), l_logger, null, null);

		try {
			l_task.doWork();
			fail("the write failure is reported");
		} catch (ExecutionException expected) {
			// the task fails, as the refused write demands
		} finally {
			// The executor is stopped whether doWork fails, succeeds or throws something else.
			l_executor.shutdownNow();
		}

		// Exactly one entry is logged, and it is an error, even though copyValue reported a
		// success.
		assertEquals(1, l_logged.size());
		assertTrue(l_logged.get(0).isError());
	}
}
