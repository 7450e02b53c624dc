package de.galrivio.sopas.div06.firmwareupdate.model;

/**
 * The firmware download procedure, reporting its progress to registered listeners.
 */
public interface IDownloadProcedure {
    
    /** performs the frimware download procedure. */
    void run(IFwUpdateModel aModel);
    
    /** registers a listener to receive progress events. */
    void addListener(IDownloadListener l);
    
    /** unregisters a listener to stop receiving progress events. */
    void removeListener(IDownloadListener l);
}
