/*
 * Starts a firmware package download on a worker Executor thread and connects that thread to the
 * main UserInterface. start reads credentials from the settings, optionally narrows the package's
 * devices to a RelevantsList, configures the Executor and starts it. The Executor receives this
 * object as its Joiner, and getProgressBar makes it the ProgressView too. onStart and onEnd lock
 * and unlock the interface, and onEnd also releases the latch that start may wait on.
 * getAdditionalInfo is a separate static helper that reads name, version and key values from a
 * package's decompressed XML.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.deployment.broker.UserInterface;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.deployment.packformat.tools.Splay;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FWPLauncher implements Joiner, ProgressView
{
	/**
	 * The count is one, so the first onEnd releases it and any later await returns at once.
	 */
	final CountDownLatch _latch = new CountDownLatch(1);
	private UserInterface           _mainInterface;
	private boolean                 _showConfirmDialog = false;
	private boolean                 _noRetry;
	private String                  _retrylist;
	private String _onlyDeviceName;
	private String _exceptDeviceName;
	
	/**
	 * All three list arguments are trimmed here, so none of them may be null.
	 */
	public FWPLauncher(
			UserInterface mainInterface, 
			boolean showConfirmDialog,
			boolean noRetry,
			String onlyList,
			String exceptList,
			String retrylist)
	{
		_mainInterface = mainInterface;
		_showConfirmDialog = showConfirmDialog;
		_noRetry = noRetry;
		_onlyDeviceName = onlyList.trim();
		_exceptDeviceName = exceptList.trim();
		_retrylist = retrylist.trim();
	}
	
	public void start(String fwpFile, String keyFile, SettingsScope settings, boolean waitforThread)
	{
		{
			String user = settings.get("USER");
			String pass = settings.get("PASS");
			// Empty user or password strings become null before they reach the Executor.
			if (user.isEmpty())
			{
				user = null;
			}
			if (pass.isEmpty())
			{
				pass = null;
			}

			// This stays null, meaning no device filter, unless an only or except list was given.
			RelevantsList relevantList = null;
			if ((_onlyDeviceName.length() > 0)||(_exceptDeviceName.length() > 0))
			{
				relevantList = createRelevantsList(fwpFile, _onlyDeviceName, _exceptDeviceName);
			}
			Executor executorThread = new Executor(this, user, pass, relevantList);
			executorThread.setNoRetry(_noRetry);
			executorThread.setRetryList(_retrylist);
			executorThread.setConfirmDialog(_showConfirmDialog);
			executorThread.setConnectionInfo(settings);
			executorThread.setFiles(fwpFile, keyFile);
			executorThread.start();
			// When requested, the calling thread blocks until onEnd counts the latch down. An
			// interrupt ends the wait early and only prints a stack trace.
			if (waitforThread)
			{
				try
				{
					_latch.await();
				} 
				catch (final InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStart()
	{
		_mainInterface.lock(true);
	}

	@Override
	public void onEnd()
	{
		_mainInterface.lock(false);
		_latch.countDown();
	}

	@Override
	public Frame getMainFrame()
	{
		// Returns the Frame that encloses the interface when the interface is a Swing component,
		// and null otherwise.
		if (_mainInterface instanceof Component)
			return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, (Component) _mainInterface);
		return null;
	}

	@Override
	public ProgressView getProgressBar()
	{
		return this;
	}
	
	@Override
	public void cleanup()
	{
		_mainInterface.updateProgress(0,0,UserInterface.Purpose.Other);
		_mainInterface.report("Done!");
	}
	
	@Override
	public void update(String info, int iVal)
	{
		_mainInterface.updateProgress(iVal,0,UserInterface.Purpose.Other);
		_mainInterface.report(info);
	}
	
	/**
	 * These are empty because progress is shown through update and cleanup on the main interface
	 * rather than in a separate dialog.
	 */
	@Override
	public void showDialog() 
	{
	}
	
	@Override
	public void hideDialog() 
	{
	}

	/**
	 * Builds 1-based device positions in the package's device name order. The only list wins when
	 * every name in it matches a device. Otherwise, if the except list names fewer entries than
	 * there are devices, every device it does not name is kept. Example with devices A,B,C: only
	 * "B,C" gives [2,3]. Only "B,X" matches one name of two, so the except list is tried, and
	 * except "A" also gives [2,3]. A message is printed when neither list fully matched or the
	 * result is empty.
	 */
	private RelevantsList createRelevantsList(String sFWPFile,
			                      String onlyDeviceName,
			                      String exceptDeviceName)
	{
		RelevantsList relevantList = null;
		if ((onlyDeviceName.length() > 0)||(exceptDeviceName.length() > 0))
		{
			String [] deviceNames = Executor.readDeviceNames(sFWPFile);
			// Splitting on runs of commas does not trim spaces, so "A, B" yields the name " B",
			// which matches no device.
			String [] onlyDeviceNames   = onlyDeviceName.trim().split("[,]+");
			String [] exceptDeviceNames = exceptDeviceName.trim().split("[,]+");
			boolean found = false;
			int [] list = null;
			int listCount = 0;
			if (onlyDeviceName.length() > 0)
			{
				list = new int[onlyDeviceNames.length];
				
				for (int i = 0; i < deviceNames.length; i++)
				{
					if (isOneOf(deviceNames[i], onlyDeviceNames))
					{
						list[listCount++] = i+1;
					}
				}
				found = (onlyDeviceNames.length == listCount);
			}
			if (!found)
			{
				if ((exceptDeviceName.length() > 0)&&(exceptDeviceNames.length < deviceNames.length))
				{
					int size = deviceNames.length - exceptDeviceNames.length;
					listCount = 0;
					list = new int[deviceNames.length];
					
					for (int i = 0; i < deviceNames.length; i++)
					{
						if (!isOneOf(deviceNames[i], exceptDeviceNames))
						{
							list[listCount++] = i+1;
						}
					}
					// The size check assumes each except name removes exactly one device, so found
					// is true only when every except name is an actual device.
					found = (size == listCount);
					list = Arrays.copyOf(list, listCount);
				}
			}
			relevantList = new RelevantsList(list);
			
			if ((found == false)|| (relevantList.getSize() == 0))
			{
				System.out.println("-only or -except causes an empty downloadlist");
			}
		}
		return relevantList;
	}
	
	private boolean isOneOf(String toFind, String[] oneOfNames)
	{
		return (Search(oneOfNames, toFind) >= 0);
	}

	/**
	 * Linear, case-sensitive scan that returns the first index whose entry equals current, or -1.
	 */
	private int Search(String[] desclist, String current)
	{
	     int index = 0;
	     for (String name: desclist)
	     {
	         if (name.equals(current))
	              return index;
	         ++index;
	     }
	     return -1;
	}

	/**
	 * Fetches additional informations of a fwp.
	 * 
	 * @param fwpPath path to the firmwarepackage to investigate
	 * @return a HashMap containing the informations
	 */
	public static HashMap<String, String> getAdditionalInfo(String fwpPath)
	{
		final HashMap<String, String> additionals = new HashMap<String, String>();
		File tempFile;
		try
		{
			// The package is decompressed into a temporary file, which is deleted only after a
			// successful parse. On any exception the stack trace is printed, and the returned map
			// holds whatever was collected up to that point.
			tempFile = File.createTempFile("info", null);
			final Splay splay = new Splay();
			splay.DeCompress(new File(fwpPath), tempFile);

			// Create the SAX Parser without resolving external entities
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final SAXParser sax = factory.newSAXParser();
			final XMLReader reader = sax.getXMLReader();
			reader.setContentHandler(new DefaultHandler()
			{
				// Null while outside a DeviceName, Version or Key element, so text from other
				// elements is ignored.
				private String _key = null;
				private boolean _firstChunk;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException
				{
					_key = null;
					_firstChunk = true;
					// Element names are matched case-insensitively, and a later element of the
					// same kind overwrites an earlier value.
					if (qName.equalsIgnoreCase("DeviceName"))
						_key = "name";
					else if (qName.equalsIgnoreCase("Version"))
						_key = "version";
					else if (qName.equalsIgnoreCase("Key"))
						_key = "key";
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException
				{
					// Clearing the key stops text that follows a closing tag from being recorded.
					_key = null;
					if (qName.equalsIgnoreCase("System2") || qName.equalsIgnoreCase("System"))
						sax.reset();
				}

				@Override
				public void characters(char ch[], int start, int length) throws SAXException
				{
					if (_key != null)
					{
						final String text = new String(ch, start, length);
						// The first chunk replaces an earlier value; later chunks are appended to it.
						additionals.put(_key, _firstChunk ? text : additionals.get(_key) + text);
						_firstChunk = false;
					}
				}
			});
			reader.parse(tempFile.getAbsolutePath());
			tempFile.delete();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		catch (final ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (final SAXException e)
		{
			e.printStackTrace();
		}
		return additionals;
	}
}
