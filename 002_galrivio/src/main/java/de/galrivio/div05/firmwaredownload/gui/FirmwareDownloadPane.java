/*
 * Builds the panel where a user picks a firmware package and a key file, sees what is read from
 * them and starts the download. Each chosen file is unpacked by KeyFile.DeCompressIF into a
 * temporary file, which a SAX reader parses with one of the handler classes. The handlers write
 * into this pane's text areas, partly through the shared _currentfield, or into lists that are
 * turned into display text or return values. After every read, verifyFiles enables the download
 * button only when both paths are set, and the button starts an Executor thread with those paths.
 * Static helpers read device names, descriptions and the version from a package without a pane.
 */
package de.galrivio.div05.firmwaredownload.gui;

import javax.xml.parsers.SAXParserFactory;

import de.galrivio.div05.firmwaredownload.Executor;
import de.galrivio.div05.firmwaredownload.KeyFile;
import de.galrivio.div05.firmwaredownload.standalone.ConfigurationProvider;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FirmwareDownloadPane extends JPanel
{
	private JPanel _fileInfoBox = new JPanel();
	private JPanel _keyInfoBox = new JPanel();

	/**
	 * These fields hold the chosen paths; verifyFiles and doDownload read the paths back from
	 * here.
	 */
	private JTextField _fwpFileName = new JTextField();
	private JTextField _keyFileName = new JTextField();

	private JButton _fwpFSButton = new JButton("..."); // FS = File system
	private JButton _keyFSButton = new JButton("..."); // FS = File system

	// Infos extrahiert aus FWP-File
	JTextArea _devicename = new JTextArea();
	/**
	 * These text areas and _currentfield are package-private so the SAX handlers of this package
	 * can write into them directly.
	 */
	JTextArea _ordernumber = new JTextArea();
	JTextArea _swversion = new JTextArea();
	JTextArea _comment = new JTextArea();
	JTextArea _keyName = new JTextArea();
	/**
	 * KeyListHandler fills this with one "[key]" line per Device element of the key file.
	 */
	JTextArea _keylist = new JTextArea();
	// enthaelt Namen aller Geraete, die in dieser FWP enthalten sind
	private JTextArea _deviceNamesList = new JTextArea();

	// "Verbindungsstück" zwischen SAX-Handler und GUI
	JTextArea _currentfield = null;

	private JButton _downloadBtn = new JButton("Download Firmware");

	private JFrame _frame = null;
	
	/**
	 * Each call of doDownload replaces this with a new thread.
	 */
	private Executor m_ExecutorThread = null;


	/**
	 * Runs once when the class is loaded, so a missing native library stops the program before any
	 * pane is built.
	 */
	static
	{
		// DLL laden
		try
		{
			System.loadLibrary("DLMgr");
		}
		catch (UnsatisfiedLinkError e)
		{
			// The dialog gets a visible frame as its parent, since no pane window exists yet
			// during static initialisation.
			JFrame f = new JFrame();
			f.setVisible(true);
			JOptionPane.showConfirmDialog(f, 
					"Could not find DLL DlMgr.dll associated with PackageLoader.\n" +
					"Please check your path settings or start PackageLoader with active\n" + 
					"Directory set to the path of the .exe/.jar file." , "PackageLoader", 
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
			// Ends the program with status 1 once the user closes the message.
			System.exit(1);
		}
	}
	
	
	/**
	 * Builds both boxes, then stacks them in one column. The file box is at row 0 with weight 1,
	 * so it takes spare space; the key box at row 1 and the button at row 2 have weight 0.
	 */
	public FirmwareDownloadPane(JFrame frame)
	{
		_frame = frame;
		setBorder(BorderFactory.createLineBorder(Color.BLUE));
		setLayout(new GridBagLayout());
		setupFileInfobox();
		setupKeyInfoBox();
		// The button stays disabled until verifyFiles sees both a package path and a key path.
		_downloadBtn.setEnabled(false);
		_downloadBtn.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// A button click passes null for both level and password.
					doDownload(null, null);
				}
			});
		add(_fileInfoBox, getConstraint(0, 0, 1, GridBagConstraints.CENTER, 1, GridBagConstraints.BOTH));
		add(_keyInfoBox, getConstraint(0, 1, 0, GridBagConstraints.CENTER, 1, GridBagConstraints.HORIZONTAL));
		add(_downloadBtn, getConstraint(0,2, 0, GridBagConstraints.CENTER, 1, GridBagConstraints.NONE));
	}

	
	/**
	 * 
	* <Description>
	* Starts download using stored filenames.
	*
	 */
	public void doDownload(String sLevel, String sPassword)
	{
		// Download laeuft als Thread
		m_ExecutorThread = new Executor(getFrame(), sLevel, sPassword, -1, -1);
		// The paths are read from the two fields at this moment, so choosing another file later
		// does not affect a running download.
		m_ExecutorThread.setFiles(this.getFWPFileName(),this.getKEYFileName() );
		m_ExecutorThread.start();
	}
	
	
	
	public JFrame getFrame()
	{
		return _frame;
	}

	
	/**
	 * True only when both path fields hold non-empty text. The same flag goes to
	 * ConfigurationProvider and to the button, so the three stay in step.
	 */
	public boolean verifyFiles()
	{
		boolean b = !getFWPFileName().equals("") && !getKEYFileName().equals(""); 
		ConfigurationProvider.getInstance().enableDownload(b);
		_downloadBtn.setEnabled(b);
		return b;
	}

	
	private void setupFileInfobox()
	{
		_fileInfoBox.setBorder(BorderFactory.createTitledBorder("Firmware Package:"));
		_fileInfoBox.setLayout(new GridBagLayout());
		// These fields only display values read from the package, so the user cannot edit them.
		_fwpFileName.setEditable(false);
		_devicename.setEditable(false);
		_ordernumber.setEditable(false);
		_swversion.setEditable(false);
		_comment.setEditable(false);
		_comment.setAutoscrolls(true);
		_devicename.setText("");
		_ordernumber.setText("");
		_swversion.setText("");
		_comment.setText("");

		// Each row has a label in column 0 and a value in column 1; the "..." button sits in
		// column 2 of row 0 only.
		_fileInfoBox.add(new JLabel("FWP-File: "), getConstraint(0, 0, 0, GridBagConstraints.NORTHWEST, 1, GridBagConstraints.NONE));
		_fileInfoBox.add(_fwpFileName, getConstraint(1, 0, 1, GridBagConstraints.CENTER, 1, GridBagConstraints.HORIZONTAL));
		_fileInfoBox.add(_fwpFSButton, getConstraint(2, 0, 0, GridBagConstraints.CENTER, 1, GridBagConstraints.NONE));
		
		_fwpFSButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openFWPFile();
			}
		});
		_fileInfoBox.add(new JLabel("Device:"), getConstraint(0, 1, 0, GridBagConstraints.NORTHWEST, 1, GridBagConstraints.NONE));
		_fileInfoBox.add(_devicename, getConstraint(1, 1, 1, GridBagConstraints.CENTER, 1, GridBagConstraints.HORIZONTAL));
		_fileInfoBox.add(new JLabel("Key:"), getConstraint(0, 2, 0, GridBagConstraints.NORTHWEST, 1, GridBagConstraints.NONE));
		_fileInfoBox.add(_keyName, getConstraint(1, 2, 1, GridBagConstraints.CENTER, 1, GridBagConstraints.HORIZONTAL));
		_fileInfoBox.add(new JLabel("Order number:"), getConstraint(0, 3, 0, GridBagConstraints.NORTHWEST, 1,
				GridBagConstraints.NONE));
		_fileInfoBox.add(_ordernumber, getConstraint(1, 3, 1, GridBagConstraints.CENTER, 1, GridBagConstraints.HORIZONTAL));
		_fileInfoBox.add(new JLabel("SW-Version:"), getConstraint(0, 4, 0, GridBagConstraints.NORTHWEST, 1,
				GridBagConstraints.NONE));
		_fileInfoBox.add(_swversion, getConstraint(1, 4, 1, GridBagConstraints.CENTER, 1, GridBagConstraints.HORIZONTAL));
		_fileInfoBox.add(new JLabel("Comment:"), getConstraint(0, 5, 0, GridBagConstraints.NORTHWEST, 1,
				GridBagConstraints.NONE));
		_fileInfoBox.add(_comment, getConstraint(1, 5, 1, GridBagConstraints.CENTER, 1, GridBagConstraints.BOTH));

		// Infos über im Package enthaltene Geräte
		_fileInfoBox.add(new JLabel("Package parts (devices):"), getConstraint(0, 6, 0, GridBagConstraints.NORTHWEST, 1,
				GridBagConstraints.NONE));
		_fileInfoBox.add(_deviceNamesList, getConstraint(1, 6, 1, GridBagConstraints.CENTER, 1, GridBagConstraints.BOTH));
	}

	
	private void setupKeyInfoBox()
	{
		_keyInfoBox.setBorder(BorderFactory.createTitledBorder("KEYs"));
		_keyInfoBox.setLayout(new GridBagLayout());
		_keyFileName.setEditable(false);

		_keyInfoBox.add(new JLabel("KEY-File: "), getConstraint(0, 0, 0, GridBagConstraints.NORTHWEST, 1, GridBagConstraints.NONE));
		_keyInfoBox.add(_keyFileName, getConstraint(1, 0, 1, GridBagConstraints.CENTER, 1, GridBagConstraints.HORIZONTAL));
		_keyInfoBox.add(_keyFSButton, getConstraint(2, 0, 0, GridBagConstraints.CENTER, 1, GridBagConstraints.NONE));
		
		_keyFSButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openKEYFile();
			}
		});
		_keyInfoBox.add(new JLabel("KEYs"), getConstraint(0, 1, 0, GridBagConstraints.NORTHWEST, 1, GridBagConstraints.NONE));
		_keyInfoBox.add(_keylist, getConstraint(1, 1, 1, GridBagConstraints.CENTER, 1, GridBagConstraints.BOTH));
	}

	
	/**
	 * Builds one GridBag cell at column x and row y. The weight applies in both directions, so 1
	 * lets the cell grow in width and height while 0 keeps its preferred size. Every cell gets 4
	 * pixels of internal padding and a 4-pixel inset on each side.
	 */
	private GridBagConstraints getConstraint(int x, int y, double weight, int align, int xspan, int fill)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.weightx = weight;
		c.weighty = weight;
		c.anchor = align;
		c.ipadx = 4;
		c.ipady = 4;
		c.insets = new Insets(4, 4, 4, 4);
		c.gridwidth = xspan;
		c.fill = fill;
		return c;
	}

	
	// Externe Entities beim Parsen nicht aufloesen
	private static void disableExternalEntities(XMLReader reader) throws SAXException
	{
		// With both standard SAX features off, the reader does not load external general or
		// parameter entities referenced by the unpacked XML.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	
	/**
	 * verifyFiles runs even when the dialog is cancelled, so the button state matches the fields.
	 */
	public void openFWPFile()
	{
		FileselectBox FileSelector = new FileselectBox("fwp", "FirmwarePackage");

		if (FileSelector.open(false, this))
		{
			readFWPFile(FileSelector.getPath());
		}
		verifyFiles();
	}

	
	/**
	 * The path is shown in the field first, so it stays set even if unpacking or parsing fails.
	 * The result is true on every path, and failures are only printed.
	 */
	public boolean readFWPFile(String sFwpFile)
	{
		boolean bRet = true;
		
		_fwpFileName.setText(sFwpFile);
		// XML-File aus Archiv lesen
		try
		{	
			// Infos zum Package auslesen
			File tempFile = File.createTempFile("info", null);
			// The four fields are cleared before parsing, so a value the new package lacks shows
			// empty instead of the previous package's text.
			_devicename.setText("");
			_ordernumber.setText("");
			_swversion.setText("");
			_comment.setText("");
			
			// Unpacks the package into the temporary file, which both parses below read.
			KeyFile.DeCompressIF(_fwpFileName.getText(), tempFile.getAbsolutePath());
			SAXParser sax = SAXParserFactory.newInstance().newSAXParser();
			XMLReader reader = sax.getXMLReader();
			// The entity settings are applied to each reader before it parses.
			disableExternalEntities(reader);
			reader.setContentHandler(new InfoFieldHandler(this, sax));
			reader.parse(tempFile.getAbsolutePath());
			
			// Namen der enthaltenen/aktualisierbaren Geraete auslesen
			_deviceNamesList.setText("");
			// Names and descriptions are gathered in separate lists in document order and are
			// paired by index later.
			ArrayList deviceNames = new ArrayList();
			ArrayList deviceDescs = new ArrayList();
			reader = sax.getXMLReader();
			disableExternalEntities(reader);
			reader.setContentHandler(new DeviceNameDescHandler(this, sax, deviceNames, deviceDescs));
			reader.parse(tempFile.getAbsolutePath());
			
			// The file is deleted only after the second parse, which still needs it.
			tempFile.delete();
			
			// Liste fertigstellen
			String[] deviceNamesArr = new String[deviceNames.size()];
			deviceNames.toArray(deviceNamesArr);

			String[] deviceDescsArr = new String[deviceDescs.size()];
			deviceDescs.toArray(deviceDescsArr);
			
			// Duplicates are renamed in the name array only; descriptions keep their text.
			HandleDuplicateDeviceNames(deviceNamesArr);
			
			int size = deviceNamesArr.length;
			String toSet = "";
			// Example: names A and B with descriptions x and y give "A (x), B (y)". If only one
			// description was found, the counts differ and the display is just "A, B".
			boolean addDescs = (deviceDescsArr.length == deviceNamesArr.length);
			for (int i = 0; i < size; i++)
			{
				if (i > 0)
				{
					toSet += ", ";
				}
				toSet += deviceNamesArr[i];
				if (addDescs)
				{
					toSet += " (" + deviceDescsArr[i] + ")";
				}
			}
			_deviceNamesList.setText(toSet);			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
	
		// Also runs after a caught exception, so the button reflects the path now in the field.
		verifyFiles();
		
		return bRet;
	}

	
	/**
	 * 
	* <Description>
	* returns list of device names read from the passed FWP File
	* @param sFWPFile full path to FWP file
	* @return String[] of device names. Notes: <br>
	* a) If equal names appear, every occurance will be modified by appending 
	*    an index according to the occurance.
	*    e.g. if "temperature" appears twice then they will be named
	*    <pre>"temperature[1]", "temperature[2]"</pre><br>
	* b) in case of an error you will get the names read so far<br> 
	*/
	public static String[] ReadDeviceNames(String sFWPFile)
	{

		String[] ret = null;
		ArrayList list = new ArrayList();
	
		// XML-File aus Archiv lesen
		try
		{	
			// Infos zum Package auslesen
			File tempFile = File.createTempFile("info", null);
			// Each static reader unpacks into its own temporary file and shares no state with a
			// pane.
			KeyFile.DeCompressIF(sFWPFile, tempFile.getAbsolutePath());
			
			SAXParser sax = SAXParserFactory.newInstance().newSAXParser();
			XMLReader reader = sax.getXMLReader();
			disableExternalEntities(reader);
			reader.setContentHandler(new DeviceNameHandler(list));
			reader.parse(tempFile.getAbsolutePath());
			
			tempFile.delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		
		// Whatever was collected before an error is still returned; the array is empty when
		// nothing matched.
		ret = new String[list.size()];
		list.toArray(ret);
		HandleDuplicateDeviceNames(ret);
		return ret;
	}
	
	
	/**
	 * 
	* <Description>
	* Returns a list of the readable device descriptions from FWP File.
	* This differs from the Device name.
	* @param sFWPFile
	* @return A list of readable descriptions contained by sFWPFile.
	*/
	public static String[] ReadDeviceDescriptions(String sFWPFile)
	{

		// Unlike ReadDeviceNames, repeated descriptions are returned unchanged, with no index
		// suffixes.
		String[] ret = null;
		ArrayList list = new ArrayList();
	
		// XML-File aus Archiv lesen
		try
		{	
			// Infos zum Package auslesen
			File tempFile = File.createTempFile("info", null);
			KeyFile.DeCompressIF(sFWPFile, tempFile.getAbsolutePath());
			
			SAXParser sax = SAXParserFactory.newInstance().newSAXParser();
			XMLReader reader = sax.getXMLReader();
			disableExternalEntities(reader);
			reader.setContentHandler(new DeviceDescriptionHandler(list));
			reader.parse(tempFile.getAbsolutePath());
			
			tempFile.delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		
		ret = new String[list.size()];
		list.toArray(ret);
		return ret;
	}
	
	
	/**
	 * 
	* <Description>
	* Get version string from FWP File.
	* @param sFWPFile
	* @return version string
	*/
	public static final String GetVersionString(String sFWPFile)
	{
		// A one-element array serves as an out parameter for VersionHandler. It starts as the
		// empty string, which is returned when no version is found or parsing fails.
		String[] ret = new String[] { "" };
		try
		{
			// Infos zum Package auslesen
			File tempFile = File.createTempFile("info", null);
			KeyFile.DeCompressIF(sFWPFile, tempFile.getAbsolutePath());

			SAXParser sax = SAXParserFactory.newInstance().newSAXParser();
			XMLReader reader = sax.getXMLReader();
			disableExternalEntities(reader);
			reader.setContentHandler(new VersionHandler(sax, ret));
			reader.parse(tempFile.getAbsolutePath());

			tempFile.delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		return ret[0];
	}
	
	
	/**
	 * 
	* <Description>
	* Takes a list of (non-unique) strings and changes those entries, which would not be unique 
	* so they are allowed to become identifiers. 
	* 
	* Therefore every occurance of a string s, appearing more than once, will be given a different ID
	* by appending an index, e.g. "thestring[1]", "thestring[2]" etc.<br>
	* 
	* @param deviceNames 
	*/
	private static final void HandleDuplicateDeviceNames(String[] deviceNames)
	{
		// First pass: each entry is compared with the later entries, and the string is added to
		// the set on its first match, so the set holds each repeated string once.
		int size = deviceNames.length;
		Set duplicatesSet = new HashSet();
		for (int i = 0; i < size; i++)
		{
			String s1 = deviceNames[i];
			for (int j = i+1; j < size; j++)
			{
				String s2 = deviceNames[j];
				if (s1.equals(s2))
				{
					duplicatesSet.add(s1);
					break; // weitere DublettenVergleiche sparen
				}
			}
		}
		// Second pass: each repeated string is renamed in place and numbered from 1 in array
		// order, while unique entries stay as they are. Example: {"a","b","a","a"} becomes
		// {"a[1]","b","a[2]","a[3]"}.
		Iterator it = duplicatesSet.iterator();
		while (it.hasNext())
		{
			String theString = (String) it.next();
			int num = 1;
			for (int i = 0; i < size; i++)
			{
				if (deviceNames[i].equals(theString))
				{
					deviceNames[i] = theString + '[' + num++ + ']';
				}
			}
		}
	}
	
	
	/**
	 * Returns true whenever a file was chosen in the dialog, whether or not reading it succeeded.
	 */
	public boolean openKEYFile()
	{
		boolean bRet = false;
		FileselectBox FileSelector = new FileselectBox("key", "Key File");

		if (FileSelector.open(false, this))
		{
			readKEYFile(FileSelector.getPath());
			bRet = true;
		}
		verifyFiles();
		return bRet;
	}
	
	
	public boolean readKEYFile(String sKeyFile)
	{
		boolean bRet = true;
		_keyFileName.setText(sKeyFile);
		try
		{
			File tempFile = File.createTempFile("info", null);
			// The key list is emptied first because KeyListHandler appends to whatever text is
			// already there.
			_keylist.setText("");
			KeyFile.DeCompressIF(_keyFileName.getText(), tempFile.getAbsolutePath());
			SAXParser sax = SAXParserFactory.newInstance().newSAXParser();
			XMLReader reader = sax.getXMLReader();
			disableExternalEntities(reader);
			reader.setContentHandler(new KeyListHandler(this));
			reader.parse(tempFile.getAbsolutePath());
			tempFile.delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		verifyFiles();
		return bRet;
	}

	
	/**
	 * Returns the path shown in the field, or an empty string before any file has been chosen.
	 */
	public String getKEYFileName()
	{
		return _keyFileName.getText();
	}

	
	public String getFWPFileName()
	{
		return _fwpFileName.getText();
	}
}
