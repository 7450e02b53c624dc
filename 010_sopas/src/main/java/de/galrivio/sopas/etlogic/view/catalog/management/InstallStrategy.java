package de.galrivio.sopas.etlogic.view.catalog.management;

import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.framework.sdd.update.RepositoryNotFoundException;
import de.galrivio.sopas.framework.sdd.update.SDDUpdate;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;
import de.galrivio.sopas.moduledatabase.SDDUpdateSetup;

import java.io.IOException;
import java.sql.SQLException;

/**
 * <p>
 * Selects device ids for device ccf's to fetch and install.
 * </p>
 * 
 */
public class InstallStrategy implements ISelectStrategy {
  private final ISDDUpdate m_installer;

  /**
   * Creates an installer with a ccf repository for installing or updating ccf data.
   */
  public InstallStrategy() {
    SDDUpdateSetup l_setup = new SDDUpdateSetup();
    // Built without a TriggeredBy value, unlike UpdateStrategy.
    m_installer = new SDDUpdate(l_setup);
  }

  @Override
  public SDDUpdateDeviceList fetchDevicesToInstall(
      ISDDUpdateProgressListener progressListener) throws RepositoryNotFoundException,
      IOException, SQLException {
    // Asks for devices to install, whereas UpdateStrategy asks for devices to update.
    return m_installer.fetchDevicesToInstall(progressListener);
  }

  @Override
  public ISDDUpdate getInstaller() {
    return m_installer;
  }

}
