/*
 * Builds a logger configuration the way the panel does, with one job for one UDInt item and no
 * comment set. It makes the locked copy and records one sample through HSQLDBRecordWriter. The
 * test passes only if prepareForWriting accepts that copy and the single record is counted.
 */
package de.galrivio.sopas.datalogger.apiimpl.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.apiimpl.db.DBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.common.LogRecordFactory;
import de.galrivio.sopas.datalogger.apiimpl.recorder.HSQLDBRecordWriter;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;

/**
 * ET-35: the recorder writes the configuration the data recorder panel edits, as Datalogger.createRecorder
 * hands it over (a locked copy). The panel's configuration starts without a comment (description left empty).
 */
public class RecorderConfigurationTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void recordingOfTheEditedConfigurationWithoutCommentStarts() throws Exception {
		// The callback reports no devices and identifies nothing; the test needs only a
		// configuration that holds the job.
		LoggerConfiguration l_edited = new LoggerConfiguration(new IBindingCallback() {
			public Collection<ICoreDevice> getDevices() { return Collections.emptyList(); }
			public DeviceInfo identifyDevice(ICoreDevice device) { return null; }
			public ITypeElement getTypeOf(ICoreDevice device, IDAVariable variable) { return null; }
		});
		LogItem l_item = new LogItem("LocationName", new BasicTypeType.Builder(new UDIntType.Builder().build()).name("LocationName").build());
		// One job with one item, so WorkItem.createAllWorkItemsFor returns a single work item,
		// which get(0) takes below.
		l_edited.addLoggerJob(new LoggerJob(new DeviceInfo(1L, "PlainSensor", "V1.00", "Hall 2", "00000042"), Collections.singletonList(l_item), null));

		HSQLDBRecordWriter l_writer = new HSQLDBRecordWriter(DBFile.createDBFile(new File(m_folder.getRoot(), "rec.data")));
		// before the schema let CONFIG.COMMENT be empty, this failed: "The recording could not be written."
		LoggerConfiguration l_locked = new LoggerConfiguration(l_edited);
		l_writer.prepareForWriting(l_locked);
		LogRecordFactory l_records = new LogRecordFactory();
		// The node is created from the item's own type element, so setNumber stores into a UDInt
		// value.
		IDANode l_value = new NodeFactory().createNode(l_item.getTypeElement());
		l_value.setNumber(42);
		// One record stamped 1000000 with a single value is enough to take the path that failed
		// before.
		l_records.beginLogRecord(1_000_000L);
		l_records.addValue(WorkItem.createAllWorkItemsFor(l_locked).get(0), l_value);
		l_writer.writeLogRecord(l_records.createLogRecord());
		l_writer.finishWriting();
		assertEquals(1, l_writer.getRecording().getRecordCount());
	}
}
