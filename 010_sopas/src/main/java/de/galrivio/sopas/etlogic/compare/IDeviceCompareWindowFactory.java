/*
 * Builds a compare window from its manager, a task display registry and the model.
 */
package de.galrivio.sopas.etlogic.compare;

import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;

public interface IDeviceCompareWindowFactory
{

  IDeviceCompareWindow createDeviceCompareWindow(IDeviceCompareWindowManager compareWindowManager,
      TaskDisplayRegistry displayRegistry, final IDeviceCompareModel model);

}
