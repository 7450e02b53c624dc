package de.galrivio.svs.api;

/**
 * Matlab listener.
 */
public class MatlabDataListener extends AbstractDataListener {
	/**
	 * The count and the last packet are written together for each packet and cleared together by
	 * reset.
	 */
	int m_dataCount = 0;

	IData m_lastData = null;

	/**
	 * Handles incoming data.
	 * @param data received data
	 */
	@Override
	public void handleIncomingData(IData data) {
		m_dataCount++;
		m_lastData = data;
	}

	/**
	 * @return last received data packet
	 */
	@Override
	public IData getData() {
		return m_lastData;
	}

	/**
	 * Resets the listener
	 */
	@Override
	public void reset() {
		m_dataCount = 0;
		m_lastData = null;
	}

	/**
	 * @return number of received data packets
	 */
	@Override
	public int getDataCount() {
		return m_dataCount;
	}

	/**
	 * Creates a copy of the last received data.
	 * @return data copy, or null if no data was received
	 */
	public IData getCopyOfData() {
		if (m_lastData != null) {
			// This hands out a copy, so a later packet replacing m_lastData does not change what
			// the caller holds.
			return m_lastData.getCopy();
		}
		return null;
	}

}
