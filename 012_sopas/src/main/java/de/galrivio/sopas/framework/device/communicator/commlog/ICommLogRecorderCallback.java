/*
 * Lets CommLogRecorder report to its owner that writing halted on an I/O error or the line limit;
 * CommLogManager implements it.
 */
package de.galrivio.sopas.framework.device.communicator.commlog;

import de.galrivio.sopas.scl.ICommLogObservable;

import java.io.IOException;

interface ICommLogRecorderCallback {

    void haltDueToError(IOException e);

    void haltDueToSizeLimitReached(int lineCount, int maxLineCount);
    
    void addObservable(ICommLogObservable observable);
    
    boolean removeObservable(ICommLogObservable observable);
    
}
