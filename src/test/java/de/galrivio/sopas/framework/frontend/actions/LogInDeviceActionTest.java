/*
 * Starts the program with a generated device driver on the driver path, creates a device and runs
 * its Log in action on a background thread. The test polls the JavaFX window list until a
 * LoginDialog shows and checks that the dialog is owned by the stage registered as primary stage.
 * It then closes the dialog on the JavaFX thread and expects the action to report that no login
 * happened.
 */
package de.galrivio.sopas.framework.frontend.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.auth.LoginDialog;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.SDDIdent;
import de.galrivio.sopas.etlogic.tasks.GlobalTasksTest;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.device.plainsensor.PlainSensorDriver;

/** ET-23: Log in… of the device window (a Swing window) opens the JavaFX login dialog. Needs a display (xvfb-run). */
public class LogInDeviceActionTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		// A new temporary directory, so the generated jar is the only driver found there.
		File l_drivers = Files.createTempDirectory("drivers").toFile();
		// The driver's main is given the jar path inside that directory.
		PlainSensorDriver.main(new String[] { new File(l_drivers, "PlainSensor.jar").getPath() });
		// Set before startProgram runs, so the value is already in place when the program starts.
		System.setProperty("de.galrivio.sopas.moduledatabase.DeviceDatabase.extPath", l_drivers.getPath());
		GlobalTasksTest.startProgram();
	}

	@AfterClass
	public static void stop() {
		GlobalTasksTest.stopUpdateServer();
	}

	@Test // its messages (a refused password, a forced change) need an owner: the main window, as for Go online
	public void loginDialogBelongsToTheMainWindow() throws Exception {
		// The Stage is created on the JavaFX thread, and it is registered before the action runs
		// because the assertion expects the dialog's owner to be this very stage.
		Stage l_primaryStage = FXUtil.callLaterAndWait(Stage::new);
		AppContext.registerSingleton("PrimaryStage", l_primaryStage);
		Project l_project = AppContext.getBean("Project", Project.class);
		// Device id 7 with the name and version of the generated PlainSensor driver; the second
		// argument is null.
		IETDevice l_device = l_project.createDevice(new ETDeviceInfo(7L, new SDDIdent("PlainSensor", "V1.00")), null);
		LogInDeviceAction l_action = new LogInDeviceAction();
		l_action.getArguments().setValue("KEY_DEVICE", new CoreDeviceWrapper(l_device));
		// execute runs on another thread so the test thread stays free to find and close the
		// dialog; its result arrives only through l_loggedIn.
		CompletableFuture<Boolean> l_loggedIn = CompletableFuture.supplyAsync(l_action::execute);
		LoginDialog l_dialog = null;
		// Looks up to 100 times at 100 ms, about 10 seconds in all, each look made on the JavaFX
		// thread; the loop ends at the first LoginDialog found.
		for (int i = 0; i < 100 && l_dialog == null; i++) {
			Thread.sleep(100);
			l_dialog = FXUtil.callLaterAndWait(() -> (LoginDialog) Window.getWindows().stream()
					.filter(LoginDialog.class::isInstance).findFirst().orElse(null));
		}
		assertNotNull("the login dialog shows", l_dialog);
		assertSame(l_primaryStage, l_dialog.getOwner());
		LoginDialog l_shown = l_dialog;
		FXUtil.runLaterAndWait(l_shown::close);
		// get waits for execute to end; closing the dialog without logging in must make it return
		// false.
		assertFalse("closed without a login", l_loggedIn.get());
	}
}
