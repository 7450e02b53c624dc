/*
 * Records five samples of one UDInt item, one second apart, into a temporary database file, then
 * exports the second to fourth sample to CSV. The writer must get prepareForWriting with the
 * configuration before any writeLogRecord, and finishWriting before getRecording. The Exporter
 * then reads the Recording the writer produced.
 */
package de.galrivio.sopas.datalogger.apiimpl.recorder;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.datalogger.api.export.options.TimeRange;
import de.galrivio.sopas.datalogger.apiimpl.config.LogItem;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerJob;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.datalogger.apiimpl.db.DBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.common.LogRecordFactory;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.export.Exporter;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;

public class HSQLDBRecordWriterTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void recordsSamplesAndExportsTheChosenRangeToCsv() throws Exception {
		LogItem l_item = new LogItem("speed", new BasicTypeType.Builder(new UDIntType.Builder().build()).name("speed").build());
		LoggerJob l_job = new LoggerJob(new DeviceInfo(7L, "Scanner", "1.0", "Line1", "123"), Collections.singletonList(l_item), null);
		// With UTC as the time zone, the printed times and the file name come out the same on
		// every machine.
		LoggerConfiguration l_config = new LoggerConfiguration(Collections.singletonList(l_job), "", RecordingMode.CYCLIC, 100,
				0L, TimeZone.getTimeZone("UTC"));
		WorkItem l_workItem = WorkItem.createAllWorkItemsFor(l_config).get(0);

		HSQLDBRecordWriter l_writer = new HSQLDBRecordWriter(DBFile.createDBFile(new File(m_folder.getRoot(), "rec.data")));
		l_writer.prepareForWriting(l_config);
		LogRecordFactory l_records = new LogRecordFactory();
		// Timestamps 1000000, 1001000, up to 1004000, with values 100 to 104. Each pass begins a
		// new record in the factory and writes it at once.
		for (int i = 0; i < 5; i++) {
			IDANode l_value = new NodeFactory().createNode(l_item.getTypeElement());
			l_value.setNumber(100 + i);
			l_records.beginLogRecord(1_000_000L + i * 1000L);
			l_records.addValue(l_workItem, l_value);
			l_writer.writeLogRecord(l_records.createLogRecord());
		}
		l_writer.finishWriting();
		IRecording l_recording = l_writer.getRecording();
		assertEquals(5, l_recording.getRecordCount());
		// The duration is the last timestamp minus the first: 1004000 - 1000000 = 4000.
		assertEquals(4000L, l_recording.getDuration());

		// second 1 to 3 of the recording
		Exporter l_exporter = new Exporter((Recording) l_recording, null);
		// The range counts from the start of the recording: 1000 to 3000 covers the samples at
		// 1001000, 1002000 and 1003000, with values 101 to 103.
		l_exporter.getFilterOptions().setExportRange(new TimeRange(1000L, 3000L));
		File l_csv = new File(m_folder.getRoot(), "out.csv");
		l_exporter.doExport(l_csv, FileFormat.CSV, null);

		// the file is named after the exported range (UTC)
		List<String> l_lines = Files.readAllLines(new File(m_folder.getRoot(), "out_19700101001641_19700101001643.csv").toPath());
		// A header line and three samples, so both ends of the range are included.
		assertEquals(4, l_lines.size());
		// The first column is the time from the range start (0 and 2000). The second is the
		// absolute time: 1001000 ms is 16 min 41 s after the epoch. The third is the value.
		assertEquals("0;\"1970-01-01 00:16:41.000 UTC(+0000)\";101", l_lines.get(1));
		assertEquals("2000;\"1970-01-01 00:16:43.000 UTC(+0000)\";103", l_lines.get(3));
	}
}
