/*
 * Presents an SPK package as a Source. The container supplies the description file and the package
 * streams. Units are walked in ID order through an ordinal list of selected unit IDs. The
 * constructor selects every unit, and prepare rebuilds the list from unit constraints checked
 * against a session. loadNextID, getCurrentID and getOrdinal read the cursor, while the config,
 * name and stream lookups accept any unit ID in the description, selected or not.
 */
package de.galrivio.deployment.packformat;

import de.galrivio.deployment.api.ControlFiles;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.Source;
import de.galrivio.deployment.broker.dsl.Constraint;
import de.galrivio.deployment.license.SecurityTools;
import de.galrivio.deployment.packformat.spk.Entries;
import de.galrivio.deployment.packformat.spk.SPKContainer;
import de.galrivio.deployment.packformat.spk.SPKDescriptionFile;
import de.galrivio.deployment.packformat.spk.SPKUnit;
import de.galrivio.deployment.packformat.spk.Setting;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SPKSource implements Source
{
	private SPKContainer _container;
	private SPKDescriptionFile _desc;
	/**
	 * Holds the selected unit IDs in ascending order; _listPointer indexes into this list and is
	 * -1 before the first loadNextID.
	 */
	private List<Integer> _ordinalList = new Vector<Integer>();
	private int _listPointer = -1;
	
	public SPKSource(File inputPackage){
		_container = new SPKContainer(inputPackage);
		_desc        = _container.getDescription();
		//set list with all units
		prepareOrdinalList(null);
		_listPointer = -1;
	}
	
	private boolean checkBounds(int offset){
		// True when pointer plus offset is a valid index into the ordinal list; with an empty list
		// every such check fails.
		return (_listPointer+offset>=0) && (_listPointer+offset<_ordinalList.size());
	}
	
	private SPKUnit getUnit(int id){
		return _desc.getUnit(id);
	}

	/**
	 * This function prepares the ordinal list by checking the constraints of the SIDUnits.
	 * @param session the session object to get constraint conditions or <b>null</b> if all units must be used
	 */
	private boolean prepareOrdinalList(Session session){
		boolean res = true;
		_ordinalList.clear();
		int size = _desc.getUnitCount();
		// Unit IDs run from 1 to getUnitCount inclusive.
		for (int i=1;i<=size;i++){
			SPKUnit unit = _desc.getUnit(i);
			String constStr = unit.getConstraint();
			if (session!=null && constStr.isEmpty()==false){
				// if we have a constraint string then build them and let check it
				Constraint constraint = new Constraint(constStr);
				// Once a constraint has an error, res stays false, so every later constrained unit
				// is skipped while unconstrained units are still added. For units 1 (no
				// constraint), 2 (faulty constraint) and 3 (matching constraint) the list is [1]
				// and the result is false.
				res = res && !constraint.hasError();
				if (res && constraint.check(session)){
					_ordinalList.add(i);
				}
			}
			else{ // if we have no constraint then use any time
				_ordinalList.add(i);
			}
		}
		// An empty selection always counts as failure, even with a null session when the
		// description has no units.
		if (_ordinalList.isEmpty()){
			if (session!=null) session.report("No constraint matches");
			res = false;
		}
		return res;
	}
	
	public static void main(String[] args) {
		SPKSource reader = new SPKSource(new File("h:/test.zip"));
		while (reader.loadNextID()){
			int id = reader.getCurrentID();
			SPKUnit unit = reader.getUnit(id);
			System.out.println("-----------------------");
			System.out.println(unit.getName());
			System.out.println(unit.getPackage());
			System.out.println(unit.getConstraint());
			System.out.println(unit.getConfigs());
		}
		System.out.println("End!");
	}


	////////////////////////////////////////////////////////////////////////////
	/// implements SPK-SID Source Interface

	@Override
	public String getGeneralConfig(String key) {
		Setting general = _desc.getGeneral();
		Entries entries = general.getConfigs();
		return entries.get(key);
	}

	@Override
	public Set<String> getGeneralConfigKeys() {
		Setting general = _desc.getGeneral();
		Entries entries = general.getConfigs();
		return entries.getKeys();
	}

	@Override
	public void setGeneralConfig(String key, String value) {
		Setting general = _desc.getGeneral();
		Entries entries = general.getConfigs();
		entries.put(key, value);
	}


	@Override
	public boolean loadNextID() {
		boolean res=checkBounds(1);
		if (res) _listPointer++;
		return res;
	}

	@Override
	public int getCurrentID() {
		// For the list [2,5,7], two loadNextID calls leave the pointer at 1, the current ID at 5
		// and the ordinal at 2 of a maximum of 3; before the first call this returns -1.
		return checkBounds(0) ? _ordinalList.get(_listPointer) : -1;
	}

	@Override
	public int getIDForName(String name) {
		SPKUnit unit = _desc.getUnitByName(name);
		return (unit!=null) ? unit.getID() : -1;
	}

	@Override
	public void reset() {
		_listPointer = -1;
	}

	@Override
	public InputStream getDataStream(int id) {
		SPKUnit unit = _desc.getUnit(id);
		String name  = unit.getPackage();
		InputStream inputStream = _container.getStreamForPackage(name);

		// The unit's CRYPTMODE config picks the decrypting filter that wraps the package stream;
		// any other mode returns the stream unchanged.
		SecurityTools.CryptMode cryptmode = SecurityTools.CryptMode.fromString(unit.getConfigs().get("CRYPTMODE"));
		SecurityTools secure    = SecurityTools.create(SecurityTools.DEFAULT);
		if (cryptmode==SecurityTools.CryptMode.GOOD_ENCRYPTION_BAD_COMPRESSION){
			inputStream = secure.decryptAESStreamFilter(inputStream,SecurityTools.DEFAULT);
		}
		else if (cryptmode==SecurityTools.CryptMode.BAD_ENCRYPTION_GOOD_COMPRESSION){
			inputStream = secure.decryptSimpleStreamFilter(inputStream);
		}
		
		return inputStream;
	}

	@Override
	public String getConfig(int id, String key) {
		SPKUnit unit = _desc.getUnit(id);
		Entries entries = unit.getConfigs();
		return entries.get(key);		
	}

	@Override
	public Set<String> getConfigKeys(int id) {
		SPKUnit unit = _desc.getUnit(id);
		Entries entries = unit.getConfigs();
		return entries.getKeys();		
	}

	@Override
	public boolean prepare(Session session) {
		// Does not move the cursor, so callers that want to iterate from the start after prepare
		// need reset.
		return prepareOrdinalList(session);
	}

	@Override
	public String getNameForID(int id) {
		SPKUnit unit = _desc.getUnit(id);
		return unit.getName();
	}

	@Override
	public InputStream getControlFileStream(ControlFiles controlfile) {
		return _container.getControlFileStream(controlfile.getFilename());
	}

	@Override
	public int getOrdinal() {
		return _listPointer+1;
	}

	@Override
	public int getMaxOrdinal() {
		return _ordinalList.size();
	}

	@Override
	public void close() {
		_container.close();
	}
}
