/*
 * Starts the program once per class through GlobalTasksTest, registers a primary stage, and wires
 * the local and global task executors, with a progress listener that returns null to every call.
 * The tests then ask DataloggerFrameworkContext for the project file of the Project bean. One test
 * reads the file back with an SPC reader and expects ETSettings.xml as its only contribution. The
 * other checks that obtaining the file leaves the project's save location unchanged.
 */
package de.galrivio.sopas.etlogic.datalogger;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.GlobalTasksTest;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTaskExecutor;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javafx.stage.Stage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The project file that a ZIP export of the data recorder packs. Needs a display (xvfb-run). */
public class DataloggerFrameworkContextTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GlobalTasksTest.startProgram();
		// A JavaFX Stage must be constructed on the FX application thread, so it is built through
		// callLaterAndWait before it is registered.
		AppContext.registerSingleton("PrimaryStage", FXUtil.callLaterAndWait(Stage::new));
		// the task executors as the program sets them up, without the progress window
		IGlobalTaskManager l_tasks = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
		LocalTaskExecutor l_local = new LocalTaskExecutor();
		// The local executor is set first, and the global executor is built on it.
		l_tasks.setLocalTaskExecutor(l_local);
		IGlobalTaskExecutor l_global = new GlobalTaskExecutor(l_local);
		// Every call on this progress listener returns null.
		l_global.setGlobalProgressListener((ITaskProgressDisplay) Proxy.newProxyInstance(DataloggerFrameworkContextTest.class.getClassLoader(),
				new Class<?>[] { ITaskProgressDisplay.class }, (p, m, a) -> null));
		l_tasks.setGlobalTaskExecutor(l_global);
	}

	@AfterClass
	public static void stop() {
		// The update server started by startProgram is stopped after all tests of the class.
		GlobalTasksTest.stopUpdateServer();
	}

	@Test // the export packs the file as soon as it gets it
	public void theProjectFileIsWrittenWhenItIsHandedOut() throws Exception {
		Project l_project = AppContext.getBean("Project", Project.class);
		File l_file = new DataloggerFrameworkContext(l_project).obtainProjectFile();
		// try-with-resources closes the reader even when the assertion fails.
		try (ISpcReader l_reader = SpcAccessFactory.getInstance().createSpcAccess().createSpcReader(l_file)) {
			assertEquals(Collections.singletonList("ETSettings.xml"), l_reader.readSpcMetaInfo().getFileContributions());
		}
	}

	@Test // File › Save afterwards still writes the project's own file
	public void theProjectKeepsItsSaveLocation() throws Exception {
		Project l_project = AppContext.getBean("Project", Project.class);
		// The location is read before the file is obtained, so any change made by
		// obtainProjectFile shows in the comparison.
		File l_saveLocation = l_project.getSaveLocation();
		new DataloggerFrameworkContext(l_project).obtainProjectFile();
		assertEquals(l_saveLocation, l_project.getSaveLocation());
	}
}
