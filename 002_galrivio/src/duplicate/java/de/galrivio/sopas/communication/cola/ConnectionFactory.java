/*
 * Hands out one lazily created instance whose three create methods all forward to a single
 * InternalConnectionFactory kept for the life of that instance.
 */
package de.galrivio.sopas.communication.cola;

public class ConnectionFactory implements IConnectionFactory
{
	static private ConnectionFactory ms_instance = null;


	private final InternalConnectionFactory
		m_bean = new InternalConnectionFactory();


	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private ConnectionFactory()
	{
		//NOOP
	}


	public static IConnectionFactory getInstance()
	{
		if(ms_instance == null)
			ms_instance = new ConnectionFactory();
		return ms_instance;
	}


	public ITelegramConnection createTelegramConnection(ConnectInfo connectInfo)
	{
		return m_bean.createTelegramConnection(connectInfo);
	}


	public IPacketConnection createPacketConnection(ConnectInfo connectInfo)
	{
		return m_bean.createPacketConnection(connectInfo);
	}


	public IScanner createScanner()
	{
		return m_bean.createScanner();
	}

}
