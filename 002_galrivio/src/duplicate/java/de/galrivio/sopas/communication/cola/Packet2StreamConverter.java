package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reconstructs complete packets from a stream connection and sends packets or
 * streams on a stream connection.
 * 
 */
final class Packet2StreamConverter implements IPacketConnection, Runnable {

  private static final Logger LOG = Logger.getLogger(Packet2StreamConverter.class.getName());
  
	/**
	 * Pool of receive buffers. Each packet buffer goes back into the pool right after the
	 * listeners have run.
	 */
	private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);

	private static final int INITIAL_BUFSIZE = 64;
  
  private final IStreamConnection streamConnection;
  private byte[] txBuf;
  private byte[] rxBuf;
  private Thread thread;
  
  private final PacketReceiveListenerSupport m_packetReceiveListenerSupport;
  private final RawReceiveListenerSupport m_rawReceiveListenerSupport;
  private final PacketSendListenerSupport m_packetSendListenerSupport;
  private final ErrorListenerSupport errorListenerSupport;
  private final Class filterInputStreamClass;
  private AbstractColaFilterInputStream filterInputStream;
  /**
   * Busy timeout in milliseconds, -1 when BUSY_TIMEOUT is absent. A given value must be greater
   * than 0, for example "500" gives at most 500 ms of waiting per send.
   */
  private final int m_busyTimeout;
  private ConnectInfo connectInfo;
  
  Packet2StreamConverter(IStreamConnection streamConnection,
  											 Class filterInputStreamClass,
  											 ConnectInfo connectInfo) {
  
    m_packetReceiveListenerSupport = new PacketReceiveListenerSupport();
    m_rawReceiveListenerSupport = new RawReceiveListenerSupport();
    m_packetSendListenerSupport = new PacketSendListenerSupport();
    errorListenerSupport = new ErrorListenerSupport();
    Assert.evalAssertion(streamConnection != null);
  	Assert.evalAssertion(connectInfo != null);
  	// A non-null class must be a subclass of AbstractColaFilterInputStream, because run() creates
  	// it by reflection.
  	if (filterInputStreamClass != null)
  		Assert.evalAssertion(AbstractColaFilterInputStream.class.
  												 isAssignableFrom(filterInputStreamClass));
    this.streamConnection = streamConnection;
    this.connectInfo = connectInfo;
    this.filterInputStreamClass = filterInputStreamClass;
    if (connectInfo.containsKey("BUSY_TIMEOUT")) {
    
    	m_busyTimeout = Integer.parseInt((String)connectInfo.get("BUSY_TIMEOUT"));
    	Assert.evalAssertion(m_busyTimeout > 0);
    }
    else {
    
    	m_busyTimeout = -1;
    }
  }

  public void addPacketListener(IPacketListener packetListener) {

    m_packetReceiveListenerSupport.addListener(packetListener);
  }

  public void removePacketListener(IPacketListener packetListener) {
    
    m_packetReceiveListenerSupport.removeListener(packetListener);
  }

  public void addRawReceiveListener(IRawReceiveListener rawInputListener) {

    m_rawReceiveListenerSupport.addListener(rawInputListener);
  }

  public void removeRawReceiveListener(IRawReceiveListener rawInputListener) {

    m_rawReceiveListenerSupport.removeListener(rawInputListener);
  }

  public void addPacketSendListener(IPacketSendListener packetSendListener) {
    
    m_packetSendListenerSupport.addListener(packetSendListener);
  }

  public void removePacketSendListener(IPacketSendListener packetSendListener) {
  
    m_packetSendListenerSupport.removeListener(packetSendListener);
  }

  public void sendPacket(ByteBuffer outgoingMessage) throws IOException {

    LOG.log(Level.FINEST, "entering  isConnected() == {0}", Boolean.valueOf(isConnected()));
    try {
    
      // filterInputStream is null until the receive thread has created it and again after that
      // thread ends. Both cases count as having no connection.
      if (!isConnected() || filterInputStream == null)
        throw new IOException(ERR_NO_CONNECTION);
      
      // Writers are serialised on the filter stream, and wait() below needs this same monitor. The
      // wait releases it; it ends when the filter stream is notified or after m_busyTimeout ms.
      synchronized (filterInputStream) {
    
        // txBuf is reused across sends and is only reallocated when a message is larger than it, so
        // it is filled under the same monitor as the write.
        txBuf = resizeBuf( txBuf, outgoingMessage.getSize());
        outgoingMessage.copyInto(txBuf, 0, 0, outgoingMessage.getSize());
        m_packetSendListenerSupport.onSend(outgoingMessage);
        // write whole buffer contents to the stream
        streamConnection.getOutputStream().write(txBuf, 0, outgoingMessage.getSize());
        streamConnection.getOutputStream().flush();
				if (m_busyTimeout > 0) {

					try {
						long cur_ts = System.currentTimeMillis();
						if (filterInputStream.isWaitingForData())
							filterInputStream.wait(m_busyTimeout);
						if (LOG.isLoggable(Level.FINEST)) {

							long slept = System.currentTimeMillis() - cur_ts;
							LOG.log(Level.FINEST, "was waiting for {0} ms", new Long(slept));
						}
					} catch (InterruptedException ie) {

						// An interrupt is logged and swallowed, and the send still completes. The
						// thread's interrupt flag is left cleared.
						LOG.log(Level.INFO, "{0}", ie);
					}
				}
      }
    }
    finally {

      LOG.log(Level.FINEST, "leaving  isConnected() == {0}", Boolean.valueOf(isConnected()));
    }
  }
  
  /**
   * Returns oldBuf if it is large enough, otherwise a new array holding oldBuf's contents. For
   * example, 64 bytes held and 100 needed gives a new 100-byte array with the first 64 bytes
   * copied. A null oldBuf with 0 needed gives an empty array.
   */
  private byte[] resizeBuf(byte[] oldBuf, int newBufNeeded) {
    
    byte[] result;

    if (oldBuf == null || oldBuf.length < newBufNeeded)
      result = new byte[newBufNeeded];
    else
      result = oldBuf;
    if (oldBuf != null)
      System.arraycopy(oldBuf, 0, result, 0, oldBuf.length);
    return result;
  }
  
	public void addErrorListener(IErrorListener errorListener) {

    errorListenerSupport.addListener(errorListener);
  }

  public void removeErrorListener(IErrorListener errorListener) {
    
    errorListenerSupport.removeListener(errorListener);
  }

  public void connect() throws IOException {
    
    LOG.log(Level.FINE, "entering  isConnected() == {0}", Boolean.valueOf(isConnected()));
    
    try {
      
      if (!isConnected()) {
        
        try {
          
          // The monitor is held while the thread starts. run() can only enter its notify block
          // after wait() releases the monitor, so the wake-up cannot be lost.
          synchronized (this) {
       
            streamConnection.connect();
            thread = new Thread(this);
            thread.start();
            // wait for the thread to create the filter stream
            wait();
          }
        }
        catch (InterruptedException e) {
          // An interrupted wait is reported to the error listeners and is not thrown.
          errorListenerSupport.onError(null, e);
        }
      }
    }
  
    finally {
      LOG.log(Level.FINE, "leaving  isConnected() == {0}", Boolean.valueOf(isConnected()));
    }
  }

  public void disconnect() throws IOException {
    
    LOG.log(Level.FINE, "leaving  isConnected() == {0}", Boolean.valueOf(isConnected()));
    
    try {
    
    	if (isConnected()) {
        
        // Closing the stream first ends the blocking read, so the receive thread leaves its loop
        // and join() can return.
        streamConnection.disconnect();
        try {
          
          // the disconnection will make this thread finally run out, so we have the 
          // prerequisite that the receiving thread is not this thread 
          thread.interrupt();
          thread.join();
        }
        catch (InterruptedException e) {
          errorListenerSupport.onError(null, e);
        }
      }
    }
    finally {
      LOG.log(Level.FINE, "leaving  isConnected() == {0}", Boolean.valueOf(isConnected()));
    } 
  }

  /**
   * The connected state is that of the underlying stream, not of the receive thread.
   */
  public boolean isConnected() {
    
    return streamConnection.isConnected();
  }

  public void run() {
    
    rxBuf = resizeBuf( rxBuf, INITIAL_BUFSIZE);  
    try {
      
      // The filter needs a public (InputStream, RawReceiveListenerSupport) constructor. If
      // construction fails, the error is logged and connect() is still woken.
      filterInputStream = 
          (AbstractColaFilterInputStream)filterInputStreamClass.getConstructor( 
                  	new Class[] { InputStream.class, RawReceiveListenerSupport.class }).
                  	newInstance(new Object[] { streamConnection.getInputStream(),
      																				 m_rawReceiveListenerSupport } );
    }
    catch (Exception e) {
    
      LOG.log(Level.SEVERE, "Can't instanciate class {0}: {1}", new Object[] {connectInfo, e});
    }
    synchronized (this) {
      // wake up the thread waiting in connect()
      notify();
    }
    try {
      
      while (true) {
        
        Assert.evalAssertion(streamConnection != null);
        Assert.evalAssertion(filterInputStream != null);
        if (!streamConnection.isConnected()) {
          
          // we were disconnected. stop this thread           
          break;
        }
        // Blocks until a packet starts. The filter must then report exactly the rest of that
        // packet in available(), because rxBuf is sized from it.
        int byteRead = filterInputStream.read();
        rxBuf = resizeBuf(rxBuf, filterInputStream.available());
       
        // Holding this monitor is also required for the streamConnection.notify() below.
        synchronized (streamConnection) { // keep the receive order of consecutive packets
           
          // -1 means end of stream and ends the thread.
          if (byteRead == -1)
         	  break;
          
          // fetch a fresh buffer, take care on the value we have read!
          ByteBuffer newlyReceivedPacket = (ByteBuffer)RECYCLE_BIN.getObject(byteRead);
          
          // copy the first byte we already got into the packet (this byte was not
          // placed into the rxBuf by the input stream, so the total amount of bytes
          // each packet must contain is 1 (already read) + available() (are in rxBuf)
          newlyReceivedPacket.append((byte)byteRead);
          // OK, byte was appended.
        
          // read the rest of the packet into the rx buffer
          int byteNumReadTotal = filterInputStream.read(rxBuf);
                  
          // copy all bytes read from the input stream into the packet
          newlyReceivedPacket.append(rxBuf, 0, byteNumReadTotal);
          LOG.log(Level.FINE, "received: {0}", newlyReceivedPacket);

          m_packetReceiveListenerSupport.onReceive(newlyReceivedPacket);  
          // The buffer is reused after onReceive returns, so listeners must copy any data they
          // keep.
          RECYCLE_BIN.putObject(newlyReceivedPacket);
          // in the case nobody receives the sopasSession threads will sit in notify() 
          // and need another trigger from the rx thread
          streamConnection.notify();
        }
      }
    }
    catch (Exception e) {

      // Every failure, including a read broken by disconnect(), is reported as ERR_COMMUNICATION.
      LOG.log(Level.WARNING, e.toString());
      errorListenerSupport.onError(ERR_COMMUNICATION, e);
    }
    finally {
      // Runs on every exit, including a failed filter construction.
      Safely.close(filterInputStream);        
      // have to reset filterInputStream. The value is checked by sendPacket().  
      filterInputStream = null;  
    }
  }

  /**
   * received data is filtered and checked by {@link AbstractColaFilterInputStream}. 
   * This <code>property</code> access for the {@link AbstractColaFilterInputStream}, in 
   * order to avoid buffering and allows direct access.
   * 
   * @return the current filter input stream, or null if not connected
   */
  AbstractColaFilterInputStream getFilterInputStream() {
    
    // Null before the receive thread has created the filter and after it has ended.
    return filterInputStream;
  }
}
