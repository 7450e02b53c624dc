/*
 * Decorator that serves the data stream through reserved names: two value names for frame data and
 * grabbing state, and two command names for starting and stopping acquisition. Every other name,
 * every write and every event registration goes to the delegate.
 */
package de.galrivio.sopas.scl.talrevia.integrator;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator.ITalreviaIntegrator;
import de.galrivio.sopas.scl.talrevia.stream.TalreviaDataStream.ITalreviaDataStream;
import de.galrivio.sopas.utils.ByteBuffer;

public class StreamIntegrator implements ITalreviaIntegrator {
    
    public static final String START_COMMAND = "AcquisitionStart";
    public static final String STOP_COMMAND = "AcquisitionStop";
    public static final String STREAM_BUFFER_VALUE = "SopasTalreviaStreamBuffer";
    public static final String STREAM_IS_GRABBING_VALUE = "SopasTalreviaStreamIsGrabbing";

    private ITalreviaIntegrator m_delegate;
    private ITalreviaDataStream m_stream;
    
    public StreamIntegrator(ITalreviaDataStream stream, ITalreviaIntegrator delegate) {
        m_stream = stream;
        m_delegate = delegate;
    }
    
    @Override
    public void setValue(final String nodeName, final ByteBuffer data) {
        m_delegate.setValue(nodeName, data);
    }

    @Override
    public ByteBuffer readValue(final String nodeName) {
    	if(STREAM_BUFFER_VALUE.equals(nodeName)) {
    		// Each read grabs a new frame; its backing array is returned with a 4-byte length
    		// prefix.
    		byte []bs = m_stream.grabFrame().array();
    		return BufferTools.flexBytesToBuff(bs);
    	} else if(STREAM_IS_GRABBING_VALUE.equals(nodeName)) {
    		// Reports the stream's own grabbing state, without involving the delegate.
    		return BufferTools.boolToBuff(m_stream.isGrabbing());
    	} else {
    		return m_delegate.readValue(nodeName);
    	}
    }

    @Override
    public void executeCommand(final String nodeName, final ByteBuffer data, final INapi4Client callbackClient) {
    	// Start and stop are handled only by the stream, so these two commands never reach the
    	// delegate. Their data and client arguments are ignored.
    	if(START_COMMAND.equals(nodeName)) {
    		m_stream.start();
    	} else if(STOP_COMMAND.equals(nodeName)) {
    		m_stream.stop();
    	} else {
    		m_delegate.executeCommand(nodeName, data, callbackClient);
    	}
    }

    @Override
    public void registerEventCallback(final String nodeName, INapi4Client callbackClient) {
    	m_delegate.registerEventCallback(nodeName, callbackClient);
    }
}
