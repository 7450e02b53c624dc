package de.galrivio.sopas.control.api.icc;

/**
 *  Interface für eine konkrete Message, deren Inhalt als String vorliegt.
 */
public interface IDAStringMessage extends IDAMessage
{
    /**
     * @return Der Inhalt der String Message.
     */
	public String getMessage();
}
