package de.galrivio.sopas.scl.talrevia.transportlayer;

import de.galrivio.sopas.scl.talrevia.natives.JvmClassifier;
import de.galrivio.sopas.scl.talrevia.natives.ResourceExtractor;

/**
 * Cora specific info that can be used to lookup hardware interfaces, determine installation paths, etc.
 * 
 * Only x86 and x64 builds are distinguished, depending on whether the JVM is 64-bit.
 */
public class CoraLibInfo implements ILibInfo {
	
	static private String ms_path;

	static {
		// Runs once when the class loads: the cti file is extracted and its path is shared by all
		// instances. If this throws, the class fails to initialise.
		ResourceExtractor.IResourceExtractor re = ResourceExtractor.defaultExtractor();
		boolean l_is64bitJvm = JvmClassifier.defaultClassifier().is64bitJvm();
		
		// Example: on a 64-bit JVM the resource is "/x64-release/cora.cti".
		String l_resourcePath = 
				(l_is64bitJvm ? "/x64-release" : "/x86-release") 
					+ "/cora.cti";
		
		ms_path = re.extractResourceToFile( l_resourcePath );
	}
	
	public String getInstallationPath() {
		return ms_path;
	}
	
	public String getName() {
		return "CORA";
	}
}
