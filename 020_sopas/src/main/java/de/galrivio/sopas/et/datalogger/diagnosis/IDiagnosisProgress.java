/*
 * Callbacks through which DiagnosisWorker reports busy state, status text, percentage progress and
 * errors.
 */
package de.galrivio.sopas.et.datalogger.diagnosis;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;

public interface IDiagnosisProgress {
  void setWorkActive(boolean active);
  void setMessage(String message);
  void setProgress(int progress);
  void showError(DataloggerException error);
}
