/*
 * Holds the plotter's sample history and display settings. Samples come in through addValueSet
 * into a live history, and cleanupHistory trims entries older than the x-scale range. When the
 * slider moves off zero, loadValuesAccordingToSlider snapshots the history into a clip, and
 * getValues then returns a time window cut from that clip instead of a live copy. Y limits are
 * stored in device units and converted through the unit on every get and set, while
 * autoScaleYValues derives them from the visible samples. Reads and writes of the history list
 * synchronize on the list itself.
 */
package de.galrivio.sopas.standardcontrols.ytplotter;

import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.apiimpl.UnitImpl;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

final class Model {

    private static final Logger LOG                     = Logger.getLogger(Model.class.getName());
    /**
     * Index of the raw value in each sample's array; the averaged value sits at index 1.
     */
    static final int            IDX_A                   = 0;
    static final int            NUMBER_OF_CHANNELS      = 2;
    /**
     * Indexed by channel; getColor does no range check, so an index outside 0 to
     * NUMBER_OF_CHANNELS-1 throws.
     */
    private static final Color  COLORS[]                = new Color[] {new Color(0xdd), Color.GREEN};
    /**
     * Multiplier for the auto-scaled limits; at 1.0 it leaves them unchanged.
     */
    private static final double Y_PADDING               = 1.0;

    /**
     * Width of the visible time window in milliseconds, used as the x-axis span and as the length
     * of the view port.
     */
    private int                 m_historyDepth;
    private final LinkedList<ValueSet> m_history            = new LinkedList<ValueSet>();
    /**
     * Snapshot of the history taken when leaving live mode; set to null when the slider stays at
     * zero.
     */
    private LinkedList<ValueSet> m_historyClip = new LinkedList<ValueSet>();
    private LinkedList<ValueSet>m_viewPort;
    private final Map<String, String> m_properties          = new HashMap<String, String>();
    /**
     * Y limits in device units; the getters and setters convert through m_unit.
     */
    private double                m_yMinValue;
    private double                m_yMaxValue;
    /**
     * Offset in milliseconds from the newest sample; zero means live mode.
     */
    private int                 m_sliderValue         = 0;
    private int                 m_sliderValuePrevious;

    private long m_xScaleMax;

    private int m_averagingValue;

    private boolean m_averaging;

    /**
     * Counts every sample ever added; clear and cleanupHistory do not reset it, so the modulo
     * check in calculateAverage follows total arrivals, not the list size.
     */
    private long m_valueCnt = 0;

    private int m_minYAxisRange;

	/**
	 * Unit factor last applied to the y limits by resetMinMaxAccordingToUnit, or null when none is
	 * applied.
	 */
	private Double m_previousFactor;

    private DAUnit m_unit = null;



	void addValueSet(ValueSet valueSet) {
        // Appending and counting under the same lock keeps m_valueCnt in step with what readers of
        // m_history see.
        synchronized (m_history) {
            m_history.add(valueSet);
            m_valueCnt++;
        }
    }

    /**
	 * Returns the selected value sets either from history(if zoom = live) or
	 * the constrained view port list in case the user scrolled back.
	 */
	public LinkedList<ValueSet> getValues() {
		if (m_sliderValue == 0) {
			synchronized (m_history) {
				// A copy taken under the lock lets the caller iterate while new samples arrive.
				return new LinkedList<ValueSet>(m_history);
			}
		} else {
			// The window ends at the newest clipped timestamp plus the slider offset and spans
			// m_historyDepth back, with both bounds exclusive. Example: last 10000, slider -2000,
			// depth 5000 keeps entries strictly between 3000 and 8000.
			m_viewPort = new LinkedList<ValueSet>();
			synchronized (m_historyClip) {
				if (m_historyClip.isEmpty()) {
					// An empty clip gives an empty result; either way the list is also kept in
					// m_viewPort for getViewport.
					return m_viewPort;
				}
				// calculate last value of view port in unix ms:
				final long l_tMax = m_historyClip.getLast().getTimestamp() + m_sliderValue;
				//  first value of view port is tMax - history depth
				long l_min = l_tMax - m_historyDepth;
				//
				// we just dump every thing between tMax ans tMin in a view port list
				for (ValueSet l_entry : m_historyClip) {
					if (l_entry.getTimestamp() < l_tMax && l_entry.getTimestamp() > l_min)
						m_viewPort.add(l_entry);
				}

				return m_viewPort;
			}
		}
	}

	public DAUnit getUnit() {
		return m_unit;
	}


    Color getColor(int index) {
        return COLORS[index];
    }

    void clear() {
        // Only samples and properties are cleared; the clip, view port, counter and y limits stay
        // as they are.
        synchronized (m_history) {
            m_history.clear();
            m_properties.clear();
        }

    }

    int getHistoryDepth() {
        return m_historyDepth;
    }

