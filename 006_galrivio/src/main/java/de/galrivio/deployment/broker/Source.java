/*
 * Contract for a package of numbered units: step through ids with loadNextID and reset, map ids to
 * names, and read each unit's data stream together with its per-unit and general configuration.
 */
package de.galrivio.deployment.broker;

import de.galrivio.deployment.api.ControlFiles;

import java.io.InputStream;
import java.util.Set;

public interface Source {

	boolean loadNextID();

	int getCurrentID();

	int getIDForName(String string);

	void reset();

	InputStream getDataStream(int currId);

	String getConfig(int id, String key);

	Set<String> getConfigKeys(int id);

	String getGeneralConfig(String key);

	Set<String> getGeneralConfigKeys();

	void setGeneralConfig(String key, String value);

	boolean prepare(Session session);

	String getNameForID(int currID);

	InputStream getControlFileStream(ControlFiles file);

	int getOrdinal();

	int getMaxOrdinal();

	void close();
}
