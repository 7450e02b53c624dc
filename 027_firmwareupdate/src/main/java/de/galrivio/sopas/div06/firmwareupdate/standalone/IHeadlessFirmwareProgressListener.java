/*
 * Download listener that also accepts free-text progress messages, used here for console output.
 */
package de.galrivio.sopas.div06.firmwareupdate.standalone;

import de.galrivio.sopas.div06.firmwareupdate.model.IDownloadListener;

public interface IHeadlessFirmwareProgressListener extends IDownloadListener {

    public void message(String message);
}