    void setHistoryDepth(int historyDepth) {
        m_historyDepth = historyDepth;
    }

    void cleanupHistory(long currentTime) {
        // Removes entries from the head while they are older than currentTime minus the x-scale
        // range, and stops at the first entry inside it, so it relies on samples being appended in
        // ascending time order.
        while(!m_history.isEmpty()) {
            synchronized (m_history) {
                ValueSet l_entry = m_history.peek();
                if (l_entry.getTimestamp() >= currentTime - getXScaleMax()) {
                    break;
                }
                m_history.remove();
            }
        }
        return;
    }

    double getYMaxValue() {
    	// With no unit set the stored device value is returned unchanged.
    	return scaleToUnit(m_yMaxValue);
    }

    double getYMinValue() {
        return scaleToUnit(m_yMinValue);
    }
    /**
     * Sets YMaxValue. The value is given in presentation units and converted to device units.
     * @param value
     */

    void setYMaxValue(double value) {
        m_yMaxValue = scaleFromUnit(value);
    }

    void setYMinValue(double value) {
        // Takes presentation units and stores the device value, like setYMaxValue.
        m_yMinValue = scaleFromUnit(value);
    }

	/**
	 * @param time
	 *            current time in ms
	 */
	void autoScaleYValues(long time) {
		// Sentinels that the first counted sample replaces; if both survive the loop, no sample
		// was counted.
		m_yMinValue = Integer.MAX_VALUE;
		m_yMaxValue = -Integer.MAX_VALUE;

		LinkedList<ValueSet> l_values = getValues();
		if (l_values == null)
			return;

		// l_values is the view port in case of historic
		// iterate list and adapt max/min to history
		if (l_values.size() > 0 && m_sliderValue < 0) {
			// When scrolled back, the window end is the newest view-port sample instead of the
			// passed time, so samples are judged against the window actually shown.
			time = l_values.getLast().getTimestamp();
		}
		for (ValueSet l_valueSet : l_values) {
			// take only values in history range, other valures are obsolete.
			if (l_valueSet.getTimestamp() < time - getHistoryDepth()) {
				continue;
			}

			// take only non-null values
			int l_idx = 0;
			// Scales on the averaged slot when averaging is on, the same slot the painter draws.
			if (isAveraging()) {
				l_idx = 1;
			}
			if (l_valueSet.getValues()[l_idx] == null) {
				continue;
			}

			if (l_valueSet.getValues()[l_idx].doubleValue() < m_yMinValue) {
				m_yMinValue = l_valueSet.getValues()[l_idx].doubleValue();
			}
			if (l_valueSet.getValues()[l_idx].doubleValue() > m_yMaxValue) {
				m_yMaxValue = l_valueSet.getValues()[l_idx].doubleValue();
			}
		}

		m_yMaxValue *= Y_PADDING;
		m_yMinValue *= Y_PADDING;

        // A positive minimum range widens the limits equally on both sides. Example: min 10, max
        // 14, range 10 gives a difference of 4, so each side moves by 3, to 7 and 17. With no
        // samples the range is centred on zero, and the integer division drops an odd remainder.
        if (m_minYAxisRange > 0) {
            if (m_yMinValue == Integer.MAX_VALUE && m_yMaxValue == -Integer.MAX_VALUE) {
                // There are no valid values in the range displayed in the graph
                m_yMinValue = -(m_minYAxisRange / 2);
                m_yMaxValue = +(m_minYAxisRange / 2);
            } else {
                double l_diff = m_yMaxValue - m_yMinValue;
                if (l_diff < m_minYAxisRange) {
                    m_yMinValue = m_yMinValue - (m_minYAxisRange - l_diff) / 2;
                    m_yMaxValue = m_yMaxValue + (m_minYAxisRange - l_diff) / 2;
                }
            }
        } else {
            // Without a minimum range, a flat or empty result is replaced by the widest integer
            // span, passed through the unit-converting setters.
            if (m_yMaxValue == m_yMinValue || m_yMinValue == Integer.MAX_VALUE && m_yMaxValue == -Integer.MAX_VALUE) {
                setYMinValue(-Integer.MAX_VALUE);
                setYMaxValue(Integer.MAX_VALUE);
            }
        }
    }

    float getFloatProperty(String key) {
        // Parses the stored text; a missing key or unparsable text throws.
        return Float.parseFloat(m_properties.get(key));
    }

    int getIntProperty(String key) {
        return Integer.parseInt(m_properties.get(key));
    }

    String getProperty(String key) {
        return m_properties.get(key);
    }

    void setChannelSelected(int index, boolean selected) {
    }

    boolean isChannelSelected(int index) {
        // Reports every channel as selected, whatever the index.
        return true;
    }

    void setProperties(Map<String, String> properties) {
        // Replaces rather than merges the current properties.
        m_properties.clear();
        m_properties.putAll(properties);
    }

