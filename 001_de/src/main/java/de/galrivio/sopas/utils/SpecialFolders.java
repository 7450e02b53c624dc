package de.galrivio.sopas.utils;

import java.util.logging.Logger;

/**
 * Encapsulates access to the Windows shell Get*Folder*Path shell32 API functions.
 */
public class SpecialFolders {

	/*
	 * CSIDL values of the Windows shell API.
	 */
	public static final int CSIDL_APPDATA        = 26;
	public static final int CSIDL_LOCAL_APPDATA  = 28;
	public static final int CSIDL_COMMON_APPDATA = 35;
	public static final int CSIDL_PERSONAL       = 5;

	/**
	 * Implemented in the library loaded below. Class initialization guarantees the load is
	 * attempted before the first call.
	 */
	public static native String SHGetFolderPath(int csidl);

	/**
	 * Loads the native library matching the bitness of the running JVM.
	 */
	static {
		try {
			String l_bitness = System.getProperty("sun.arch.data.model");
			// A JVM can only load a DLL of its own bitness. "64" selects the 64-bit library, and
			// any other value selects the 32-bit one.
			if (l_bitness.equals("64"))
				System.loadLibrary("UtilsSupport_64");
			else
				System.loadLibrary("UtilsSupport");
		} catch (UnsatisfiedLinkError ul) {
			Logger l_log = Logger.getLogger(SpecialFolders.class.getName());
			l_log.severe(ul.getLocalizedMessage() + "\n" +
					"If your process is running inside SopasET DivDev Edition,\n" +
					"add the following VM argument to your launch configuration:\n" +
					"-Djava.library.path=${workspace_loc:Sopas ET (Eclipse-Edition)}/dll\n" +
					"Otherwise copy the UtilsSupport.dll to your execution path.");
			// Rethrowing fails class initialization. Any later use of the class then raises
			// NoClassDefFoundError.
			throw ul;
		}
	}
}
