/*
 * Sets up one program environment per JVM and drives the Project, Help and search-settings tasks
 * through it, with message-box handlers that record and answer. startProgram starts a local HTTP
 * server for the update check, moves user.home to a fresh temp directory, loads version data,
 * points preferences at XML files, starts JavaFX and selects the TEST profile and ET mode;
 * ExitETTaskTest reuses it together with run and stopUpdateServer. Several tests fetch the Project
 * and ScanJobRepository beans from AppContext instead of building their own, so they work on the
 * program's configured objects.
 */
package de.galrivio.sopas.etlogic.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.jobs.IScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJobFactory;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ETSettings;
import de.galrivio.sopas.etlogic.spc.ProjectSettings;
import de.galrivio.sopas.etlogic.spc.SDDIdent;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.common.MessageType;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.ILocalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressDisplay;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.prefs.XmlFilePreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of the Project and Help menus and of the search settings, run through the program's tasks with the beans of
 * etApplicationContext.xml (test profile). Needs a display (xvfb-run).
 */
public class GlobalTasksTest {

	/**
	 * Resolved through NewProjectTask's class; the expected project name and the help title are
	 * read from it, so the tests follow the bundle's texts.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(NewProjectTask.class);
	/**
	 * Created in startProgram and stopped in stopUpdateServer, both of which ExitETTaskTest calls
	 * as well.
	 */
	private static HttpServer s_updateServer;
	/**
	 * Written by checkForUpdates on the test thread and read by the server's handler thread, hence
	 * volatile.
	 */
	private static volatile String s_updateText;

