/*
 * Drives a plot data source through zoom, scroll and back to live mode, using a subclass whose
 * data is one sample per second with x = t and y = 2t between -60 s and 0. The subclass fixes the
 * current time and both time bounds as constants and ignores buffering and axis changes, so the
 * series returned depend only on the window the base class computes.
 */
package de.galrivio.sopas.framework.frontend.devicepage.plotter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ETPlotDataSourceTest {

  /** One sample per second, x in seconds, from -60 s to the time index 0. */
  private static class Source extends ETPlotDataSource {
    @Override
    protected double[][] getSeriesData(int i, long minTimeStamp, long maxTimeStamp) {
      // Timestamps are milliseconds: the first whole second at or after max(min, -60000) up to the
      // last at or before min(max, 0), so a window from -5000 to 0 gives the six seconds -5 to 0.
      int l_first = (int) Math.ceil(Math.max(minTimeStamp, -60000) / 1000.0);
      int l_last = (int) Math.floor(Math.min(maxTimeStamp, 0) / 1000.0);
      // Math.max keeps the length at zero when the window lies wholly outside the data.
      double[][] l_data = new double[2][Math.max(0, l_last - l_first + 1)];
      for (int t = l_first; t <= l_last; t++) {
        l_data[0][t - l_first] = t;
        l_data[1][t - l_first] = 2 * t;
      }
      return l_data;
    }

    @Override protected void setBuffered(boolean buffered) { }
    @Override public long getFirstTimestamp() { return -60000; }
    @Override public long getLastTimestamp() { return 0; }
    @Override protected long getCurrentTime() { return 0; }
    @Override protected void adjustAxes(long minTimeStamp, long maxTimeStamp) { }
  }

  @Test
  public void windowFollowsZoomAndScrollAndReturnsToLive() {
    Source l_source = new Source();
    l_source.initialize();
    l_source.setNumSeries(1);

    // zooming in below the minimum window gives 5 s: samples -5..0
    l_source.setWindowSize(1000);
    // 1000 ms is below the minimum, so the getter reports MIN_WINDOWSIZE instead.
    assertEquals(ETPlotDataSource.MIN_WINDOWSIZE, l_source.getWindowSize());
    assertArrayEquals(new double[] {-5, -4, -3, -2, -1, 0}, l_source.getXSeries(0), 0);
    // Each y is twice its x.
    assertArrayEquals(new double[] {-10, -8, -6, -4, -2, 0}, l_source.getYSeries(0), 0);

    // scrolled back 20 s, the window ends there
    l_source.setScrolling(true);
    // A scroll position of -20000 ms ends the window at -20 s, so it covers -25000 to -20000 and
    // yields six samples.
    l_source.setScrollPos(-20000);
    assertArrayEquals(new double[] {-25, -24, -23, -22, -21, -20}, l_source.getXSeries(0), 0);

    // back to live, the window ends at the time index again
    l_source.setScrolling(false);
    // The same samples as before scrolling show the window end went back to the current time 0
    // instead of staying at the scroll position.
    assertArrayEquals(new double[] {-5, -4, -3, -2, -1, 0}, l_source.getXSeries(0), 0);
  }
}
