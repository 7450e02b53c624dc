package de.galrivio.sopas.control.api.icc;

/**
 *  Interface fuer eine konkrete Message.
 */
public interface IDAMessage
{
    /**
     * @return Die ID der Message
     */
	public String getMessageID();
}
