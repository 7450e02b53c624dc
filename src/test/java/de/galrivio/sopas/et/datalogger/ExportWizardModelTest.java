/*
 * Runs the data recorder's CSV export twice through one ExportWizardModel, each time with its own
 * progress page, and checks that the first page gets nothing from the second export. The
 * IDatalogger is a dynamic proxy that answers only createExporter, with an Exporter for the given
 * recording; every other call returns null. record() writes three values to an HSQLDB recording.
 * export() starts the export and waits until the page has seen both the COMPLETE message and
 * stopWorking.
 */
package de.galrivio.sopas.et.datalogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.datalogger.api.IDatalogger;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.datalogger.api.export.ProgressMessage;
import de.galrivio.sopas.datalogger.apiimpl.config.LogItem;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerJob;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.datalogger.apiimpl.db.DBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.common.LogRecordFactory;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.export.Exporter;
import de.galrivio.sopas.datalogger.apiimpl.recorder.HSQLDBRecordWriter;
import de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.IProgressPage;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.utils.prefs.XmlFilePreferences;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The data recorder's CSV export through the export wizard's model. */
public class ExportWizardModelTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@BeforeClass
	public static void userPreferences() throws Exception {
		// Set once before any test, so the wizard's preferences go to an XML file in a temporary
		// home instead of the user's own store.
		System.setProperty("user.home", Files.createTempDirectory("exportwizard").toString());
		System.setProperty("java.util.prefs.PreferencesFactory", "de.galrivio.sopas.utils.prefs.XmlFilePreferencesFactory");
		XmlFilePreferences.setUserStorePath(new File(System.getProperty("user.home")));
	}

	/** The finish page: keeps the messages it is given. */
	private static final class Page implements IProgressPage {
		/**
		 * A copy-on-write list because messages arrive from other threads while the test reads it.
		 */
		final List<ProgressMessage> m_messages = new CopyOnWriteArrayList<>();
		// counted down by the COMPLETE message and by stopWorking, which the export calls last
		final CountDownLatch m_complete = new CountDownLatch(2);

		@Override
		public void startWorking() {
		}

		@Override
		public void onProgress(int percent) {
		}

		@Override
		public void onProgress(ProgressMessage message, String... args) {
			m_messages.add(message);
			if (message == ProgressMessage.COMPLETE) {
				m_complete.countDown();
			}
		}

		@Override
		public void showError(DataloggerException exception) {
			throw new AssertionError(exception);
		}

		@Override
		public boolean isCanceled() {
			return false;
		}

		@Override
		public void stopWorking() {
			m_complete.countDown();
		}
	}

	/**
	 * Writes three records with values 100, 101 and 102 and stamps 1,000,000, 1,001,000 and
	 * 1,002,000 into an HSQLDB file in the temporary folder.
	 */
	private Recording record() throws Exception {
		LogItem l_item = new LogItem("speed", new BasicTypeType.Builder(new UDIntType.Builder().build()).name("speed").build());
		LoggerJob l_job = new LoggerJob(new DeviceInfo(7L, "Scanner", "1.0", "Line1", "123"), Collections.singletonList(l_item), null);
		LoggerConfiguration l_config = new LoggerConfiguration(Collections.singletonList(l_job), "", RecordingMode.CYCLIC, 100,
				0L, TimeZone.getTimeZone("UTC"));
		WorkItem l_workItem = WorkItem.createAllWorkItemsFor(l_config).get(0);
		HSQLDBRecordWriter l_writer = new HSQLDBRecordWriter(DBFile.createDBFile(new File(m_folder.getRoot(), "rec.data")));
		l_writer.prepareForWriting(l_config);
		LogRecordFactory l_records = new LogRecordFactory();
		for (int i = 0; i < 3; i++) {
			IDANode l_value = new NodeFactory().createNode(l_item.getTypeElement());
			l_value.setNumber(100 + i);
			l_records.beginLogRecord(1_000_000L + i * 1000L);
			l_records.addValue(l_workItem, l_value);
			l_writer.writeLogRecord(l_records.createLogRecord());
		}
		l_writer.finishWriting();
		return (Recording) l_writer.getRecording();
	}

	private static void export(ExportWizardModel model, Page page) throws Exception {
		model.startExport(page);
		// Waits up to 30 seconds for both countdowns; a false result fails with the message
		// "export complete".
		assertTrue("export complete", page.m_complete.await(30, TimeUnit.SECONDS));
	}

	@Test
	public void aFinishedExportsPageGetsNoMessagesOfTheNextExport() throws Exception {
		Recording l_recording = record();
		// The handler casts the first argument of createExporter to Recording; every other method
		// of the proxy returns null.
		IDatalogger l_datalogger = (IDatalogger) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDatalogger.class },
				(p, m, a) -> m.getName().equals("createExporter") ? new Exporter((Recording) a[0], null) : null);
		ExportWizardModel l_model = new ExportWizardModel(l_datalogger, l_recording);
		// Both exports write to the same target file.
		l_model.targetFileProperty().set(new File(m_folder.getRoot(), "speed.csv").getPath());

		Page l_first = new Page();
		export(l_model, l_first);
		// A snapshot of the first page's messages taken before the second export starts, so later
		// additions to that page show up as a difference.
		List<ProgressMessage> l_firstMessages = new CopyOnWriteArrayList<>(l_first.m_messages);
		Page l_second = new Page();
		export(l_model, l_second);
		// the messages go out through a thread pool and the Swing thread
		Thread.sleep(500);
		// An empty invokeAndWait returns only after all earlier Swing events have run, so messages
		// still on their way are delivered before the comparison.
		EventQueue.invokeAndWait(() -> { });

		// The second export must give the same message sequence as the first, and the first page
		// must still hold only its own.
		assertEquals(l_firstMessages, l_second.m_messages);
		assertEquals(l_firstMessages, l_first.m_messages);
	}
}
