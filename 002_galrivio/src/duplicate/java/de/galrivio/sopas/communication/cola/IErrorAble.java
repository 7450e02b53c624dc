package de.galrivio.sopas.communication.cola;

/**
 * Something that error listeners can be attached to.
 */
interface IErrorAble
{
	void addErrorListener(IErrorListener listener);


	void removeErrorListener(IErrorListener listener);
}
