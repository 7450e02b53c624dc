/*
 * Operations of a buffered acquisition engine, which the data stream calls as allocate, announce,
 * queue and start, then grab, then stop, flush, revoke and discard.
 */
package de.galrivio.sopas.scl.talrevia.stream;

import java.nio.ByteBuffer;

interface IAcquisitionEngine
{
    void allocateBuffers(int numberOfBuffers, int payloadSize);

    void announceBuffers();

    void queueBuffers();

    void startAcquisition();

    void stopAcquisition();

    boolean isGrabbing();

    void flushBuffers();

    void revokeBuffers();

    void discardBuffers();

    ByteBuffer grab(long timeout);
}
