package de.galrivio.sopas.framework.common;

/**
 * Collects messages one at a time; the message type is left open as Object.
 */
public interface IMessageCallback
{
	/**
	 * adds a message to the callback
	 * @param aMessage a message.
	 */
	public void addMessage(Object aMessage);

}
