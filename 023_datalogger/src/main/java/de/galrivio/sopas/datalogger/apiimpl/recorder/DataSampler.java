/*
 * Groups the configuration's work items by device once, when the sampler is built, and hands that
 * map to the recorder callback on each sample. The callback builds the record; the recording
 * worker treats a null result as a failed sample.
 */
package de.galrivio.sopas.datalogger.apiimpl.recorder;

import de.galrivio.sopas.datalogger.api.config.IWorkItem;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderCallback;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.Map;
import java.util.Set;

public class DataSampler {

  private final Map<ICoreDevice, Set<IWorkItem>> m_sampleBatches;
  private final IRecorderCallback m_callback;

  public DataSampler(LoggerConfiguration config, IRecorderCallback callback) {
    // Built once per sampler and reused by every sampleValues call.
    m_sampleBatches = WorkItem.createDistinctWorkItemsByDevice(config);
    m_callback = callback;
  }

  public ILogRecord sampleValues() {
    return m_callback.sampleData(m_sampleBatches);
  }


}
