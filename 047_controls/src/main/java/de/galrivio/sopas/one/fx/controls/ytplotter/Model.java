/*
 * Keeps a time-ordered history of ValueSet entries that plotters share; entries can be appended
 * from any thread under a lock on the history list. getValues returns a copy of the whole history
 * while the slider is at zero, and otherwise a window taken from a separate clip list.
 * cleanupHistory drops entries older than the x scale span, measured back from now.
 */
package de.galrivio.sopas.one.fx.controls.ytplotter;

import java.util.LinkedList;

public final class Model {

    private final LinkedList<ValueSet> m_history;
    private LinkedList<ValueSet> m_historyClip;
    private LinkedList<ValueSet> m_viewPort;
    private long m_xScaleMax;
    /* data conveyed via interaction */
    private int m_sliderValue;
    private int m_historyDepth;

    public Model() {
        super();
        m_history = new LinkedList<>();
        m_historyClip = new LinkedList<>();
        m_sliderValue = 0;
    }

    public void addValueSet(ValueSet valueSet) {
        synchronized (m_history) {
            m_history.add(valueSet);
        }
    }
    
    public LinkedList<ValueSet> getValues() {
        // check if realtime is active
        if (m_sliderValue == 0) {
            LinkedList<ValueSet> l_linkedList;
            synchronized (m_history) {
                // copy is used to avoid concurrent modification issues
                l_linkedList = new LinkedList<>(m_history);
            }
            return l_linkedList;
        }
        else {
            m_viewPort = new LinkedList<>();
            synchronized (m_historyClip) {
                if (m_historyClip.isEmpty()) {
                    return m_viewPort;
                }
                // not realtime: collect the window of entries ending at the slider offset
                long l_tMax = m_historyClip.getLast().getTimestamp() + m_sliderValue;
                // Both bounds are exclusive; e.g. last timestamp 10000, slider 500 and depth 2000
                // give tMax 10500 and min 8500, so only entries strictly between them are kept.
                long l_min = l_tMax - m_historyDepth;
                for (ValueSet l_entry : m_historyClip) {
                    if (l_entry.getTimestamp() < l_tMax) {
                        if (l_entry.getTimestamp() > l_min) {
                            m_viewPort.add(l_entry);
                        }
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
                // Only the head is tested and the loop stops at the first newer entry, so this
                // relies on entries arriving in timestamp order; e.g. now 60000 and x scale 30000
                // remove each leading entry stamped before 30000.
                if (l_entry.getTimestamp() < l_currentTime - getXScaleMax()) {
                    m_history.remove();
                }
                else {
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