    public void setSliderValue(int sliderValue) {
        // Keeping the previous value lets loadValuesAccordingToSlider tell whether the view is
        // leaving live mode.
        this.m_sliderValuePrevious = this.m_sliderValue;
		this.m_sliderValue = sliderValue;
        LOG.log(Level.FINE, new StringBuilder("new m_sliderValue(millis)=").append(sliderValue).append(" set.").toString());
    }

    public int getSliderValue() {
        return m_sliderValue;
    }

	void loadValuesAccordingToSlider() {
		// Acts only when the previous slider value was zero: staying at zero drops the clip, and
		// moving off zero copies the live history under its lock. A move between two nonzero
		// values keeps the existing clip, so scrolling within history does not pick up newer
		// samples.
		if (this.m_sliderValuePrevious == 0) {
			// leaving live mode: take a snapshot of the current history
			if (m_sliderValue == 0) {
				this.m_historyClip = null;
				return;
			}
			synchronized (m_history) {
				this.m_historyClip = new LinkedList<ValueSet>(m_history);
			}
		}

	}

	public LinkedList<ValueSet> getHistoryclip() {
        return m_historyClip;
	}

	public LinkedList<ValueSet> getHistory() {
		// Returns the live list itself, not a copy; the rest of this class locks on this list
		// before touching it.
		return m_history;
	}
	public LinkedList<ValueSet> getViewport() {
		return m_viewPort ;
	}

	public void setXScaleMax(long xScaleMax) {
		this.m_xScaleMax = xScaleMax;
	}

	public long getXScaleMax() {
		return m_xScaleMax;
	}



	public void setAveragingValue(int averagingValue) {
        this.m_averagingValue = averagingValue;
    }

	public int getAveragingValue() {
		return m_averagingValue;
	}

	public void setMinYAxisRange(int minYAxisRange) {
        this.m_minYAxisRange = minYAxisRange;
	}

	public int getMinYAxisRange() {
		return m_minYAxisRange;
	}

	public void setUnit(DAUnit unit) {
		this.m_unit = unit;
	}


	public  double scaleToUnit(double value) {
		DAUnit l_unit = m_unit;
		// With no unit the value passes through unchanged; the unit is read once into a local for
		// both the check and the call.
		if (l_unit == null ) {
			return value;
		}
		return l_unit.toPresentationValue(value).doubleValue();
	}

	private double scaleFromUnit(double value) {
		DAUnit l_unit = m_unit;
		if (l_unit == null) {
			return value;
		}
		return l_unit.toDeviceValue(value).doubleValue();
	}


    public Double calculateAverage() {
        // Returns the mean of the newest m_averagingValue raw values, only on every
        // m_averagingValue-th arrival and otherwise null. Example: with averaging 4, the 8th
        // sample averages samples 5 to 8, and the 9th returns null.
        if (m_averagingValue == 0 || m_history.size() < m_averagingValue) {
            return null;
        }
		long l_mod = m_valueCnt % m_averagingValue;
		if (l_mod != 0) {
			return null;
		}

		// sum up last m_averagingValue values:
		double l_sum = 0;
		for (int k = m_history.size() - 1; k > (m_history.size() - 1) - m_averagingValue; k--) {
			ValueSet l_valueSet = m_history.get(k);
			// calculate sum in physical units
			l_sum = l_sum + l_valueSet.getValues()[IDX_A].doubleValue();
		}
		return l_sum / m_averagingValue;
    }

	public void setAveraging(boolean averaging) {
		m_averaging = averaging;
	}

	public boolean isAveraging() {
		return m_averaging;
	}


	/**
	 * Rescales the stored limits when the UnitImpl factor changes: the previous factor is
	 * multiplied back in, then the limits are divided by the new factor. Example: min 100 with
	 * factor 2 gives 50, and a later factor 4 gives 50 * 2 / 4 = 25. A null factor only undoes the
	 * previous one, and other unit types leave the limits alone.
	 */
	public void resetMinMaxAccordingToUnit() {
		Double l_factor = null;
		if (m_unit instanceof UnitImpl) {
			l_factor = ((UnitImpl) m_unit).getFactor();
			if (l_factor != null) {
				// we have some new factor
				if (m_previousFactor != null) {
					// we had a change before, so calc back to physical value
					m_yMinValue = m_yMinValue * m_previousFactor;
					m_yMaxValue = m_yMaxValue * m_previousFactor;
				}
				// new calculation of y-min/max ...
				m_yMinValue = m_yMinValue * (1 / l_factor);
				m_yMaxValue = m_yMaxValue * (1 / l_factor);
				m_previousFactor = l_factor;
			} else {
				// we got no factor
				if (m_previousFactor != null) {
					// but a previous:
					m_yMinValue = m_yMinValue * m_previousFactor;
					m_yMaxValue = m_yMaxValue * m_previousFactor;
					m_previousFactor = null;
				}
			}
		}
	}
}
