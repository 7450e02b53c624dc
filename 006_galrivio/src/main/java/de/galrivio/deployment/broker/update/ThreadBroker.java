/*
 * Wraps another Broker so that its start runs on a new thread, while compose and initConnection
 * are passed on directly on the caller's thread. Both of those must be called before start,
 * because the wrapped broker reads their state when the thread runs. start returns without
 * waiting, and each call to it starts another thread.
 */
package de.galrivio.deployment.broker.update;

import de.galrivio.deployment.broker.Broker;
import de.galrivio.deployment.broker.Source;
import de.galrivio.deployment.broker.UserInterface;
import de.galrivio.deployment.broker.settings.SettingsScope;

public class ThreadBroker implements Broker , Runnable{

	private Broker _broker;
	private Thread _thisThread;

	public ThreadBroker( Broker broker ){
		super();
		_broker = broker;
	}
	
	public void compose( String model , Source source , UserInterface userinterface ){
		_broker.compose( model , source , userinterface );
	}
	
	public void start(){
		_thisThread = new Thread( this );
		_thisThread.start();
	}
	
	public void initConnection( SettingsScope connectionString ){
		_broker.initConnection( connectionString );
	}

	public void run(){
		_broker.start();
	}
}
