/*
 * Picks devices by asking one SDDUpdate, built from a fresh SDDUpdateSetup, for devices to update
 * rather than to install. The installer is fixed for the object's lifetime, so the fetched list
 * and getInstaller refer to the same instance.
 */
package de.galrivio.sopas.etlogic.view.catalog.management;

import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.framework.sdd.update.RepositoryNotFoundException;
import de.galrivio.sopas.framework.sdd.update.SDDUpdate;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;
import de.galrivio.sopas.moduledatabase.SDDUpdateSetup;

import java.io.IOException;
import java.sql.SQLException;

public class UpdateStrategy implements ISelectStrategy {
  private final ISDDUpdate m_installer;

  /**
   * Creates an installer with a ccf repository for installing or updating ccf
   * data.
   */
  public UpdateStrategy() {
    // The no-argument form records the run as triggered by the wizard; pass another trigger to the
    // second constructor.
    this(ISDDUpdate.TriggeredBy.WIZARD);
  }
  
  public UpdateStrategy(ISDDUpdate.TriggeredBy triggeredBy) {
    SDDUpdateSetup l_setup = new SDDUpdateSetup();
    m_installer = new SDDUpdate(l_setup, triggeredBy);
  }

  @Override
  public SDDUpdateDeviceList fetchDevicesToInstall(
      ISDDUpdateProgressListener progressListener)
      throws RepositoryNotFoundException, IOException, SQLException {
    // Unlike InstallStrategy, this calls fetchDevicesToUpdate, handing the listener straight
    // through for progress reporting.
    return m_installer.fetchDevicesToUpdate(progressListener);
  }

  @Override
  public ISDDUpdate getInstaller() {
    return m_installer;
  }
}
