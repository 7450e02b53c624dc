package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

/**
 * Owns one DatagramSocket bound to localPort and a thread that hands every received datagram to
 * all datagram listeners.
 */
final class UDPSocketHolder
	implements IUDPSocketHolder, Runnable
{
	private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);

	private final DatagramListenerSupport datagramListenerSupport;
	private final ErrorListenerSupport errorListenerSupport;
	private final int localPort;
	private Thread thread;
	private DatagramSocket socket;
	/**
	 * One transmit buffer is reused by every send; send is synchronized so senders do not
	 * overwrite each other. A packet must fit in BUF_LENGTH (4096) bytes.
	 */
	private final byte[] txBuf;

	private static final int BUF_LENGTH = 4*1024;
	
	UDPSocketHolder(int localPort)
	{
		this.datagramListenerSupport = new DatagramListenerSupport();
		this.errorListenerSupport = new ErrorListenerSupport();
		this.localPort = localPort;
		this.txBuf = new byte[BUF_LENGTH];
	}

	public synchronized void connect()
		throws IOException
	{
		if (!isConnected())
		{
			// Binding throws IOException if the port is taken; the thread is then not started.
			this.socket = new DatagramSocket(localPort);

			Assert.evalAssertion(this.thread == null);
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	public synchronized void disconnect()
	{
		if (isConnected()) 
		{
			try
			{
				// Closing the socket makes the blocking receive in run throw, which ends the
				// thread. wait() gives up the lock meanwhile, so a thread that has just received a
				// datagram can still dispatch it under the lock and end.
				this.socket.close();
				while (this.thread.isAlive())
				{
					wait(10);
				}
			}
			catch (InterruptedException ex)
			{
				errorListenerSupport.onError(null, ex);
			}
			finally
			{
				Assert.evalAssertion(this.thread != null);
				Assert.evalAssertion(!this.thread.isAlive());
				this.thread = null;
				this.socket = null;
			}
		}
	}

	public boolean isConnected()
	{
		return (this.socket != null);
	}

	public synchronized void send(ByteBuffer buffer, SocketAddress peerSocketAddress)
		throws IOException
	{
		if (!isConnected()) {
			throw new IOException("not connected.");
		}
		buffer.copyInto(this.txBuf, 0, 0, buffer.getSize());
		final DatagramPacket datagramPacket = new DatagramPacket(this.txBuf, buffer.getSize(), peerSocketAddress);
		this.socket.send(datagramPacket);
	}

	public void addDatagramListener(IDatagramListener listener)
	{
		this.datagramListenerSupport.addListener(listener);
	}

	public void removeDatagramListener(IDatagramListener listener)
	{
		this.datagramListenerSupport.removeListener(listener);
	}

	public void addErrorListener(IErrorListener listener)
	{
		this.errorListenerSupport.addListener(listener);
	}

	public void removeErrorListener(IErrorListener listener)
	{
		this.errorListenerSupport.removeListener(listener);
	}

	public void run()
	{
		// Datagrams longer than BUF_LENGTH are cut to 4096 bytes by DatagramSocket.
		final DatagramPacket rxDatagramPacket = new DatagramPacket(new byte[BUF_LENGTH], BUF_LENGTH);
		try
		{
			while (true)
			{
				this.socket.receive(rxDatagramPacket);
				// Copy and dispatch run under the holder's lock, so they never interleave with
				// send; disconnect gives the lock up while it waits for this thread to end.
				synchronized (this) // wait for sender.
				{
					final ByteBuffer buffer = (ByteBuffer) RECYCLE_BIN.getObject(rxDatagramPacket.getLength());
					buffer.append(rxDatagramPacket.getData(), rxDatagramPacket.getOffset(), rxDatagramPacket.getLength());
					this.datagramListenerSupport.onReceive(buffer, rxDatagramPacket.getAddress()); 
					notify(); // signal sender that this thread has finished working with 'rxDatagramPacket'.
				}
			}
		}
		catch (IOException ex)
		{
			// Also reached on every normal disconnect, since closing the socket makes receive
			// throw.
			errorListenerSupport.onError(null, ex);
		}
		finally
		{
			this.socket.close();
		}
	}

}
