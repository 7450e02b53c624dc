/*
 * Turns every INapi4Client callback into a task on an executor. Each method wraps its arguments in
 * a Runnable, submits it and returns at once. That task later calls the same method, with the same
 * arguments, on the wrapped client. Client code therefore never runs on the caller's thread. The
 * executor decides the order and concurrency of the forwarded calls; with the one-argument
 * constructor, a single worker runs them one at a time in submission order.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * dispatcher class which passes all callbacks to an internal client by using an executor service
 */
public class Napi4ClientDispatcher implements INapi4Client
{
	/**
	 * Receives every forwarded call, only ever from tasks running on m_executor and never from the
	 * thread that invoked the dispatcher.
	 */
	private final INapi4Client m_client;
	
	/**
	 * Runs the forwarding tasks; if it can no longer accept tasks, submit throws
	 * RejectedExecutionException to whoever invoked the callback.
	 */
	private final ExecutorService m_executor;
	
	/**
	 * create a new dispatcher which calls the callbacks of the client in the context of the given executor
	 * @param client client callback implementation
	 * @param executor executor to use for callback calls
	 */
	public Napi4ClientDispatcher(INapi4Client client, ExecutorService executor)
	{
		m_client = client;
		m_executor = executor;
	}
	
	/**
	 * create a new dispatcher which uses internally a single thread executor for callback calls
	 * @param client the client implementation to forward the calls to
	 */
	public Napi4ClientDispatcher(INapi4Client client)
	{
			// A single worker thread serialises the callbacks in submission order, so the client's
			// callbacks never overlap one another.
			this(client, Executors.newSingleThreadExecutor());	
	}

	@Override
	public void readVariableResponse(final ItemIdentifier variableIdentifier, final ByteBuffer data)
	{
		// The Future returned by submit is dropped, so an exception thrown by the client ends up
		// only in that Future and never reaches the caller; the same holds for every method below.
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				// The task holds the caller's ByteBuffer reference and reads it only when it runs,
				// so the client sees the buffer's contents at that moment rather than at
				// submission.
				m_client.readVariableResponse(variableIdentifier, data);
			}
		});	}

	@Override
	public void writeVariableResponse(final ItemIdentifier variableIdentifier)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.writeVariableResponse(variableIdentifier);
			}
		});
	};

	@Override
	public void methodInvocationResponse(final ItemIdentifier methodIdentifier)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.methodInvocationResponse(methodIdentifier);
			}
		});	
	}

	@Override
	public void methodResultRequest(final ItemIdentifier methodIdentifier, final ByteBuffer data)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.methodResultRequest(methodIdentifier, data);
			}
		});	
	}

	@Override
	public void terminateMethodResponse(final ItemIdentifier methodIdentifier)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.terminateMethodResponse(methodIdentifier);
			}
		});	
	}

	@Override
	public void setEventStateResponse(final ItemIdentifier eventIdentifier, final ByteBuffer data)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.setEventStateResponse(eventIdentifier, data);
			}
		});	
	}

	@Override
	public void setEventRequest(final ItemIdentifier eventIdentifier, final ByteBuffer data)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.setEventRequest(eventIdentifier, data);

			}
		});	
	}

	@Override
	public void pollAsyncNegativeResponse()
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.pollAsyncNegativeResponse();
			}
		});	
	}

	@Override
	public void errorResponse(final int errorCode)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				// errorCode is a primitive captured by value when the task is created, so the
				// client gets the code exactly as it was passed in.
				m_client.errorResponse(errorCode);
			}
		});	
	}

	@Override
	public void reportCommunicationError(final String message, final Throwable cause)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.reportCommunicationError(message, cause);
			}
		});	
	}

	@Override
	public void remoteScanResponse(final ByteBuffer data)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.remoteScanResponse(data);
			}
		});	
	}

	@Override
	public void remoteScanAck()
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				// Even acknowledgements without payload are queued behind earlier callbacks, which
				// keeps them in order relative to responses when the executor has one thread.
				m_client.remoteScanAck();
			}
		});	

	}

	@Override
	public void remoteFindMeAck()
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.remoteFindMeAck();
			}
		});	
	}

	@Override
	public void remoteFindMeResponse(final ByteBuffer data)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.remoteFindMeResponse(data);
			}
		});	
	}

	@Override
	public void remoteSetNetworkAddressAck()
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				m_client.remoteSetNetworkAddressAck();
			}
		});	
	}

	@Override
	public void remoteSetNetworkAddressResponse(final ByteBuffer data)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				 m_client.remoteSetNetworkAddressResponse(data);
			}
		});	
	}

	@Override
	public void joinNetworkResponse(final ByteBuffer data)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				 m_client.joinNetworkResponse(data);
			}
		});	
	}

	@Override
	public void deviceInfoResponse(final ByteBuffer data)
	{
		m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				 m_client.deviceInfoResponse(data);
			}
		});	
	}
}
