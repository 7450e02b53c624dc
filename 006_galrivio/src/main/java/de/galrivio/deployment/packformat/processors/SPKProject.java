package de.galrivio.deployment.packformat.processors;

import de.galrivio.deployment.api.ControlFiles;
import de.galrivio.deployment.license.SecurityTools;
import de.galrivio.deployment.packformat.spk.Entries;
import de.galrivio.deployment.packformat.spk.SPKBuilder;
import de.galrivio.deployment.packformat.spk.SPKContainer;
import de.galrivio.deployment.packformat.spk.SPKDescriptionFile;
import de.galrivio.deployment.packformat.spk.SPKUnit;
import de.galrivio.deployment.packformat.spk.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

/**
 * Loads the description from an .xml or .spkproj file, runs the processor chain for the general
 * settings (number 0) and for each unit, and writes the .spk container.
 */
public class SPKProject
{

	/** used to find out the target file name */
	private static final String OUTPUT = "OUTPUT";

	/** used to find out the source file name */
	private static final String SOURCEFILE = "SOURCEFILE";

	/** used to find out process list */
	private static final String PROCESSORS = "PROCESSORS";

	/** location of source files defined by project file */
	private File _defaultPath;

	private SPKContainer _container = null;

	private SPKDescriptionFile _description = null;

	private LinkedList<Processor> _processors;

