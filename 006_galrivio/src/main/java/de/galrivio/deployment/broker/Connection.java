/*
 * Contract for talking to one device: connect and log in, configure and start its loader, push
 * Datagram blocks, store them, poll Status, finish, reboot and disconnect, and execute Command
 * queries. MockConnection is the in-memory implementation.
 */
package de.galrivio.deployment.broker;

import de.galrivio.deployment.broker.settings.SettingsScope;

public interface Connection {
	boolean configure(Session session, boolean bootstrap);

	boolean connect(SettingsScope map);

	boolean disconnect(boolean withSopas);

	boolean login();

	void setIdentification(String username, String password);

	boolean startLoader(Session session);

	boolean setConfig(int currentID, String configKey, String configValue);

	boolean transferData(Datagram src);

	boolean storeData(int i);

	Status getStatus(int id);

	boolean abort(int i);

	boolean reboot(RebootMode mode);

	boolean finish(int i);

	boolean finishLoader();

	boolean writeLog(String string);

	Object executeCommand(Command command);

	boolean isBootstrapDevice();

	boolean isConnected();

	int getTransferSize();

	boolean hasIdentification();

	void setTimeout(int timeoutInMS);

	int getDefaultRebootTime();

	/**
	 * Kinds of restart passed to reboot.
	 */
	enum RebootMode {
		WARM,
		COLD;
	}

}
