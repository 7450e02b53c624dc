/*
 * Writes one value into one device variable as a labelled, selectable job. call hands the write to
 * the device's model executor and blocks until it has run. When built by initModel, the value node
 * is the one read from the source and is shared by all jobs of that call.
 */
package de.galrivio.sopas.etlogic.tasks.sharewithgroup;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.one.toolkit.fx.Selectable;

import java.util.concurrent.Callable;

public class UpdateVariableJob extends Selectable implements Callable<Void> {

  private final DeviceModelExecutor m_deviceModelExecutor;
  private final IDAVariable m_variable;
  private final IDANode m_value;
  
  public UpdateVariableJob(DeviceModelExecutor deviceModelExecutor, String label, IDAVariable variable, IDANode value) {
    setLabel(label);
    m_deviceModelExecutor = deviceModelExecutor;
    m_variable = variable;
    m_value = value;
  }

  @Override
  public Void call() throws Exception {
    m_deviceModelExecutor.invokeAndWait(() -> {
      m_variable.write(m_value);
      return null;
    });
    return null;
  }

}