	@BeforeClass
	public static void startProgram() throws Exception {
		// the UpdateURL setting points at a server on this machine
		s_updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Binding to port 0 lets the system pick a free port. Each request is answered with 200
		// and the current s_updateText, sent with its UTF-8 byte count as the length, which
		// differs from the character count once the text holds non-ASCII characters.
		s_updateServer.createContext("/version.txt", x -> {
			byte[] l_text = s_updateText.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, l_text.length);
			x.getResponseBody().write(l_text);
			x.close();
		});
		s_updateServer.start();
		// The port is read back from the bound server, because it is known only after binding to
		// 0.
		System.setProperty("sopaset.update.url", "http://127.0.0.1:" + s_updateServer.getAddress().getPort() + "/version.txt");
		// as SopasET.init does it, in a home of its own
		System.setProperty("user.home", Files.createTempDirectory("etjobs").toString());
		// try-with-resources closes the packaged resource stream even if initialize throws.
		try (InputStream l_in = GlobalTasksTest.class.getResourceAsStream("/ETPackage.xml")) {
			VersionInfo.initialize(l_in);
		}
		// java.util.prefs reads the factory property once, on first use, so it is set before
		// anything touches preferences.
		System.setProperty("java.util.prefs.PreferencesFactory", "de.galrivio.sopas.utils.prefs.XmlFilePreferencesFactory");
		XmlFilePreferences.setUserStorePath(ETFolders.getUserAppDataFolder());
		// Platform.startup may return before its runnable has run, so the latch holds setup until
		// the toolkit has called it.
		CountDownLatch l_started = new CountDownLatch(1);
		Platform.startup(l_started::countDown);
		l_started.await();
		Platform.setImplicitExit(false); // the exit test closes a window
		// Profile and mode are set before any test calls getBean, so the beans come from the test
		// profile.
		AppContext.setActiveProfiles(AppContext.Profiles.TEST);
		AppContext.setMode(AppContext.Mode.ET);
	}

	@AfterClass
	public static void stopUpdateServer() {
		// A delay of 0 stops the server at once, without waiting for exchanges still in progress.
		s_updateServer.stop(0);
	}

	/** Notes every message box and gives the answer. */
	private static IMessageBoxHandler answering(MessageOption answer, List<MessageBoxContent> shown) {
		// Every method of the handler goes through this one lambda: the first argument is recorded
		// as MessageBoxContent and the fixed answer is returned, whatever was asked.
		return (IMessageBoxHandler) Proxy.newProxyInstance(GlobalTasksTest.class.getClassLoader(), new Class<?>[] { IMessageBoxHandler.class },
				(p, m, a) -> {
					shown.add((MessageBoxContent) a[0]);
					return answer;
				});
	}

	/** Runs a global task as the global executor does, without its progress window. */
	static void run(GlobalTask<?> task) {
		// Progress reports and local-task requests both go to proxies that do nothing, so call
		// does the task's work alone on the calling thread.
		task.setGlobalProgressListener((ITaskProgressDisplay) Proxy.newProxyInstance(GlobalTasksTest.class.getClassLoader(),
				new Class<?>[] { ITaskProgressDisplay.class }, (p, m, a) -> null));
		task.setLocalTaskExecutor((ILocalTaskExecutor) Proxy.newProxyInstance(GlobalTasksTest.class.getClassLoader(),
				new Class<?>[] { ILocalTaskExecutor.class }, (p, m, a) -> null));
		task.call();
	}

	@Test // ET-06: the properties go into the project settings that a saved project carries
	public void projectNameAndPasswordGoIntoTheSavedSettings() throws Exception {
		// A fresh Project instead of the bean keeps this test apart from the others; setting the
		// name and password marks it modified.
		Project l_project = new Project();
		l_project.setName("Line 1");
		l_project.setPassword("abc");
		assertTrue(l_project.isModified());
		// Saved with the PLATE view, an empty device list and a null third argument, then read
		// back through create, so the persisted form is checked, not the object in memory.
		ETSettings l_saved = new ETSettings(ETSettings.Viewtype.PLATE, new ArrayList<>(), null, l_project.getProjectSettings());
		ProjectSettings l_read = ETSettings.create(l_saved.createInputStream()).getProjectSettings();
		assertEquals("Line 1", l_read.getName());
		assertEquals("abc", l_read.getPassword());
	}

	@Test // ET-05: a location name that no device variable holds is kept only by the saved project
	public void locationNameComesBackWithTheSavedProject() throws Exception {
		Project l_project = new Project(AppContext.getBean("DeviceMatcher", DeviceMatcher.class));
		IETDevice l_device = l_project.createDevice(new ETDeviceInfo(7L, new SDDIdent("PlainSensor", "V1.00")), null);
		l_project.addToList(l_device);
		l_device.setLocationName("Station 7");
		// Only this device's persistence entry is saved; addDevice rebuilds a device from the
		// entry read back, and its location name can only come from that entry.
		ETSettings l_saved = new ETSettings(ETSettings.Viewtype.PLATE, l_project.getDevicePersistence(l_device));
		ETDeviceInfo l_read = ETSettings.create(l_saved.createInputStream()).getDevices().get(0);
		assertEquals("Station 7", l_project.addDevice(l_read, null, null, null, null, null).getLocationName());
	}

	@Test // ET-05
	public void newProjectAsksBeforeDroppingAModifiedProject() throws Exception {
		// NewProjectTask gets no project argument, so the changes it makes show up on this bean.
		Project l_project = AppContext.getBean("Project", Project.class);
		// runLaterAndWait returns only after the name is set on the FX thread, so the task below
		// sees it.
		FXUtil.runLaterAndWait(() -> l_project.setName("Line 1"));
		l_project.setPassword("abc");
		IScanJobRepository l_jobs = AppContext.getBean("ScanJobRepository", IScanJobRepository.class);
		// A copy of the first default job, retyped as a project job, gives the project a job of
		// its own that the new project has to drop.
		ScanJob l_projectJob = ScanJobFactory.copyScanJob(l_jobs.getDefaultJobs().get(0));
		l_projectJob.setType(ScanJob.ScanJobType.PROJECT_SCANJOB);
		l_jobs.addJob(l_projectJob);
		List<MessageBoxContent> l_asked = new ArrayList<>();
		// Both tasks record into the same list, so the count of 2 below covers the questions from
		// both isInvalid calls, made before doWork runs.
		assertTrue("cancel keeps the project", new NewProjectTask(answering(MessageOption.CANCEL, l_asked)).isInvalid());
		NewProjectTask l_new = new NewProjectTask(answering(MessageOption.NO, l_asked));
		assertFalse(l_new.isInvalid());
		assertEquals(2, l_asked.size());
		// After answering NO, doWork resets the bean: the name from the bundle, no password, not
		// modified, and the project job gone from the repository.
		l_new.doWork();
		assertEquals(RES.getString("project.new.name"), l_project.getName());
		assertNull(l_project.getPassword());
		assertFalse(l_project.isModified());
		assertFalse(l_jobs.getJobs().contains(l_projectJob));
	}

	@Test // ET-12
	public void exportedSearchSettingsComeBackAsAGlobalJob() throws Exception {
		IScanJobRepository l_jobs = AppContext.getBean("ScanJobRepository", IScanJobRepository.class);
		// The selection and the type are both changed so that the import can be seen to reset the
		// type to global while keeping the selection flag.
		ScanJob l_job = ScanJobFactory.copyScanJob(l_jobs.getDefaultJobs().get(0));
		l_job.setSelected(false);
		l_job.setType(ScanJob.ScanJobType.PROJECT_SCANJOB);
		Path l_file = Files.createTempFile("job", ".scanjob");
		List<MessageBoxContent> l_shown = new ArrayList<>();
		new ExportScanJobTask(l_file, l_job, answering(MessageOption.OK, l_shown)).doWork();
		// A snapshot of the list lets the imported job be found as the one entry that was not
		// there before; get() fails the test if the import added nothing.
		List<ScanJob> l_before = new ArrayList<>(l_jobs.getJobs());
		new ImportScanJobTask(Collections.singletonList(l_file.toFile()), l_jobs, answering(MessageOption.OK, l_shown)).doWork();
		ScanJob l_imported = l_jobs.getJobs().stream().filter(j -> !l_before.contains(j)).findFirst().get();
		assertEquals(ScanJob.ScanJobType.GLOBAL_SCANJOB, l_imported.getType());
		assertFalse(l_imported.isSelected());
		try (InputStream l_again = ScanJobFactory.createInputStream(l_imported)) {
			assertEquals(new String(Files.readAllBytes(l_file), StandardCharsets.UTF_8), new String(l_again.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Neither export nor import showed a message box, so a successful run stays silent.
		assertTrue(l_shown.isEmpty());
	}

	@Test // ET-38
	public void deviceHelpWithoutItsFileSaysThatThereIsNone() throws Exception {
		// the help mapping names a help for the device, but no help file is installed
		Path l_mapping = Files.createDirectories(ETFolders.getUserAppDataFolder().toPath()).resolve("DeviceHelpMapping.xml");
		// The mapping's drivername LMS and driverversion 1.2 are exactly the ident the device
		// proxy returns, so the mapping matches while its PDF is absent.
		Files.write(l_mapping, ("<DeviceHelpMapping buildtime=\"1\"><PdfHelp src=\"help/LMS.pdf\" version=\"1.0.0\">"
				+ "<Match drivername=\"LMS\" driverversion=\"1.2\"/></PdfHelp></DeviceHelpMapping>").getBytes(StandardCharsets.UTF_8));
		// Every device method other than getIdent returns null.
		IETDevice l_device = (IETDevice) Proxy.newProxyInstance(GlobalTasksTest.class.getClassLoader(), new Class<?>[] { IETDevice.class },
				(p, m, a) -> "getIdent".equals(m.getName()) ? new Ident("LMS", "1.2") : null);
		List<MessageBoxContent> l_shown = new ArrayList<>();
		new ShowHelpTask(l_device, answering(MessageOption.OK, l_shown)).doWork();
		// Only the first message box is checked, so the no-help info has to come before any other.
		assertEquals(MessageType.INFO, l_shown.get(0).getType());
		assertEquals(RES.getString("ShowHelpTask.infos.nohelp.title"), l_shown.get(0).getTitle());
	}

	/**
	 * Sets the server's reply, runs CheckForUpdatesTask answering NO to everything and returns the
	 * one message box it showed; the test fails if it showed none or more than one.
	 */
	private static MessageBoxContent checkForUpdates(String updateText) {
		s_updateText = updateText;
		List<MessageBoxContent> l_shown = new ArrayList<>();
		String l_os = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10"); // the check runs on Windows only
		try {
			run(new CheckForUpdatesTask(answering(MessageOption.NO, l_shown)));
		} finally {
			// Restored in finally, so a failing check does not leave the rest of the JVM reporting
			// Windows.
			System.setProperty("os.name", l_os);
		}
		assertEquals(1, l_shown.size());
		return l_shown.get(0);
	}

	@Test // ET-41: first line the online version, second the update page
	public void updateCheckReadsTheVersionFromTheUpdateUrl() {
		// The offer case expects 9.0.0 to be newer than the version initialised from
		// ETPackage.xml, giving a question that names it.
		MessageBoxContent l_offer = checkForUpdates("9.0.0\nhttp://127.0.0.1/update.html\n");
		assertEquals(MessageType.QUESTION, l_offer.getType());
		assertTrue(l_offer.getMessage(), l_offer.getMessage().contains("9.0.0"));
		// The installed version itself on the first line gives an INFO box instead of an offer.
		assertEquals(MessageType.INFO, checkForUpdates(VersionInfo.getVersionIncludingUpdate() + "\nhttp://127.0.0.1/update.html").getType());
		// A file: page on the second line ends in an ERROR naming an invalid update URL, even
		// though the first line holds a newer version.
		MessageBoxContent l_failure = checkForUpdates("9.0.0\nfile:/update.html");
		assertEquals(MessageType.ERROR, l_failure.getType());
		assertTrue(l_failure.getMessage(), l_failure.getMessage().contains("Invalid update URL"));
	}
}
