package de.galrivio.sopas.framework.frontend.devicepage.plotter;

import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Iterator;

/**
 * Support class for iterating over registered 
 * ETPlotDataSourceListeners.
 */
public class ETPlotDataSourceListenerSupport extends ListenerSupport {
    
    /**
     * Adds a ETPlotDataSourceListener
     * @param listener the listener to add.
     */
    public void addETPlotDataSourceListener(
    		ETPlotDataSourceListener listener) {
        // Entries are stored in the base class and cast back when events are fired. Anything added
        // that is not an ETPlotDataSourceListener causes a ClassCastException on the next event.
        addListener(listener);
    }

    /**
     * Removes a ETPlotDataSourceListener
     * @param listener the listener to remove.
     */
    public void removeETPlotDataSourceListener(
    		ETPlotDataSourceListener listener) {
        removeListener(listener);
    }
   
    /**
     * Fires scrollingChanged to all registered listeners.
     * 
     * @param scrolling The new scrolling state
     */
    public void fireScrollingChanged(boolean scrolling) {
        // Listeners are called in turn on the caller's thread. An exception thrown by one stops
        // delivery to all the ones after it.
        Iterator lit = getSafeListenerIterator();
        
        while (lit.hasNext()) {
        	ETPlotDataSourceListener listener = 
        		(ETPlotDataSourceListener) lit.next();
            listener.scrollingChanged(scrolling);
        }
    }
    
    /**
     * Fires windowSizeChanged to all registered listeners.
     * 
     * @param windowSize The new window size.
     */
    public void fireWindowSizeChanged(long windowSize) {
        Iterator lit = getSafeListenerIterator();
        
        while (lit.hasNext()) {
        	ETPlotDataSourceListener listener = 
        		(ETPlotDataSourceListener) lit.next();
            listener.windowSizeChanged(windowSize);
        }
    }
    
    /**
     * Fires scrollPosChanged to all registered listeners.
     * 
     * @param scrollPos the new scroll position.
     */
    public void fireScrollPosChanged(long scrollPos) {
        Iterator lit = getSafeListenerIterator();
        
        while (lit.hasNext()) {
        	ETPlotDataSourceListener listener = 
        		(ETPlotDataSourceListener) lit.next();
            listener.scrollPosChanged(scrollPos);
        }
    }

    /**
     * Fires updatesActiveChanged to all registered listeners.
     */
    public void fireUpdatesActiveChanged(boolean updatesActive) {
        // ETPlotDataSource never fires this event, so only subclasses or other callers can trigger
        // it.
        Iterator lit = getSafeListenerIterator();
        
        while (lit.hasNext()) {
        	ETPlotDataSourceListener listener = 
        		(ETPlotDataSourceListener) lit.next();
            listener.updatesActiveChanged(updatesActive);
        }
    }
    
    /**
     * Fires liveDataAvailableChanged to all registered listeners.
     * 
     * @param liveDataAvailable the new liveDataAvailable state
     */
    public void fireLiveDataAvailableChanged(boolean liveDataAvailable) {
        Iterator lit = getSafeListenerIterator();
        
        while (lit.hasNext()) {
        	ETPlotDataSourceListener listener = 
        		(ETPlotDataSourceListener) lit.next();
            listener.liveDataAvailableChanged(liveDataAvailable);
        }
    }
}
