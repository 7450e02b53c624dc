package de.galrivio.sopas.communication.cola;

/**
 * Delegate class for error listeners. Manages listener
 * list and dispatching for listeners.
 *
 */
final class ErrorListenerSupport extends ListenerSupport
{



	/**
	 * Dispatch method to invoke the <code>IErrorListener</code> listener method
	 * that is called in case of errors.
	 *
	 * @param infoMessage the error message
	 * @param throwable the cause of the error
	 */
	void onError(String infoMessage, Throwable throwable)
	{
		// Listener callbacks run while this monitor is held, so a listener blocking here stalls
		// all further error dispatch.
		synchronized(this)
		{
			switch(getListenerArray().length)
			{
			case 0:
				break;
			case 1:
				onError0((IErrorListener)getListenerArray()[0], infoMessage, throwable);
				break;
			default:
				//invoke in reverse order
				for(int i = getListenerArray().length - 1; i >= 0; i--)
					onError0((IErrorListener)getListenerArray()[i], infoMessage, throwable);
				break;
			}
		}
	}





	/**
	 * Dispatches the error to the given <code>IErrorListener</code>.
	 *
	 * @param listener the listener to which the error is to be delivered
	 * @param infoMessage the error message
	 * @param throwable the cause of the error
	 */
	private static void onError0(IErrorListener listener,
		String infoMessage, Throwable throwable)
	{
		listener.onError(infoMessage, throwable);
	}
}
