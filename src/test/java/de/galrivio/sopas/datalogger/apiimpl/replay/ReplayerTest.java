/*
 * Records three values into an HSQLDB recording and replays it through Replayer into a TimeOutput
 * that keeps each record's time stamp. The test steps one record forward, moves the position to
 * the end while paused, then starts the replay. It expects the replay to run all three records
 * again from the first one. waitFor polls both the count of received stamps and the replayer's
 * state, since the replay delivers records from another thread.
 */
package de.galrivio.sopas.datalogger.apiimpl.replay;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.common.LoggerState;
import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.datalogger.api.replay.ReplaySpeed;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LogItem;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerJob;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.datalogger.apiimpl.db.DBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.common.LogRecordFactory;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.recorder.HSQLDBRecordWriter;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;

public class ReplayerTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/** Keeps the time stamps of the replayed records. */
	private static final class TimeOutput implements IRecordOutput {
		/**
		 * A copy-on-write list because the replayer adds stamps from its own thread while the test
		 * reads and clears the list.
		 */
		final List<Long> m_times = new CopyOnWriteArrayList<>();

		@Override
		public void prepareForWriting(LoggerConfiguration configuration) {
		}

		@Override
		public void writeLogRecord(ILogRecord logRecord) {
			m_times.add(logRecord.getTimeStamp());
		}

		@Override
		public void abortWriting() {
		}

		@Override
		public void finishWriting() {
		}

		@Override
		public IRecording getRecording() {
			return null;
		}
	}

	/**
	 * Builds one job with a single UDInt item named speed, then writes count records 1000 apart
	 * with values 100, 101 and so on. For count 3 the stamps are 1,000,000, 1,001,000 and
	 * 1,002,000.
	 */
	private Recording record(int count) throws Exception {
		LogItem l_item = new LogItem("speed", new BasicTypeType.Builder(new UDIntType.Builder().build()).name("speed").build());
		LoggerJob l_job = new LoggerJob(new DeviceInfo(7L, "Scanner", "1.0", "Line1", "123"), Collections.singletonList(l_item), null);
		LoggerConfiguration l_config = new LoggerConfiguration(Collections.singletonList(l_job), "", RecordingMode.CYCLIC, 100,
				0L, TimeZone.getTimeZone("UTC"));
		WorkItem l_workItem = WorkItem.createAllWorkItemsFor(l_config).get(0);
		HSQLDBRecordWriter l_writer = new HSQLDBRecordWriter(DBFile.createDBFile(new File(m_folder.getRoot(), "rec.data")));
		l_writer.prepareForWriting(l_config);
		LogRecordFactory l_records = new LogRecordFactory();
		for (int i = 0; i < count; i++) {
			IDANode l_value = new NodeFactory().createNode(l_item.getTypeElement());
			l_value.setNumber(100 + i);
			l_records.beginLogRecord(1_000_000L + i * 1000L);
			l_records.addValue(l_workItem, l_value);
			l_writer.writeLogRecord(l_records.createLogRecord());
		}
		l_writer.finishWriting();
		return (Recording) l_writer.getRecording();
	}

	private static void waitFor(TimeOutput out, int count, Replayer replayer, LoggerState state) throws InterruptedException {
		// Polls every 10 ms for up to 10 seconds, and also returns on timeout, leaving the
		// assertions to report the failure.
		long l_end = System.currentTimeMillis() + 10000;
		while ((out.m_times.size() < count || replayer.getState() != state) && System.currentTimeMillis() < l_end) {
			Thread.sleep(10);
		}
	}

	@Test
	public void startAtTheEndReplaysAgainFromTheFirstRecord() throws Exception {
		TimeOutput l_out = new TimeOutput();
		Replayer l_replayer = new Replayer(record(3), l_out);
		l_replayer.setReplaySpeed(ReplaySpeed.MAX);
		l_replayer.stepForward();
		waitFor(l_out, 1, l_replayer, LoggerState.PAUSED);
		// move to the end of the recording while paused
		l_replayer.setReplayPosition(2000L);
		// Cleared so that only records of the restarted replay are counted.
		l_out.m_times.clear();

		l_replayer.startReplay();
		// NOT_STARTED is the state expected once the replay has run to the last record.
		waitFor(l_out, 3, l_replayer, LoggerState.NOT_STARTED);
		l_replayer.stopReplay();

		assertEquals(3, l_out.m_times.size());
		// The first stamp must be the first record's, 1,000,000, not the last one's.
		assertEquals(1_000_000L, (long) l_out.m_times.get(0));
	}
}
