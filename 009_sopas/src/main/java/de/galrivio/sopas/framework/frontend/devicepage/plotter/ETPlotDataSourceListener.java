package de.galrivio.sopas.framework.frontend.devicepage.plotter;

/**
 * Listener interface for the ETPlotDataSource which is
 * implemented by the ETPlot.
 */
public interface ETPlotDataSourceListener 
{
    /**
     * Each callback is called synchronously from the data source after its state has been changed.
     */
    public void scrollingChanged(boolean scrolling);
    public void windowSizeChanged(long windowSize);
    public void scrollPosChanged(long scrollPos);
    public void dataAvailable();
    public void updatesActiveChanged(boolean updatesActive);
    public void liveDataAvailableChanged(boolean liveDataAvailable);
}
