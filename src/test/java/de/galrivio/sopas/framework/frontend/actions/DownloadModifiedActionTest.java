/*
 * Runs the download-modified-parameters action on a PlainSensor device in a started program. It
 * checks that the device's message log stays attached while the download waits in the global task
 * queue, and is removed after the download ends. Before the class, PlainSensorDriver writes a jar
 * into a temp directory, the device database is pointed at it, and the program is started through
 * GlobalTasksTest; the update server is stopped afterwards. Both task executors are replaced by
 * proxies, so the test decides when queued work runs.
 */
package de.galrivio.sopas.framework.frontend.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.SDDIdent;
import de.galrivio.sopas.etlogic.tasks.GlobalTasksTest;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ILocalTaskExecutor;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.device.plainsensor.PlainSensorDriver;

/** Device › Download modified parameters to device of the device window. Needs a display (xvfb-run). */
public class DownloadModifiedActionTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		File l_drivers = Files.createTempDirectory("drivers").toFile();
		PlainSensorDriver.main(new String[] { new File(l_drivers, "PlainSensor.jar").getPath() });
		// The property is set before startProgram, so the device database already looks in this
		// directory when the program starts.
		System.setProperty("de.galrivio.sopas.moduledatabase.DeviceDatabase.extPath", l_drivers.getPath());
		GlobalTasksTest.startProgram();
	}

	@AfterClass
	public static void stop() {
		GlobalTasksTest.stopUpdateServer();
	}

	/**
	 * Proxy of an executor interface. submit adds the Runnable to queued or, when queued is null,
	 * runs it at once on the calling thread. idleProperty reports idle, any other boolean method
	 * answers true and everything else gets null.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T executor(Class<T> type, List<Runnable> queued) {
		return (T) Proxy.newProxyInstance(DownloadModifiedActionTest.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "submit":
				if (queued != null) {
					queued.add((Runnable) a[0]);
				} else {
					((Runnable) a[0]).run();
				}
				return null;
			case "idleProperty":
				return new SimpleBooleanProperty(true);
			default:
				return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
			}
		});
	}

	@Test // the download waits in the task queue behind other work
	public void downloadWarningsAreCollectedUntilTheQueuedDownloadEnds() throws Exception {
		List<Runnable> l_queued = new ArrayList<>();
		IGlobalTaskManager l_tasks = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
		// Global tasks wait in l_queued for the test to run them by hand; local tasks run
		// immediately.
		l_tasks.setGlobalTaskExecutor(executor(IGlobalTaskExecutor.class, l_queued));
		l_tasks.setLocalTaskExecutor(executor(ILocalTaskExecutor.class, null));
		AppContext.getBean("ViewControllerHost", ViewControllerHost.class).addFrame(new JFrame(), new ViewController() {
			@Override
			public UserLevel getCurrentUserLevel() {
				return UserLevel.OPERATOR;
			}
		});
		Project l_project = AppContext.getBean("Project", Project.class);
		CoreDeviceWrapper l_device = new CoreDeviceWrapper(l_project.createDevice(new ETDeviceInfo(7L, new SDDIdent("PlainSensor", "V1.00")), null));
		DownloadModifiedAction l_action = new DownloadModifiedAction();
		l_action.getArguments().setValue("KEY_DEVICE", l_device);

		// execute must return true and leave exactly one task, the download, in the global queue.
		assertTrue(l_action.execute());
		assertEquals(1, l_queued.size());
		assertNotNull("the warning view still takes the download's messages", l_device.getMessageLog());
		l_queued.get(0).run();
		// Polls up to 100 times at 20 ms, about two seconds, for the log to be removed.
		for (int i = 0; i < 100 && l_device.getMessageLog() != null; i++) {
			Thread.sleep(20); // the finish steps run on their own thread once the download has ended
		}
		assertNull(l_device.getMessageLog());
	}
}
