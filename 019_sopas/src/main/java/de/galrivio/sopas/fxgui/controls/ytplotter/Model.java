/*
 * Collects time-stamped value sets in one history that plotters read from, with addValueSet and
 * the copy in getValues both locking on the history list. When the slider value is zero, getValues
 * returns a copy of the whole history; otherwise it returns the clip entries inside a time window.
 * cleanupHistory trims old entries from the front using the span set through setXScaleMax.
 */
package de.galrivio.sopas.fxgui.controls.ytplotter;

import java.util.LinkedList;

public final class Model {
    private final LinkedList<ValueSet> m_history = new LinkedList<>();
    private LinkedList<ValueSet> m_historyClip = new LinkedList<>();
    private LinkedList<ValueSet> m_viewPort;

    private long m_xScaleMax;
    private int m_sliderValue = 0;
    private int m_historyDepth;

    public void addValueSet(ValueSet valueSet) {
        synchronized (m_history) {
            m_history.add(valueSet);
        }
    }

    public LinkedList<ValueSet> getValues() {
        if (m_sliderValue == 0) {
            LinkedList<ValueSet> l_linkedList;
            synchronized (m_history) {
                l_linkedList = new LinkedList<>(m_history);
            }
            return l_linkedList;
        } else {
            m_viewPort = new LinkedList<ValueSet>();
            synchronized (m_historyClip) {
                if (m_historyClip.isEmpty()) {
                    return m_viewPort;
                }

                // The window ends slider milliseconds after the newest clip entry and reaches back
                // by the history depth. With last 10000, slider 500 and depth 2000, it keeps
                // timestamps strictly between 8500 and 10500.
                long l_tMax = m_historyClip.getLast().getTimestamp() + m_sliderValue;
                long l_min = l_tMax - m_historyDepth;

                for (ValueSet l_entry : m_historyClip) {
                    if (l_entry.getTimestamp() < l_tMax && l_entry.getTimestamp() > l_min) {
                        m_viewPort.add(l_entry);
                    }
                }

                return m_viewPort;
            }
        }
    }

    public void cleanupHistory() {
        long l_currentTime = System.currentTimeMillis();
        while (!m_history.isEmpty()) {
            synchronized (m_history) {
                ValueSet l_entry = m_history.peek();
                // Stops at the first entry that is recent enough, so this relies on entries being
                // appended in time order. With now 10000 and a scale of 3000, leading entries
                // older than 7000 go.
                if (l_entry.getTimestamp() < l_currentTime - getXScaleMax()) {
                    m_history.remove();
                } else {
                    break;
                }
            }
        }
    }

    public void setXScaleMax(long xScaleMax) {
        this.m_xScaleMax = xScaleMax;
    }

    public long getXScaleMax() {
        return m_xScaleMax;
    }
}
