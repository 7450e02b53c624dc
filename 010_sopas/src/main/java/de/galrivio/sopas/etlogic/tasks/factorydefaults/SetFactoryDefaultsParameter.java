/*
 * Package-private parameter object for the factory-defaults feature call. It adds nothing to its
 * base class, which receives the device's model executor and model. It exists to supply the
 * parameter interface the feature expects.
 */
package de.galrivio.sopas.etlogic.tasks.factorydefaults;

import de.galrivio.sopas.etlogic.features.FeatureParameterBase;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.feature.IDFXSetFactoryDefaultsParameter;

final class SetFactoryDefaultsParameter extends FeatureParameterBase implements IDFXSetFactoryDefaultsParameter
{

    SetFactoryDefaultsParameter(final DeviceModelExecutor deviceModelExecutor, final DFXModel model)
    {
        super(deviceModelExecutor, model);
    }
}
