/*
 * Wraps the device model executor and the model into the parameter object for the
 * set-application-defaults feature; all of its state and behaviour come from the base class it
 * extends.
 */
package de.galrivio.sopas.etlogic.tasks.applicationdefaults;

import de.galrivio.sopas.etlogic.features.FeatureParameterBase;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.feature.IDFXSetApplicationDefaultsParameter;

final class SetApplicationDefaultsParameter extends FeatureParameterBase //
  implements IDFXSetApplicationDefaultsParameter {

  SetApplicationDefaultsParameter(DeviceModelExecutor deviceModelExecutor, DFXModel model) {
    super(deviceModelExecutor, model);
  }
}
