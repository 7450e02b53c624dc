package de.galrivio.sopas.etlogic.arguments;

import de.galrivio.sopas.etlogic.tci.InvocationInterface;
import de.galrivio.sopas.etlogic.tci.TPFLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Parser for the command line arguments.<br>
 * Syntax:<br>
 *     [options] filename
 *<table>
 *   <tr><td>options</td> <td>meaning</td></tr>
 *   <tr><td>-i tempParamFile</td> <td>Starts the Toolstart tool like a TCI</td></tr>
 *   <tr><td>-USB connectionString</td> <td>Starts the Toolstart with the given USB connection string</td></tr>
 *   <tr><td>-devedition</td> <td>Used when started from the workbench</td></tr>
 *</table>
 */
public final class ArgumentsParser {
	private static final Logger LOG = Logger.getLogger(ArgumentsParser.class.getName());

	private static final String FILE_EXT_PRJ = "spr";
	private static final String FILE_EXT_QUICKSCAN = "sqs";
	private static final String FILE_EXT_SINGLEDEVICE = "sdv";
	private static final String FILE_EXT_SPC = "sopas";
	private static final String FILE_EXT_SDD = "sdd";

	private static final String OPTION_USB = "-USB";
	private static final String OPTION_INVOKE_TCI = "-i";
	private static final String OPTION_DEV_EDITION = "-devedition";

	/** List of all file extensions:<br> */
	private static final List<String> ALL_FILEEXT;

	static {
		// These are accepted extensions for the file argument. isExtValid compares them with a
		// leading dot and ignoring case.
		final List<String> l_tmp = new ArrayList<String>();
		l_tmp.add(FILE_EXT_PRJ);
		l_tmp.add(FILE_EXT_QUICKSCAN);
		l_tmp.add(FILE_EXT_SINGLEDEVICE);
		l_tmp.add(FILE_EXT_SPC);
		l_tmp.add(FILE_EXT_SDD);

		ALL_FILEEXT = Collections.unmodifiableList(l_tmp);
	}

	private ArgumentsParser() {
	}

	public static ETArguments parseArguments(String []args) {
		// This sets INFO on this logger on every call and replaces any level configured elsewhere.
		LOG.setLevel(Level.INFO);
		String l_filename = "";
		String l_usbConnection = null;
		String l_tempParamFile = null;
		InvocationInterface l_invocationInterface =	null;
		Boolean l_isDevEdition = false;
		if (0 < args.length) {
			// loop over the options
			int i = 0;
			// Options are read only while arguments start with "-". The first argument without a
			// dash ends option parsing.
			while ((i < args.length) && args[i].startsWith("-")) {
				final String l_arg = args[i++];
				if (l_arg.equals(OPTION_USB)) {
					// The following argument is taken as the connection string and skipped.
					l_usbConnection = args[i];
					i++;
					LOG.log(Level.INFO, "Configure toolstart with USB connection string " + l_usbConnection);
					continue;
				}
				if (l_arg.equals(OPTION_INVOKE_TCI)) {
					l_tempParamFile = args[i];
					LOG.log(Level.INFO, "Called via TCI with temporary parameter file : " + l_tempParamFile);
					// Try to get the URL to load from class path or from file system !
					LOG.log(Level.INFO, "Getting interface description.");
					URL l_tpfUrl = null;
					try {
						// The class path is tried first. Only if no resource is found is the value
						// used as a file system path.
						l_tpfUrl = ArgumentsParser.class.getResource(l_tempParamFile);
						if (null == l_tpfUrl) {
							l_tpfUrl = (new File(l_tempParamFile)).toURI().toURL();
						}
					} catch (MalformedURLException e) {
						LOG.severe("Could not load temporary parameter file from : " + l_tempParamFile);
					}
					// If the file cannot be loaded, the invocation interface stays null and
					// parsing goes on.
					if (null != l_tpfUrl) {
						TPFLoader l_loader = TPFLoader.getInstance();
						l_loader.load(l_tpfUrl);
						if (l_loader.isLoaded()) {
							l_invocationInterface = l_loader.getInvocationInterface();
						}
					}
					i++;
					continue;
				}
				if (l_arg.equalsIgnoreCase(OPTION_DEV_EDITION)){
					l_isDevEdition = true;
					LOG.log(Level.INFO, "Starting from Workbench.");
					continue;
				}

				// Unknown options are logged and skipped. They do not stop parsing.
				LOG.log(Level.WARNING, "Unknown option:{0}", l_arg);
				i++;
			}

			if (i < args.length) {
				// Only the first non-option argument is used. For "-USB x a.sopas b.sdd" the
				// result is "a.sopas".
				if ((args.length - i)  > 1) {
					LOG.log(Level.INFO, "Ignoring further arguments!");
				}

				final String l_arg = args[i].toLowerCase();
				if (isExtValid(l_arg)) {
				LOG.log(Level.FINE, "File extension is valid");
				l_filename = args[i];
				} else {
					LOG.log(Level.WARNING,"Invalid file type.");
					// An unsupported extension leaves the name empty, which ETArguments treats as
					// no file given.
					l_filename = "";
				}
			}
		}
		// With no arguments, the result has an empty file name, null USB and TCI fields, and false
		// for dev edition.
		return new ETArguments(l_filename, l_usbConnection,
				l_invocationInterface,
				l_isDevEdition);
	}

	/** Check if the file has a valid extension.<br>
	 * @param filename the file name
	 * @return true if file has a valid extension, false otherwise
	 */
	private static boolean isExtValid(final String filename){
		for(int i = 0 ; i < ALL_FILEEXT.size() ; i++){
			if(filename.toLowerCase().endsWith("."+ALL_FILEEXT.get(i))){
				return true;
			}
		}
		return false;
	}
}
