package de.galrivio.sopas.framework.frontend.devicepage.plotter;

import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Iterator;

/**
 * Support class for iterating over registered 
 * IRefreshingDataSourceListeners.
 */
public class RefreshingDataSourceListenerSupport extends ListenerSupport<IRefreshingDataSourceListener> {

    public void addRefreshingDataSourceListener(IRefreshingDataSourceListener listener) {
        addListener(listener);
    }

    public void removeRefreshingDataSourceListener(IRefreshingDataSourceListener listener) {
        removeListener(listener);
    }

    /**
     * Fires refreshActiveChanged to all registered listeners.
     */
    public void fireRefreshActiveChanged(RefreshingDataSource src, boolean isActive) {
        Iterator<IRefreshingDataSourceListener> lit = getSafeListenerIterator();

        while (lit.hasNext()) {
            lit.next().refreshActiveChanged(src, isActive);
        }
    }
}
