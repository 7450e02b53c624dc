/*
 * Contract that the deployment flow drives. It gathers the operations of a Connection (connect,
 * transfer, store, status, reboot, commands), of a Source (unit ids, data and configuration
 * streams) and of a UserInterface (reports, progress, lock). It adds session-level steps such as
 * qualify, transferCurrentUnit and reconnection trials. MockUserInterface.requestLogin writes
 * credentials back through setIdentification.
 */
package de.galrivio.deployment.broker;

import de.galrivio.deployment.api.ControlFiles;
import de.galrivio.deployment.broker.settings.SettingsScope;

import java.io.InputStream;

public interface Session {

	boolean transferCurrentUnit();

	boolean setCurrentConfigs();

	boolean qualify();

	void configure(boolean reboot);

	void setIdentification(String user, String password);

	void setupConnection(SettingsScope settings);

	boolean addReconnectionTrial(SettingsScope settings);

	SettingsScope getCurrentSettings();

	Object executeCommand(Command command);

	boolean connect();

	boolean connect(boolean initial);

	boolean reconnect();

	boolean disconnect();

	boolean reboot(boolean cold );

	boolean startLoader(Session session);

	boolean finishLoader();

	boolean finish(int id);

	void abort(int id);

	void setTimeout(int timeoutInMS);

	boolean isBootstrapDevice();

	boolean transferData(Datagram testData);

	boolean storeData(int id);

	Status getStatus(int id);

	boolean loadNextUnitID();

	int getCurrentUnitID();

	int getUnitCount();

	int getUnitProgress();

	void resetSource();

	InputStream getControlFileStream(ControlFiles file);

	InputStream getDataStream(int currId);

	String getGeneralConfig(String key);

	String getConfig(int unitID, String key);

	String getArg(String s);

	void report(String s);

	void reportResult(boolean b);

	void lock(boolean b);

	void updateProgress(int i, int currentID, UserInterface.Purpose purpose);
}
