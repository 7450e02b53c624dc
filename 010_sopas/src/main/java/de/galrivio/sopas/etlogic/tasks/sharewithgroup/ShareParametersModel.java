/*
 * Copies the value of one named parameter from a source device to other devices. initModel reads
 * the source value once and builds one selectable write job for each suitable target, and execute
 * then runs the selected jobs. initModel must be called first, because the job list stays null
 * until then.
 */
package de.galrivio.sopas.etlogic.tasks.sharewithgroup;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareParametersModel {

  private final IETDevice m_sourceDevice;
  private final String m_parameterName;
  private List<UpdateVariableJob> m_jobs;

  public ShareParametersModel(IETDevice sourceDevice, String parameterName) {
    m_sourceDevice = sourceDevice;
    m_parameterName = parameterName;
  }

  public void initModel(List<IETDevice> devicesInProject, List<IETDevice> devicesInGroup) {
    ICoreVariable l_sourceVariable = m_sourceDevice.getCoreDevice().getCoreVariable(m_parameterName);
    ITypeElement l_sourceType = l_sourceVariable.getType();
    IDANode l_value;
    try {
      l_value = l_sourceVariable.read();
    } catch (DAException e) {
      // If the read fails, no jobs are built, so nothing is written to the targets.
      m_jobs = new ArrayList<>();
      return;
    }
    m_jobs = new ArrayList<>();

    for (IETDevice l_device : devicesInProject) {
      // The source is excluded by identity and offline devices are skipped. A target needs a
      // variable of that name whose type matches the source type apart from its value.
      if (l_device == m_sourceDevice || !l_device.isAvailable()) {
        continue;
      }
      ICoreVariable l_targetVariable = l_device.getCoreDevice().getCoreVariable(m_parameterName);
      if (l_targetVariable != null) {
        if (TypeUtil.equalsIgnoreValue(l_sourceType, l_targetVariable.getType())) {
          // The job label is the device label plus an optional serial, e.g. Sensor A with serial
          // 1234 gives "Sensor A - 1234". Without a serial the label stands alone.
          String l_serialNumber = l_device.getSerialNumber() != null ? " - " + l_device.getSerialNumber() : "";
          UpdateVariableJob l_updateVariableJob = new UpdateVariableJob(l_device.getCoreDevice().getDeviceModelExecutor(), l_device.getLabel()+l_serialNumber, l_targetVariable, l_value);
          // Devices in the group start selected; the others are listed but are not written unless
          // they are selected later.
          l_updateVariableJob.setSelected(devicesInGroup.contains(l_device));
          m_jobs.add(l_updateVariableJob);          
        }
      }
    }
  }
  
  public void execute() {
    // Jobs run one after another in list order, and one failing job does not stop the rest.
    m_jobs.forEach(job -> {
      try {
        if(job.isSelected()) {
          job.call();          
        }
      } catch (Exception e) {
        // failures of single jobs are ignored
      }
    });
  }

  public List<UpdateVariableJob> getTargets() {
    return m_jobs;
  }


}
