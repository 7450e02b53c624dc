/*
 * Runs the exit task against the program's beans and checks that it stops the web server and hides
 * the window it was given. Class setup reuses GlobalTasksTest's program start, which also turns
 * implicit exit off, and teardown stops that class's update server.
 */
package de.galrivio.sopas.etlogic.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.rest.adapter.api.IWebServer;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.exit.ExitETTask;
import de.galrivio.sopas.framework.ui.MultiDeviceViewManager;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExitETTaskTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GlobalTasksTest.startProgram();
	}

	@AfterClass
	public static void stopUpdateServer() {
		GlobalTasksTest.stopUpdateServer();
	}

	@Test // ET-09 (a class of its own: closing its window ends the JavaFX toolkit of this JVM)
	public void exitStopsTheWebServerAndClosesTheWindow() throws Exception {
		Project l_project = AppContext.getBean("Project", Project.class);
		// Cleared so the task finds no unsaved changes to ask about; the isInvalid assertion below
		// depends on it.
		l_project.setModified(false);
		AppContext.registerSingleton("MultiDeviceViewManager", new MultiDeviceViewManager(l_project)); // as SopasET.start
		IWebServer l_webServer = AppContext.getBean("WebServer", IWebServer.class);
		// start waits up to ten seconds, and the assertion after it makes sure that a later false
		// from isRunning comes from the exit task, not from a server that never started.
		l_webServer.start(10, TimeUnit.SECONDS);
		assertTrue(l_webServer.isRunning());
		// Stages are created and shown on the JavaFX thread, so the window is built inside
		// callLaterAndWait, which hands the stage back to the test thread.
		Stage l_window = FXUtil.callLaterAndWait(() -> {
			Stage l_stage = new Stage();
			l_stage.show();
			return l_stage;
		});
		ExitETTask l_exit = new ExitETTask(l_window, l_project);
		assertFalse("an unchanged project exits without a question", l_exit.isInvalid());
		GlobalTasksTest.run(l_exit);
		assertFalse(l_webServer.isRunning());
		// isShowing is read on the FX thread as well.
		assertFalse(FXUtil.callLaterAndWait(l_window::isShowing));
	}
}
