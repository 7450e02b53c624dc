/*
 * Abstracts how the device list for an SDD run is chosen, so callers can swap strategies and still
 * reach the installer that built the list.
 */
package de.galrivio.sopas.etlogic.view.catalog.management;

import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.framework.sdd.update.RepositoryNotFoundException;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;

import java.io.IOException;
import java.sql.SQLException;

public interface ISelectStrategy {
  /**
   * InstallStrategy answers with its installer's install list, UpdateStrategy with its update
   * list.
   */
  SDDUpdateDeviceList fetchDevicesToInstall(ISDDUpdateProgressListener progressListener)
      throws RepositoryNotFoundException, IOException, SQLException;

  ISDDUpdate getInstaller();
}
