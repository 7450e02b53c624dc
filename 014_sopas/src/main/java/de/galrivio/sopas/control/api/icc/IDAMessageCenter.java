package de.galrivio.sopas.control.api.icc;

/**
 *  Hiermit kann über die Controls innerhalb einer Anwendung
 *  Informationen ausgetauscht werden. Konkret funktioniert dies so,
 *  dass IDAMessageProducer auf einem Channel immer wieder Strings 
 *  unter einem bestimmten Namen bereitstellen, bzw. revozieren.
 *  Alle IDAMessageConsumer auf denselben Channel werden über
 *  diese Veränderungen unterrichtet.
 */
public interface IDAMessageCenter
{
	/**
	 * Öffnet einen IDAMessageProducer mit der Referenz ID <i>owner</i>.
	 * 
	 * @param owner Referenz-ID des IDAMessageProducers.
	 * @return Der geöffnete IDAMessageProducer.
	 */
	public IDAMessageProducer obtainMessageProducer(String owner);
	
	
	/**
	 * Schließt den IDAMessageProducer <i>producer</i>.
	 * 
	 * @param producer Der IDAMessageProducer, der geschlossen werden
	 * soll.
	 */
	public void releaseMessageProducer(IDAMessageProducer producer);
	
	
	/**
	 * Öffnet einen IDAMessageConsumer mit der Referenz ID <i>owner</i>.
	 * 
	 * @param owner Referenz-ID des IDAMessageConsumers.
	 * @return Der geöffnete IDAMessageConsumer.
	 */
	public IDAMessageConsumer obtainMessageConsumer(String owner);
	
	
	/**
	 * Schließt den IDAMessageConsumer <i>consumer</i>.
	 * 
	 * @param consumer Der IDAMessageConsumer, der geschlossen werden
	 * soll.
	 */
	public void releaseMessageConsumer(IDAMessageConsumer consumer);

}
