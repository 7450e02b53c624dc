/*
 * Packs everything a Source exposes into one SPK file. The general config keys become a global
 * Setting named "Converted_" plus the Source's runtime class name. Then each ID returned by
 * loadNextID is added as an SPKUnit carrying that ID's config and data stream. The builder writes
 * the file only after the last ID has been inserted.
 */
package de.galrivio.deployment.packformat.tools;

import de.galrivio.deployment.broker.Source;
import de.galrivio.deployment.packformat.spk.Entries;
import de.galrivio.deployment.packformat.spk.SPKBuilder;
import de.galrivio.deployment.packformat.spk.SPKUnit;
import de.galrivio.deployment.packformat.spk.Setting;

import java.io.File;
import java.io.InputStream;
import java.util.Set;

public class AnySourceToSPKConverter {

	private Source _anySource;

	
	public AnySourceToSPKConverter(Source anySource) {
		_anySource = anySource; 
	}


	public void convert(File targetPath) {
		Entries entries = new Entries();
		for (String key : _anySource.getGeneralConfigKeys()) {
			entries.put(key, _anySource.getGeneralConfig(key));	
		}
		Setting globalsetting = new Setting("Converted_"+_anySource.getClass().getName(),entries);
		SPKBuilder builder = new SPKBuilder(targetPath, globalsetting);
		// The current ID comes from loadNextID, so getCurrentID is only read after it returns
		// true.
		while (_anySource.loadNextID()) {
			int id = _anySource.getCurrentID();
			Set<String> set = _anySource.getConfigKeys(id);
			Entries conf = new Entries();
			for (String key : set) {
				String val = _anySource.getConfig(id, key);				
				conf.put(key, val);
			}
			InputStream in = _anySource.getDataStream(id);
			SPKUnit unit = new SPKUnit (_anySource.getNameForID(id),conf);
			builder.insert(in, unit);
		}
		builder.build(false);
	}

}
