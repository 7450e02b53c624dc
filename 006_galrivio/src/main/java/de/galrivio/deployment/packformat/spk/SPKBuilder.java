/*
 * Assembles a package container. The constructor opens the container and merges the caller's
 * general setting over built-in defaults. Each inserted unit file may be encrypted and is stored
 * under a numbered name while its description is recorded. build writes the description and closes
 * the container, so it must be the last call.
 */
package de.galrivio.deployment.packformat.spk;

import de.galrivio.deployment.api.ControlFiles;
import de.galrivio.deployment.license.SecurityTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * creates a new SPKContainer<br>
 * - copies units into it, <br>
 * - collects configs and <br>
 * - creates a description file for it an inserts it<br>
 *
 */
@Deprecated
public class SPKBuilder
{
	public SPKBuilder(File spkFile,Setting globalSetting)
	{
		_desc = SPKDescriptionFile.create();
		// The caller's name and config values replace those parsed from GLOBAL_DEFAULT, and
		// default keys the caller lacks stay.
		_globalConfig.insertAll(globalSetting);
		_container = new SPKContainer(spkFile);
		_container.open();
	}
	
	public void build(boolean encryptedDescription){


		_desc.setGeneral(_globalConfig);
		_container.insertDescription(_desc, encryptedDescription);
		_container.close();
		
	}
		
	public int insert(InputStream in,SPKUnit configs){
		int res=0;
		try {
			// The stream is copied to a temporary file because unit insertion hashes and encrypts
			// files; on an IOException the result stays 0, which a completed insert never returns.
			File file = File.createTempFile("bui", "lder");
			Files.copy(in,Paths.get(file.getAbsolutePath()) , StandardCopyOption.REPLACE_EXISTING);
			res=insert(file, configs);
			file.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	public int insert(File file,SPKUnit unit)
	{
		_cardinal++;
		byte[] hash= SecurityTools.getHashOfFirst1024Bytes(file);
		// The name joins the running count and the hex hash, for example "3_" plus the hex string
		// for the third unit; the same count becomes the unit's ordinal in the description.
		String str = _cardinal+"_"+SecurityTools.toHexString(hash);
		unit.setID(_cardinal);
		unit.setPackage(str);
		_container.insertUnit(encrypt(file,unit), str);
		_desc.addUnit(unit);		
		return _cardinal;
	}
	
	private File encrypt(File file, Setting setting){
		File out = file;
		// Only the two named modes change the file; any other mode stores it as given.
		SecurityTools.CryptMode cryptmode = SecurityTools.CryptMode.fromString(setting.getConfigs().get("CRYPTMODE"));
		SecurityTools secure=SecurityTools.create(SecurityTools.DEFAULT);
		if(cryptmode==SecurityTools.CryptMode.GOOD_ENCRYPTION_BAD_COMPRESSION){
			out=secure.cryptAES(file,SecurityTools.DEFAULT);
		}else if(cryptmode==SecurityTools.CryptMode.BAD_ENCRYPTION_GOOD_COMPRESSION){
			out=secure.cryptSimple(file);
		}
		return out;
	}
		
	public void insertControlFile(ControlFiles control,File file)
	{
		_container.insertControlFile(file,control.getFilename());
	}


	private int _cardinal = 0;
	private SPKDescriptionFile _desc;
	private SPKContainer _container;
	private Setting _globalConfig = new Setting("default",Entries.buildFromString(Entries.GLOBAL_DEFAULT));
}
