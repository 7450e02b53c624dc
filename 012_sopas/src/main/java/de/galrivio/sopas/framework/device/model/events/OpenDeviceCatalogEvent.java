package de.galrivio.sopas.framework.device.model.events;

import java.util.concurrent.CountDownLatch;

/**
 * Event emitted when the device catalog should be opened.
 * 
 */
public class OpenDeviceCatalogEvent {
    
    private CountDownLatch m_latch;
    
    public OpenDeviceCatalogEvent(final CountDownLatch latch) {
        m_latch = latch;
    }

    /**
     * Signal that the catalog is open. 
     */
    public void finished() {
        // Releases threads awaiting the latch once its count reaches zero; further calls have no
        // effect.
        m_latch.countDown();
    }
}
