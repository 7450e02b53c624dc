/*
 * Command-line entry point for the deployment tools: main parses the arguments, sets up logging,
 * runs one command and exits with the code that evaluate returns. evaluate dispatches on the first
 * non-dash token to handlers that download a package to a device, build or convert package files,
 * list package entries, or print version, help and FWP details. Every handler reads its options
 * through the shared CLArgs instance, where an absent option reads as an empty string. Only
 * convert and the two download paths can yield -1.
 */
package de.galrivio.deployment.packageloader.commandline;

import de.galrivio.deployment.api.ControlFiles;
import de.galrivio.deployment.broker.Broker;
import de.galrivio.deployment.broker.Source;
import de.galrivio.deployment.broker.Version;
import de.galrivio.deployment.broker.settings.CommunicationSettingsBuilder;
import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.deployment.broker.tools.BuilderHelper;
import de.galrivio.deployment.broker.update.UpdateBroker;
import de.galrivio.deployment.packageloader.CLArgs;
import de.galrivio.deployment.packageloader.fallback.Executor;
import de.galrivio.deployment.packageloader.fallback.FWPLauncher;
import de.galrivio.deployment.packageloader.fallback.ResponseManager;
import de.galrivio.deployment.packageloader.logging.ProtocolFormatter;
import de.galrivio.deployment.packageloader.logging.ProtocolHandler;
import de.galrivio.deployment.packformat.SPKSource;
import de.galrivio.deployment.packformat.processors.SPKProject;
import de.galrivio.deployment.packformat.spk.Entries;
import de.galrivio.deployment.packformat.spk.SPKBuilder;
import de.galrivio.deployment.packformat.spk.SPKUnit;
import de.galrivio.deployment.packformat.spk.Setting;
import de.galrivio.deployment.packformat.tools.FWPConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class CLTool
{
	private static final String LOGGER_ROOT_DEPLOYMENT = "de.galrivio.deployment";

	private static final String TOOLNAME = "cltool";
	private static final String HELP_COMMAND = "help";
	private static final String VERSION_COMMAND = "version";
	private static final String LISTNAMES_COMMAND = "listnames";
	private static final String CONVERT_COMMAND = "convert";
	private static final String PACKX_COMMAND = "packx";
	private static final String PACK_COMMAND = "pack";
	private static final String DOWNLOAD_COMMAND = "download";
	private static final String FWPVERSION_COMMAND = "fwpversion";
	private static final String FWPDEVICELIST_COMMAND = "fwpdevicelist";

	/**
	 * Used only by the SPK download path, but created on every run whatever the command.
	 */
	private Broker _broker = new UpdateBroker();
	private CLArgs _args;

	public CLTool(String[] args)
	{
		_args = new CLArgs(args);
	}

	private void initLogger()
	{
		// An empty value, meaning -logfile was absent or given without a value, leaves the
		// existing handlers in place.
		String logfilename = _args.get(CLArgs.ARG_LOGFILE);
		// registers the deployment root logger with the LogManager
		Logger.getLogger(LOGGER_ROOT_DEPLOYMENT);
		if (!logfilename.isEmpty())
		{
			try
			{
				FileOutputStream outStream = new FileOutputStream(logfilename);

				// Reset runs only after the log file has opened, so a bad path keeps the default
				// configuration; it removes the handlers of every logger, leaving the protocol
				// handler as the only one.
				LogManager.getLogManager().reset();
				ProtocolHandler protocolHandler = new ProtocolHandler(outStream);
				protocolHandler.setFormatter(new ProtocolFormatter());
				LogManager.getLogManager().getLogger(LOGGER_ROOT_DEPLOYMENT).addHandler(protocolHandler);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		// This applies in both cases, so deployment records never reach the root logger's
		// handlers; without -logfile they are written only if a handler is attached elsewhere.
		LogManager.getLogManager().getLogger(LOGGER_ROOT_DEPLOYMENT).setUseParentHandlers(false);
	}

	public static void main(String[] args)
	{
		CLTool tool = new CLTool(args);
		// Logging must be set up after the arguments are parsed, because it reads -logfile, and
		// before the command runs, so that the command's records are captured.
		tool.initLogger();
		int exitCode = tool.evaluate();
		System.exit(exitCode);
	}

	private int evaluate()
	{
		// Stays 0 unless convert or a download is chosen; pack, packx, listnames and the
		// print-only commands leave it unchanged.
		int exitCode = 0;
		String cmd = get(CLArgs.COMMAND);
		if (cmd.equals(DOWNLOAD_COMMAND))
		{
			String filename = get(CLArgs.ARG_FILE);
			// The choice rests on the trimmed file suffix, case-sensitively: app.fwp goes to the
			// FWP launcher, while app.FWP or app.spk goes to the broker path.
			if (filename.trim().endsWith(".fwp"))
				exitCode = downloadFWP();
			else
				exitCode = downloadSPK();
		}
		else if (cmd.equals(PACK_COMMAND))
			pack();
		else if (cmd.equals(PACKX_COMMAND))
			packx();
		else if (cmd.equals(CONVERT_COMMAND))
			exitCode = convert();
		else if (cmd.equals(LISTNAMES_COMMAND))
			listnames();
		else if (cmd.equals(VERSION_COMMAND))
			System.out.println(Version.getPrintableVersionString());
		else if (cmd.equals(HELP_COMMAND))
			help();
		else if (cmd.equals(FWPVERSION_COMMAND))
			System.out.println(Executor.getVersionString(get(CLArgs.ARG_FILE)));
		else if (cmd.equals(FWPDEVICELIST_COMMAND))
		{
			String[] list = Executor.readDeviceNames(get(CLArgs.ARG_FILE));
			for (String e : list)
				System.out.println(e);
		}
		// An empty or unknown command matches no branch and returns 0 without output.
		return exitCode;
	}

	private void help()
	{
		String text = "" +
				"Commands:\n" +
				"---------\n" +
				" cltool download  -file=PACKAGEFILE -if=CONNECTION [DOWNLOADOPTIONS]\n" +
				" cltool pack      -dir=PATH -out=OUTFILE [PACKOPTIONS]\n" +
				" cltool packx     -file=DESCCONFFILE [-out=OUTFILE]\n" +
				" cltool convert   -file=FWPFILE [-key=KEYFILE] [-secure] -out=OUTFILE \n" +
				" cltool listnames -file=PACKAGEFILE\n" +
				" cltool version\n" +
				" cltool help\n" +
				"\n" +
				"FWP Only:\n" +
				"---------\n" +
				" cltool fwpversion  -file=PACKAGEFILE \n" +
				" cltool fwpdevicelist  -file=PACKAGEFILE \n" +
				"\n" +
				"Samples:\n" +
				"---------\n" +
				" cltool download -file=myapp.spk -if=roger:rabbit@192.168.0.42:2111\n" +
				" cltool download -file=myapp.spk -if=bugs:bunny@COM1;57600\n" +
				" cltool pack -dir=/user/miffy/dev/forPack -out=/user/miffy/hare.spk\n" +
				"\n" +
				"Description:\n" +
				"------------\n" +
				" CONNECTION : connection settings USER:PASSWORD@CONNECTIONSTRING \n" +
				"              (e.g. maier:secret@127.0.0.1:2111)\n\n" +
				"     USER             : username or userlevel\n" +
				"     PASSWORD         : password\n" +
				"     CONNECTIONSTRING : 127.0.0.1:2111 | COM1;28800;8;N;1 | USB\n" +
				"\n" +
				" DOWNLOADOPTIONS : \n" +
				"     -model=themodel.xml\n" +
				"     -descriptions=../theCID.cid;...\n" +
				"     -usbpath=...\n" +
				"     -except=name1;name2;...;nameN (FWP Only)\n" +
				"     -only=name1;name2;...;nameN (FWP Only)\n" +
				"     -retrylist=CONNECTION1;CONNECTION2;...;CONNECTIONN | off (FWP Only)" +
				"     -noretry (FWP Only)\n" +
								"     -logfile=logfile.log\n" +
				"     -verbose=false\n" +
				"\n" +
				" PACKOPTIONS :\n" +
				"     -license=contract.htm\n" +
				"     -script=scriptfile\n" +
				"     -key=embeddedkey.key\n" +
				"\n";
		System.out.println(text);
	}

	private void listnames()
	{
		File file = new File(get(CLArgs.ARG_FILE));
		SPKSource source = new SPKSource(file);
		// loadNextID advances to the next entry and returns false after the last one; each entry
		// id is printed as its name.
		while (source.loadNextID())
		{
			int id = source.getCurrentID();
			System.out.println(source.getNameForID(id));
		}
	}

	private void pack()
	{
		File outfile = new File(get(CLArgs.ARG_OUTFILE));
		File inpath = new File(get(CLArgs.ARG_DIR));
		String globals = get(CLArgs.ARG_GLOBALS);
		String name = get(CLArgs.ARG_NAME);
		// The package-wide setting combines -name with the -globals entries; both are empty
		// strings when omitted.
		SPKBuilder builder = new SPKBuilder(outfile, new Setting(name, Entries.buildFromString(globals)));
		String target = get(CLArgs.ARG_TARGET);
		for (File file : inpath.listFiles())
		{
			// Each unit gets fresh entries, parsed by the same method as -globals, so the put
			// below changes only this unit.
			Entries unitconfig = Entries
					.buildFromString("DEVICE_TYPE:MANAGED;CRYPTMODE:NO_ENCRYPTION_BEST_COMPRESSION");
			// The target is prefixed with no separator added: -target=/flash/ and file a.bin give
			// /flash/a.bin, while a missing -target leaves just a.bin.
			unitconfig.put("TARGET_FFS_FILENAME", target + file.getName());
			builder.insert(file, new SPKUnit(file.getName(), unitconfig));
		}
		builder.build(false);
	}

	private void packx()
	{
		String outfilename = get(CLArgs.ARG_OUTFILE);
		File inpath = new File(get(CLArgs.ARG_FILE));
		// Any non-empty value turns secure on, so a bare -secure and also -secure=false enable it;
		// only absence, or -secure= with nothing after it, disables it.
		boolean secure = !get(CLArgs.ARG_SECUREDESC).isEmpty();
		SPKProject configConverter = new SPKProject(inpath);
		configConverter.convert(outfilename, secure);
	}

	private int convert()
	{
		int ret = 0;
		File out = new File(get(CLArgs.ARG_OUTFILE));
		File in = new File(get(CLArgs.ARG_FILE));
		String keyString = get(CLArgs.ARG_KEY);
		boolean secure = !get(CLArgs.ARG_SECUREDESC).isEmpty();
		// The key file is used only when -key was given; otherwise no key is passed.
		File key = keyString.isEmpty() ? null : new File(keyString);
		// The fourth argument tells the converter whether a key was supplied, and it is true
		// exactly when key is non-null.
		if (FWPConverter.convert(in, key, out, !keyString.isEmpty(), secure))
			System.out.println("Conversion done!");
		else
		{
			System.out.println("Conversion failed!");
			// A failed conversion makes the process exit with -1.
			ret = -1;
		}
		return ret;
	}

	private int downloadFWP()
	{
		String filename = get(CLArgs.ARG_FILE);
		String keyfile = get(CLArgs.ARG_KEY);
		// True for a bare -noretry or -noretry=true in any case; any other value, or no -noretry
		// at all, keeps retries on.
		boolean noretry = get(CLArgs.ARG_NORETRY).equalsIgnoreCase("true");
		CLUserInterface userInterface = new CLUserInterface(_args);
		// The -only, -except and -retrylist values are passed through unparsed, as empty strings
		// when omitted.
		FWPLauncher launcher = new FWPLauncher(userInterface, false, noretry, get(CLArgs.ARG_ONLY), get(CLArgs.ARG_EXCEPT),
				get(CLArgs.ARG_RETRYLIST));
		SettingsScope settings = CommunicationSettingsBuilder.createFromString(get(CLArgs.ARG_IF));
		String usbPath = get(CLArgs.ARG_USBPATH);
		// A given -usbpath overrides the USB device path in the settings parsed from -if.
		if (usbPath != null && !usbPath.isEmpty())
			ConnectionSettingsAccessor.with(settings).setUSBDevicePath(usbPath);
		launcher.start(filename, keyfile, settings, true);
		// The exit code is read from ResponseManager's static error state rather than from
		// userInterface.hasError, as is done in the SPK path.
		return ResponseManager.hasError() ? -1 : 0;
	}

	private int downloadSPK()
	{
		String filename = get(CLArgs.ARG_FILE);
		String model = get(CLArgs.ARG_MODEL);
		String descriptions = get(CLArgs.ARG_DESCRIPTIONS);

		File spkFile = new File(filename);
		if (!spkFile.exists())
			System.out.println("can't find file : " + filename);

		Source source = new SPKSource(spkFile);
		CLUserInterface userInterface = new CLUserInterface(_args);
		SettingsScope settings = CommunicationSettingsBuilder.createFromString(get(CLArgs.ARG_IF));
		String usbPath = get(CLArgs.ARG_USBPATH);
		if (usbPath != null && !usbPath.isEmpty())
			ConnectionSettingsAccessor.with(settings).setUSBDevicePath(usbPath);

		// An explicit -descriptions list takes precedence; only without it is the package's
		// embedded device description extracted to a file, so at most one of the two settings is
		// written.
		if (!descriptions.isEmpty())
			settings.set("DESCRIPTIONLIST", descriptions);
		else
		{
			File file = BuilderHelper.toFile(source.getControlFileStream(ControlFiles.DEVICEDESCRIPTION));
			if (file != null)
				settings.set("DESCRIPTION", file.getAbsolutePath());
		}

		// Called in the order compose, initConnection, start, so the composed parts are in place
		// before the connection settings are applied.
		_broker.compose(model, source, userInterface);
		_broker.initConnection(settings);
		_broker.start();
		// The exit code reflects the last reportResult call; if the broker never calls it, the
		// result stays 0.
		return userInterface.hasError() ? -1 : 0;
	}

	/**
	 * Delegates to CLArgs, so a missing option reads as an empty string rather than null.
	 */
	private String get(String key)
	{
		return _args.get(key);
	}
}
