/*
 * Checks that a driver upload task whose device cannot be reached fails with an IOException and
 * leaves no connection registered with the comm log. The test builds a small Spring context
 * holding a fresh CommunicatorRepository and a counting CommLogManager, injects it as the
 * application context, and clears it again after each test. The device and its device info are
 * dynamic proxies that answer from name/value pairs. The task subclass replaces its SDD reader,
 * description provider and file naming, so only the connection attempt to a closed loopback port
 * matters. The JavaFX toolkit is started once before the tests.
 */
package de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.device.communicator.CommunicatorRepository;
import de.galrivio.sopas.framework.device.communicator.commlog.CommLogManager;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogObservable;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import javafx.application.Platform;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class DriverUploadTaskTest {

	/** Counts the connections that the communicator repository hands to the comm log and takes back. */
	private static final class CountingCommLogManager extends CommLogManager {
		/**
		 * Net count of observables: it rises on each add and falls on each remove, whatever the
		 * superclass returns, so 0 after a run means every registration was undone.
		 */
		int m_observed;

		@Override
		public synchronized void addObservable(ICommLogObservable observable) {
			m_observed++;
			super.addObservable(observable);
		}

		@Override
		public synchronized boolean removeObservable(ICommLogObservable observable) {
			m_observed--;
			return super.removeObservable(observable);
		}
	}

	/**
	 * Builds a proxy whose methods answer by name. nameAndAnswer alternates method names and
	 * return values, the first matching name wins, overloads share one answer, and any other
	 * method gets null. For example, stub(IETDevice.class, "getLabel", "PlainSensor") answers
	 * getLabel() with "PlainSensor".
	 */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, Object... nameAndAnswer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			for (int i = 0; i < nameAndAnswer.length; i += 2) {
				if (m.getName().equals(nameAndAnswer[i])) {
					return nameAndAnswer[i + 1];
				}
			}
			return null;
		});
	}

	@BeforeClass
	public static void startToolkit() {
		// Platform.startup throws IllegalStateException when the toolkit is already running in
		// this JVM, so that case is ignored.
		try {
			Platform.startup(() -> { }); // tasks are JavaFX tasks
		} catch (IllegalStateException alreadyStarted) {
			// started by another test
		}
	}

	@After
	public void resetContext() {
		// Clears the injected context so that later tests do not see this test's beans.
		AppContext.injectAppContext(null);
	}

	@Test
	public void releasesTheCommunicatorWhenTheDeviceIsUnreachable() throws Exception {
		CountingCommLogManager l_commLog = new CountingCommLogManager();
		StaticApplicationContext l_beans = new StaticApplicationContext();
		// Both beans are registered as singletons, and refresh() has to run before the context is
		// injected and asked for beans.
		l_beans.getBeanFactory().registerSingleton("CommunicatorRepository", new CommunicatorRepository());
		l_beans.getBeanFactory().registerSingleton("commLogManager", l_commLog);
		l_beans.refresh();
		AppContext.injectAppContext(l_beans);

		int l_closedPort;
		// Binds an ephemeral loopback port and closes it at once, so the port number is known but
		// nothing listens on it and the connect is refused.
		try (ServerSocket l_socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			l_closedPort = l_socket.getLocalPort();
		}
		Ident l_ident = new Ident("PlainSensor", "V1.00");
		// getHubAddress gives an empty list and getDeviceIdent the ident; every other call on
		// these proxies returns null.
		IDeviceInfo l_info = stub(IDeviceInfo.class, "getHubAddress", Collections.emptyList(), "getDeviceIdent", l_ident);
		IETDevice l_device = stub(IETDevice.class, "getLabel", "PlainSensor", "getIdent", l_ident);
		// createSDDReader throws an AssertionError, which the IOException catch below does not
		// take, so a run that gets that far fails the test.
		DriverUploadTask l_task = new DriverUploadTask(l_device, l_info,
				new ColaTCPSettings.Builder(InetAddress.getLoopbackAddress(), l_closedPort, ColaDialect.COLA_A).build(), null) {
			@Override
			protected ISDDReader createSDDReader(IDADevice device) {
				throw new AssertionError("not online");
			}

			@Override
			protected DescriptionProvider createDescriptionProvider() {
				return new DescriptionProvider() {
					@Override
					public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) {
						return null;
					}
				};
			}

			@Override
			protected String createFileNamePrefix() {
				return "PlainSensor_V1.00";
			}

			@Override
			protected String getFileNameExtension() {
				return ".sdd";
			}
		};
		// The matcher answers match with an empty list.
		l_task.setDeviceMatcher(stub(IDeviceMatcher.class, "match", Collections.emptyList()));

		try {
			// runSynchron has to throw IOException from the refused connection; if it returns
			// normally, fail ends the test.
			l_task.runSynchron(null, null);
			fail("an unreachable device must fail the upload");
		} catch (IOException e) {
			// the connection is refused
		}
		// Every connection added to the comm log during the attempt has to be removed again even
		// though the upload failed, so the count is back at 0.
		assertEquals("connections still held after the failed upload", 0, l_commLog.m_observed);
	}
}