	public SPKProject(File inpath)
	{
		try
		{
			if (inpath.getName().toLowerCase().endsWith(".xml"))
				_description = SPKDescriptionFile.open(new FileInputStream(inpath));
			else if (inpath.getName().toLowerCase().endsWith(".spkproj"))
			{
				_container = new SPKContainer(inpath);
				_description = _container.getDescription();
			}
			buildProcessors(_description.getGeneral());
			// Relative paths from the project resolve against the project file's directory.
			_defaultPath = inpath.getParentFile();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/* **************************** main method ******************************** */

	public boolean convert(String outfilename, boolean cryptedDesc)
	{
		// general process
		process(0, _description.getGeneral(), null);

		// output file
		File outfile = resolveFile(searchOutPath(outfilename));

		// The general pass runs first with a null file, so file-filter processors skip it.
		System.out.println("Creating .spk file " + outfile.getAbsolutePath());

		// building spk container
		SPKBuilder builder = new SPKBuilder(outfile, _description.getGeneral());
		
		// build in additional files
		insertControlFiles(builder);

		// get .spk content from units
		ProcessObject obj;
		SPKUnit unit;
		String path;

		int size = _description.getUnitCount();
		// Units are numbered from 1 to the count; 0 is reserved for the general settings.
		for (int i = 1; i <= size; i++)
		{
			unit = _description.getUnit(i);
			path = unit.getProcessings().get(SOURCEFILE);

			// process
			obj = process(i, unit, resolveFile(path));

			// insert into spk
			builder.insert(obj.getSourceFile(), unit);
		}

		// spk generating
		builder.build(cryptedDesc);
		return true;
	}
	
	/**
	 * KEY is rewritten to the AES-encrypted temp copy before control files are inserted, so the
	 * container gets the encrypted file. The changed entry stays in the general settings.
	 */
	private void insertControlFiles(SPKBuilder builder)
	{
		Setting settings = _description.getGeneral();
		Entries entries = settings.getProcessings();
		File temp = null;

		// replace the KEY file by its AES encrypted copy
		if (entries.contains("KEY"))
		{
			byte[] hash = SecurityTools.DEFAULT;
			SecurityTools crypt = SecurityTools.create(hash);
			temp = crypt.cryptAES(resolveFile(entries.get("KEY")), hash);
			entries.put("KEY", temp.getAbsolutePath());
		}

		for (ControlFiles cf : ControlFiles.values())
		{
			String path = entries.get(cf.name());
			// Empty entries insert no control file.
			if (!path.isEmpty())
				builder.insertControlFile(cf, resolveFile(path));
		}
	}

	/**
	 * find or generate the target path
	 * 
	 * @return target file name
	 */
	public String searchOutPath(String outfilename)
	{
		String outPath = outfilename;
		if (outPath == null || outPath.isEmpty())
		{
			Setting general = _description.getGeneral();
			Entries entries = general.getProcessings();
			outPath = entries.get(OUTPUT);
			// Fallback name uses the current time in milliseconds, e.g. "out1700000000000.spk".
			if (outPath.isEmpty())
				outPath = "out" + System.currentTimeMillis() + ".spk";
		}
		return outPath;
	}

	/**
	 * resolve filename relative to project file
	 * 
	 * @param filename
	 *            , given by project file
	 * @return resolved absolute file with path information
	 */
	private File resolveFile(String filename)
	{
		File newFile = null;
		if (filename != null && !filename.isEmpty())
		{
			newFile = new File(filename);
			// Null or empty names give null; relative names resolve against the project directory.
			if (!newFile.isAbsolute())
				newFile = new File(_defaultPath, filename);
		}
		return newFile;
	}

	/* **************************** processor handling ******************************** */

	/**
	 * Initialize processor list, do general processings
	 * 
	 * @param globalSetting
	 *            contains all information of processor list given by section "General"
	 */
	private void buildProcessors(Setting globalSetting)
	{
		// Order follows the semicolon-separated PROCESSORS list. Names that fail to load are
		// skipped, and FWPDataTypeProcessor always ends the chain.
		_processors = new LinkedList<>();

		String processortypes = globalSetting.getProcessings().get(PROCESSORS);
		if (!processortypes.isEmpty())
		{
			// build processor stack
			String[] listprocessortypes = processortypes.split(";");
			for (String type : listprocessortypes)
			{
				Processor processor = loadProcessor(type);
				if (processor != null)
				{
					_processors.offerLast(processor);
				}
			}
		}
		// add always the datatype considering processor to the stack
		_processors.offerLast(new FWPDataTypeProcessor());
	}

	/**
	 * add a processor with top priority
	 * 
	 * @param processor
	 *            , will be put in front of the processor list
	 */
	public void addProcessor(Processor processor)
	{
		// Goes before every processor already in the list, including the loaded ones.
		_processors.offerFirst(processor);
	}

	/**
	 * @param type
	 *            , loads the processor by its given classname
	 * @return loaded processor, null if it can't be loaded
	 */
	public Processor loadProcessor(String type)
	{
		Processor processor = null;

		try
		{
			System.out.println("try to load processor: " + type);
			@SuppressWarnings("rawtypes")
			Constructor constructor = Class.forName(type).getConstructor();
			processor = (Processor) constructor.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e)
		{
			System.out.println("FAIL");
			System.out.println("ClassPaths are : ");
			for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
			{
				System.out.println(path);
			}
			e.printStackTrace();
		}
		return processor;
	}

	/**
	 * initialize and execute preprocess object through processor
	 * 
	 * @param processNumber
	 *            , each object distinct from each other with its distinct processnumber runs zero for general settings
	 * @param setting
	 *            , holds some settings available on the spk container, unit
	 * @param file
	 *            , source file
	 * @return the processed object
	 */
	private ProcessObject process(int processNumber, Setting setting, File file)
	{
		ProcessObject obj = new ProcessObject(processNumber, file, setting);
		obj.setDescription(_description);

		// Each processor sees the previous one's output.
		for (Processor processor : _processors)
		{
			if (obj.accept(processor))
			{
				if (processor.process(obj))
					System.out.println(processor.getClass().getName() + " done!");
				else
					System.out.println(processor.getClass().getName() + " skipped!");
			}
			else
				System.out.println(processor.getClass().getName() + " skipped!");
			// Runs even for skipped processors, so the source passes through.
			obj.postProcess();
		}
		return obj;
	}

}
