/*
 * Presents a service pack file as a Source whose parts are the pack's firmware entries. The
 * constructor parses the whole pack through its builder. After that, _index is both the cursor and
 * the part ID, so IDs are 0-based positions in the firmware list. Per-part configuration comes
 * from each firmware header. General configuration lives in the header's globals map, which
 * setGeneralConfig writes to.
 */
package de.galrivio.deployment.packformat;

import de.galrivio.deployment.api.ControlFiles;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.Source;
import de.galrivio.deployment.packformat.ssp.FlexSSPHeader;
import de.galrivio.deployment.packformat.ssp.FlexSickServicePack;
import de.galrivio.deployment.packformat.ssp.IFirmware;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Set;

public class SSPSource implements Source
{
	private FlexSickServicePack _ssp;
	/**
	 * -1 before the first loadNextID; reset sets it back to -1.
	 */
	private int                 _index = -1;
	
	public SSPSource(File inputPackage){
		try {
			// A read failure is rethrown as UncheckedIOException carrying the file name, so
			// callers need no checked exception handling.
			_ssp = new FlexSickServicePack.Builder(new FileInputStream(inputPackage)).build();
		} catch (IOException e) {
			// TODO prober error-handling
			throw new UncheckedIOException("Cannot read service pack " + inputPackage, e);
		}
	}
	
	//------------------------------------------------------------------------------
	@Override
	public boolean loadNextID(){
		// The index advances before the bounds test, so with three firmware entries the calls
		// return true at 0, 1 and 2 and false once the index reaches 3.
		_index++;
		return _index < getMaxOrdinal();
	}

	//------------------------------------------------------------------------------
	@Override
	public int getCurrentID() {
		return _index;
	}

	//------------------------------------------------------------------------------
	@Override
	public int getIDForName(String name) {
		// TODO gibt_nicht
		return 0;
	}

	//------------------------------------------------------------------------------
	@Override
	public void reset() {
		_index = -1;
	}

	//------------------------------------------------------------------------------
	@Override
	public InputStream getDataStream(int id) {
		// TODO auslesen des SickryptedStreams 
		return null;
	}

	//------------------------------------------------------------------------------
	@Override
	public String getConfig(int id, String key) {
		String res="";
		IFirmware fw = _ssp.getFirmware().get(id);
		// Only imagelength, boardindex and componentindex, matched ignoring case, give a header
		// value; any other key yields an empty string.
		if (key.equalsIgnoreCase("imagelength")){
			res = ""+fw.getHeader().getImageLength();
		}
		else if (key.equalsIgnoreCase("boardindex")){
			res = ""+fw.getHeader().getBoardIndex();
		}
		else if (key.equalsIgnoreCase("componentindex")){ 
			res = ""+fw.getHeader().getComponentIndex();
		}
		return res;
	}

	//------------------------------------------------------------------------------
	@Override
	public Set<String> getConfigKeys(int id) {
		return null;
	}
	
	//------------------------------------------------------------------------------
	@Override
	public String getGeneralConfig(String key) {
		FlexSSPHeader header = _ssp.getHeader();
		// A missing key reads as an empty string rather than null.
		return header.getGlobals().getOrDefault(key, "");
	}
	
	//------------------------------------------------------------------------------
	@Override
	public Set<String> getGeneralConfigKeys()
	{
		return _ssp.getHeader().getGlobals().keySet();
	}
	
	//------------------------------------------------------------------------------
	@Override
	public void setGeneralConfig(String key,String value) {
		_ssp.getHeader().getGlobals().put(key, value);
	}

	//------------------------------------------------------------------------------
	// TODO Sollte eine Quelle unabhaengige Methode fuer Loader werden 
	@Override
	public boolean prepare(Session session) {
		// Always succeeds, so the session filters out no part.
		return true;
	}
	
	//------------------------------------------------------------------------------
	@Override
	public String getNameForID(int id) {
		return null;
	}
	
	@Override
	public InputStream getControlFileStream(ControlFiles controlFile) {
		return null;
	}

	//------------------------------------------------------------------------------
	@Override
	public int getOrdinal() {
		// Gives the 1-based position: 0 before the first loadNextID, and the current ID plus one
		// afterwards.
		return _index+1;
	}

	//------------------------------------------------------------------------------
	@Override
	public int getMaxOrdinal() {
		// Counts the firmware entries; loadNextID checks its bound against this value.
		return _ssp.getFirmware().size();
	}

	//------------------------------------------------------------------------------
	@Override
	public void close() {
	}	

	//------------------------------------------------------------------------------
	public static void main(String[] args) {
		Source source = new SSPSource(new File("H:/Testing/div06/OLM200_verynew.ssp"));
		
		System.out.println("SICK Service Pack");
		for (String key:source.getGeneralConfigKeys()){
			System.out.println(key + ":" + source.getGeneralConfig(key));
		}

		// iterate ordinals
		while (source.loadNextID()){
			int id = source.getCurrentID(); 
			System.out.println("part:");
			System.out.println(" board index:" + source.getConfig(id, "boardindex"));
			System.out.println(" comp index :" + source.getConfig(id, "componentindex"));
			System.out.println(" imagelength:" + source.getConfig(id, "imagelength"));
		}
	}
}
