/*
 * Holds the wizard's choices for splitting exported data into several files and turns them into
 * ExportSplitOptions. The no-argument constructor loads its starting values from LoggerPrefs, and
 * the other constructor takes them directly. copyTo builds a SplitMode from the current mode, then
 * drops any setting the chosen file format cannot take before writing the result.
 */
package de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common;

import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.common.LoggerPrefs;
import de.galrivio.sopas.datalogger.api.export.options.ExportSplitOptions;
import de.galrivio.sopas.datalogger.api.export.options.SplitMode;

/**
 * An editable model that represents the splitting of the exported data into multiple files selected in the wizard.
 */
public class WizardSplitOptions {
  private boolean m_isOneFilePerVar;
  private SplitMode.Mode m_splitMode;
  private int m_rowsPerFile;
  private long m_kiloBytesPerFile;

  /**
   * The fourth argument is stored unchanged in m_kiloBytesPerFile, which createSplitMode
   * multiplies by 1000.
   */
  public WizardSplitOptions(final boolean isOneFilePerVar,
                            final SplitMode.Mode splitMode,
                            final int rowsPerFile,
                            final long bytesPerFile) {
    m_isOneFilePerVar = isOneFilePerVar;
    m_splitMode = splitMode;
    m_rowsPerFile = rowsPerFile;
    m_kiloBytesPerFile = bytesPerFile;
  }

  public WizardSplitOptions() {
    m_isOneFilePerVar = LoggerPrefs.getExportIsOneFilePerVariable();
    m_splitMode = LoggerPrefs.getExportSplitMode();
    m_rowsPerFile = LoggerPrefs.getExportSplitRowLimit();
    m_kiloBytesPerFile = LoggerPrefs.getExportSplitSizeLimit();
  }

  public boolean isOneFilePerVar() {
    return m_isOneFilePerVar;
  }

  public void setOneFilePerVar(boolean isOneFilePerVar) {
    m_isOneFilePerVar = isOneFilePerVar;
  }

  public SplitMode.Mode getSplitMode() {
    return m_splitMode;
  }

  public void setSplitMode(SplitMode.Mode splitMode) {
    m_splitMode = splitMode;
  }

  public int getRowsPerFile() {
    return m_rowsPerFile;
  }

  public void setRowsPerFile(int rowsPerFile) {
    m_rowsPerFile = rowsPerFile;
  }

  public long getKiloBytesPerFile() {
    return m_kiloBytesPerFile;
  }

  public void setKiloBytesPerFile(long bytesPerFile) {
    m_kiloBytesPerFile = bytesPerFile;
  }

  /**
   * A size split turns kilobytes into bytes by multiplying by 1000, so 500 gives 500000. A row
   * split passes the row count. Any other mode gives SplitMode.NONE, and the stored limits are
   * ignored.
   */
  private SplitMode createSplitMode() {
    switch (getSplitMode()) {
      case SPLIT_BY_SIZE:
        return SplitMode.createSplitBySize(getKiloBytesPerFile() * 1000L);
      case SPLIT_BY_ROWS:
        return SplitMode.createSplitByRows(getRowsPerFile());
      default:
        return SplitMode.NONE;
    }
  }

  public void copyTo(final ExportSplitOptions splitOptions,
                     final FileFormat fileFormat) {
    boolean l_oneFilePerVar = isOneFilePerVar();
    SplitMode l_splitMode = createSplitMode();

    // XLS and XLSX keep a row split but lose a size split. ZIP forces a single combined file and
    // loses a row split. Every other format keeps both settings as they are.
    switch (fileFormat) {
      case XLS:
      case XLSX:
        if (l_splitMode.isSplitBySize()) {
          l_splitMode = SplitMode.NONE;
        }
        break;
      case ZIP:
        l_oneFilePerVar = false;
        if (l_splitMode.isSplitByRows()) {
          l_splitMode = SplitMode.NONE;
        }
        break;
      default:
        break;
    }

    splitOptions.setOneFilePerVariable(l_oneFilePerVar);
    splitOptions.setSplitMode(l_splitMode);
  }

}
