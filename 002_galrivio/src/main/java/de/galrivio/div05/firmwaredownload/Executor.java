/*
 * Runs one firmware download on its own thread. run lets only one Executor at a time proceed;
 * startDownload then connects to a device through a freshly built SOPASInterface, logs in with a
 * hashed password from LoginBox, can let the user pick devices, and hands the FWP and key files to
 * the native ExecuteDownloadIF. Connection settings come from the ConnectionInfo fetched in the
 * constructor, and both setConnectionInfo and the baud-rate retries change that object. setFiles
 * must be called before the thread starts. Results go into _response and are shown in dialogs
 * unless setConfirmDialog(false) was called, in which case failures are recorded only in
 * _response.
 */
package de.galrivio.div05.firmwaredownload;

import de.galrivio.div05.firmwaredownload.gui.ChooseDeviceDialog;
import de.galrivio.div05.firmwaredownload.gui.ConnectionInfo;
import de.galrivio.div05.firmwaredownload.gui.FirmwareDownloadPane;
import de.galrivio.div05.firmwaredownload.standalone.ConfigurationProvider;
import de.galrivio.div05.firmwaredownload.standalone.LoginBox;

import java.awt.Frame;
import java.io.IOException;

import javax.swing.JOptionPane;

public class Executor extends Thread
{
    
    // Synchronisation
    private static boolean m_instanceRunning = false;
    private static Object m_MutexMonitor = new Object();
    
    // Parameter
  private Frame m_MainFrame = null;
  private String m_FWPFileName = null;
  private String m_KEYFileName = null;
    private ConnectionInfo m_ConnectionInfo = null;
    private String m_sPassword = null;
    private String m_sLevel = null;
    
    /**
     * -1 means no restriction. Both numbers are passed to the native download; a level below
     * PRODUCTION_LEVEL with either one at 0 or above is refused before login.
     */
    private int _exceptDeviceNr  = -1;
    private int _onlyDeviceNr    = -1;
    
    /**
     * Levels at or above this may include or exclude single devices, and they get the device
     * chooser in startDownload.
     */
    public static final int PRODUCTION_LEVEL = 6;
    
    // Show result in dialog
    private boolean m_showConfirmDialog = true;
    
    // Result!
  private ExeResponse _response = new ExeResponse();

    // used functions from dll/shared lib
  private static native ExeResponse ExecuteDownloadIF(String sFwpFileName, String sKeyFileName, 
                                              int    iExceptDeviceNr, int iOnlyDeviceNr);
  
  // returns clone of the last response
  public ExeResponse getLastResponse()
  {
    // Callers get a copy made by typesafeClone, so changing it does not affect the executor's own
    // response.
    ExeResponse ret = null;
    synchronized (_response)
    {
      ret = _response.typesafeClone();
    }
    return ret;
  }
  
  public void setConfirmDialog(boolean shown)
  {
    m_showConfirmDialog = shown;
  }

    // constructor----------------------------------------------------
  public Executor(Frame mainFrame, String level, String password, int onlyDeviceNr, int exceptDeviceNr)
    {
    // save password, level
    m_sLevel = level;
    m_sPassword = password;

        // Save a reference to the ConnectionInfo    
           m_ConnectionInfo = ConfigurationProvider.getInstance().getConnectionInfo();   
           
           m_MainFrame = mainFrame;
        _onlyDeviceNr   = onlyDeviceNr;
        _exceptDeviceNr = exceptDeviceNr;
    }
 
    
    // public methods---------------------------------------------

    // sets the connection information structure-----------------------
    public boolean setConnectionInfo(String sType,
                                     String sIPAddr, String sIPPort,
                                     String sCOMPort, String sBaudrate)
    {
        // Returns true only when the type matches and its two parameters are non-null; otherwise
        // nothing is changed. A null sType throws NullPointerException. "tcp/ip" is stored as the
        // exact "TCP/IP", because createInterface and startDownload use equals; an RS 232 type is
        // stored as passed, and any value other than "TCP/IP" takes the serial branch later.
        boolean bRetVal = false;

    // test args for IP-Connection
    if ((sType.equalsIgnoreCase("TCP/IP")) &&
        (sIPAddr != null) &&
        (sIPPort != null))
    {
        // save
        m_ConnectionInfo.setType("TCP/IP");
        m_ConnectionInfo.setIPAddr(sIPAddr);
        m_ConnectionInfo.setPort(sIPPort);
  
        // return with ok
        bRetVal = true;
    }
    else
    {
      // test args for RS232-Connection
      if ((sType.equalsIgnoreCase("RS 232")) &&
          (sCOMPort != null) &&
          (sBaudrate != null))
      {
      // save
      m_ConnectionInfo.setType(sType);
      m_ConnectionInfo.setCOMPort(sCOMPort);
      m_ConnectionInfo.setBaudRate(sBaudrate);
      
      // return with ok
      bRetVal = true;
    }
    }
    
    // ready
    return bRetVal;
    }
    

  /**
   * A second thread that finds a download in progress simply ends, and its _response is left
   * untouched.
   */
  public void run()
  {
    synchronized (m_MutexMonitor) 
    {
      if (m_instanceRunning)
      {
        // instance still running, exit this one
        return;
      }
      m_instanceRunning = true;
    }
    
    // A fresh response per run keeps an earlier result from being reported if this run ends
    // without setting one.
    _response = new ExeResponse();
    // startDownload is executed with a started thread
    try
    {
      startDownload(m_sLevel,m_sPassword);
    }
    finally
    {
      // enable next instance
      synchronized (m_MutexMonitor)
      {
        // Reset in finally so that an exception from startDownload does not block every later run.
        m_instanceRunning = false;
      }
    }
  }


    // Hashwert erzeugen - wenn tatsÃ¤chliche Passwort-Eigenschaften angegeben wurden -----------
  public boolean getLoginCommand(String sLevelString,
    String sPasswordString, String[] sLevelIndex, String[] sHashPassword)
  {
    // If level and password are both null, the modal LoginBox asks for them, and a cancel returns
    // false with the out-arrays untouched. If only one is null, no dialog appears and the given
    // values are used. The arrays need at least one slot each. A level index of "0" returns false
    // before the hash is stored; startDownload checks for a null hash instead of the return value.
    LoginBox loginBox = new LoginBox(m_MainFrame);

    // Passwort-Eigenschaften nicht angegeben ?
    if ((sLevelString == null) && (sPasswordString == null))
    {
      // Dialog anzeigen zur Eingabe der Passwort-Eigenschaften
      loginBox.setVisible(true);
      if (!loginBox.isOK()) return false;
      sPasswordString = loginBox.getPassword();
    }
    loginBox.createHashKey(sPasswordString);
    sLevelIndex[0] = loginBox.getLevelIndex(sLevelString);
    if ("0".equals(sLevelIndex[0])) return false;
    sHashPassword[0] = loginBox.getHashKey();
    return true;
  }

    // start the download ------------
  public void startDownload(String sLevel, 
                            String sPassword)
  {
    // get location for progress dialog(s)
    int x = 0;
    int y = 0;
    // getLocationOnScreen needs a showing component, so the screen position is read only when the
    // frame is visible; otherwise the dialogs use 0,0.
    if (this.m_MainFrame.isVisible())
    {
      x = m_MainFrame.getLocationOnScreen().x;
      y = m_MainFrame.getLocationOnScreen().y;
    }
    
    // Display the progress dialog
    ProgressDialog coProgress = new ProgressDialog(this.m_MainFrame,x,y);
    String oldBaudRate = "";

    // Connects, logs in, optionally chooses devices, downloads, and after an application-only
    // download reconnects and downloads a second time. Every branch that does not throw ends by
    // hiding the progress dialog and cleaning up the interface.
    try
    {
          SOPASInterface coInterface = createInterface(coProgress);

          // Connect to the Device
      coProgress.Update("Connecting device", ProgressDialog.INDETERMINATE);
      String s = coInterface.ConnectDevice();
      boolean fslWith115200Baud = false;
      // An empty reply means no device answered. Serial links retry once at 115200. The stored
      // baud rate is restored afterwards, but fslWith115200Baud records the retry, and that drops
      // the configured rate from the later reconnect list.
      if (s.equals("") && !this.m_ConnectionInfo.getType().equals("TCP/IP"))
      {
        // Retry with higher baudrate:
        oldBaudRate = this.m_ConnectionInfo.getBaudRate();
        this.m_ConnectionInfo.setBaudRate("115200");
    
        // The old interface is cleaned up before a new one is built from the changed settings.
        coInterface.Cleanup();
        coInterface = createInterface(coProgress);
        s = coInterface.ConnectDevice();
        
        // restore!
        this.m_ConnectionInfo.setBaudRate(oldBaudRate);
        oldBaudRate = "";
        fslWith115200Baud = true;
      }
      if (!s.equals(""))
      {
        // hide the progress dialog since the login dialog must be displayed modal
        coProgress.hideDialog();

        // Hashwert erzeugen - wenn tatsÃ¤chliche Passwort-Eigenschaften angegeben wurden
        String sHashPassword[] = new String[1];
        String sLevelIndex[] = new String[1];
        getLoginCommand(sLevel, sPassword, sLevelIndex, sHashPassword);
        // The hash is null when the login dialog was cancelled or the level index was "0". In that
        // case only the final hide and cleanup run, with no message and _response unchanged. A
        // level index that is not numeric would make parseInt throw NumberFormatException, which
        // is not caught here.
        if (sHashPassword[0] != null)
        {
          int level = Integer.parseInt(sLevelIndex[0]);

          // Partial devices update allowed for > SICK Service only:
          if (( level < PRODUCTION_LEVEL ) && (this._exceptDeviceNr >= 0 || this._onlyDeviceNr >= 0 ))
          {
            // Example: level 4 with _onlyDeviceNr 2 reaches this branch before any login is sent
            // to the device.
            _response = new ExeResponse();
                    _response.sAdditionalInfo = 
                      "Partial devices update only allowed for levels > sick service!";
            EvaluateResult(_response);
          }
          else if (coInterface.LoginDevice(sLevelIndex[0], sHashPassword[0]) >= 0)
          {
            // Production-Level only: ask for devices if not set before:
            if (level >= PRODUCTION_LEVEL && (sLevel == null || sPassword == null))
            {
              // Extract all device names
              String[] deviceNames = FirmwareDownloadPane.ReadDeviceNames(m_FWPFileName);
              String[] deviceDescs = FirmwareDownloadPane.ReadDeviceDescriptions(m_FWPFileName);
              
              // When the counts differ, the descriptions are replaced by empty strings so the
              // chooser gets two arrays of the same length.
              if (deviceDescs.length != deviceNames.length)
              {
                deviceDescs = new String[deviceNames.length];
                for (int i=0; i< deviceNames.length; i++)
                {
                  deviceDescs[i] = "";
                }
              }
              
              if (deviceNames.length > 0)
              {
                // Allow to choose devices
                ChooseDeviceDialog dia = null;
                // A new dialog is shown until it is closed without cancelling, so the user cannot
                // leave without a choice.
                do 
                {
                dia = new ChooseDeviceDialog(deviceNames, deviceDescs);
                dia.setLocation(x, y);
                dia.setModal(true);
                dia.setVisible(true);
                }while (dia.isCanceled());
                
                // Get choice
                int choice = dia.getChoiceNr();
                // Example: choice 3 with device 2 selected gives _exceptDeviceNr 2 and
                // _onlyDeviceNr -1. Any other choice number keeps the values given to the
                // constructor.
                switch (choice)
                {
                  case 1 : // OK for all devices - set both to invalid
                    _exceptDeviceNr = -1;
                    _onlyDeviceNr   = -1;
                    break;
                  case 2 :
                    _onlyDeviceNr   = dia.getSelectedDeviceNr();
                    _exceptDeviceNr = -1;
                    break;
                  case 3 :
                    _onlyDeviceNr   = -1;
                    _exceptDeviceNr = dia.getSelectedDeviceNr();
                    break;
                  default :
                    break;
                }
              }
              else  // no device names -- just download all
              {
                _exceptDeviceNr = -1;
                _onlyDeviceNr   = -1;
              }
            }
            
            // Now during download: Update of progress dialog!
            coProgress.showDialog();

        // The native call blocks this thread during the download and uses the current include and
        // exclude numbers.
        ExeResponse coResult = 
          ExecuteDownloadIF(m_FWPFileName,m_KEYFileName,
                      _exceptDeviceNr, _onlyDeviceNr);

              // When only the application part was downloaded, the device is given 15 s to restart
              // and is then reconnected. A second download follows, with that device number passed
              // as the excluded device.
              if (coResult.bOnlyAppDownloaded)
              {
                int whichAppDownloaded = coResult.iDeviceWhichWasUploaded;
          
                boolean tcpip   = m_ConnectionInfo.getType().equals("TCP/IP");
                boolean success = false;
          
                // Wait 15 sec. to give devices time to restart
                try { Thread.sleep(15000); } catch (Exception e) {}
                
                if (tcpip)
                {
                  // Wait for devices (max 60 attempts)
            for (int i = 0; i < 60; i++)
            {
              // TCP/IP makes up to 60 attempts, one second apart, after the 15 s wait, and
              // rebuilds the interface each time.
              coInterface.Cleanup();                    
              coInterface = null;
              System.gc();
              
              try { Thread.sleep(1000); } catch (Exception e) {}
              
              coInterface = createInterface(coProgress);
              if (!coInterface.ConnectDevice().equals(""))
              {
                success = true;
                break;
              }
            }
                }
                else
                {
                  // try the configured baudrate first, then the others
                  String[] baudrates;
                  // Example: configured 9600, no 115200 retry. 9600 is tried four times and then
                  // ten fixed rates, 14 tries per pass; 8 passes allow up to 112 tries.
                  // ConnectionInfo keeps the last rate tried, which is the one that connected or
                  // "300" if none did.
                  if (!fslWith115200Baud)
                  {
                    String br = this.m_ConnectionInfo.getBaudRate();
                    baudrates = new String[]{br,br,br,br,"57600","115200","38400","19200","14400","9600","4800","2400","1200","300"};
                  }
                  else
                  {
                    baudrates = new String[]{"57600","115200","38400","19200","14400","9600","4800","2400","1200","300"};
                  }
                  for (int i = 0; i < 8; i++)
                  {
                    for (int j = 0; j < baudrates.length; j++)
                    {
                      coInterface.Cleanup();                    
                      coInterface = null;
                      System.gc();
                      try { Thread.sleep(1000); } catch (Exception e) {}
              
                      this.m_ConnectionInfo.setBaudRate(baudrates[j]);
                      coInterface = createInterface(coProgress);
                      if (!coInterface.ConnectDevice().equals(""))
                        success = true;
                      if (success) break;
                    }
                    if (success) break;
                  }
                }
                // The login result is not checked here. If no reconnect succeeded, the first
                // coResult is kept.
                if (success)      	
                {     
                  // login now 
                  coInterface.LoginDevice(sLevelIndex[0], sHashPassword[0]);
            
                  coResult = 
                    ExecuteDownloadIF(m_FWPFileName, m_KEYFileName, 
                                whichAppDownloaded, -1);

                  // retry once if an error was reported
                  if ((coResult.iDeviceError != 0) || (coResult.iManagerError != 0))
                  {
                    try 
                    { 
                      // A single retry after 10 s with a new connection. If that connection fails,
                      // the error result stays.
                      Thread.sleep(10000); 
                    } 
                    catch (Exception e) 
                    {
                      // nothing to do here
                    }
                
                    coInterface.Cleanup();                    
                    coInterface = createInterface(coProgress);
                    if (!coInterface.ConnectDevice().equals(""))
                    {
                      coInterface.LoginDevice(sLevelIndex[0], sHashPassword[0]);
                      coResult = 
                        ExecuteDownloadIF(m_FWPFileName, m_KEYFileName, 
                                    whichAppDownloaded, -1);
                    }
                  }
                }
              } // if only apps downloaded
              // This holds the first-phase result, or the second-phase result after an
              // application-only download.
              _response = coResult;
            EvaluateResult(coResult);
          }
      // LoginDevice failed here
          else if (m_showConfirmDialog)
        {
          // While dialogs are enabled, _response keeps the empty one set in run.
          JOptionPane.showConfirmDialog(m_MainFrame.getComponent(0), "Login denied", "PackageLoader", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          _response = new ExeResponse();
          _response.sAdditionalInfo = "Login denied";
        }
      }
    }
      // ConnectDevice failed here
      else
      {
        if (m_showConfirmDialog)
      {
        JOptionPane.showConfirmDialog(m_MainFrame.getComponent(0), "No connected device found", "PackageLoader", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
      }
        else
      {
        _response = new ExeResponse();
        _response.sAdditionalInfo = "No connected device found";
      }
      }
    coProgress.hideDialog();
    coInterface.Cleanup();
    }
    catch(IOException e)
    {
      // Covers IOException thrown while an interface is being built, which the calls above treat
      // as an unusable port.
      if (m_showConfirmDialog)
      {
        JOptionPane.showConfirmDialog(m_MainFrame.getComponent(0), "Port not found or already in use", "PackageLoader", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        _response = new ExeResponse();
        _response.sAdditionalInfo = "Port not found or already in use";
      }
    }
    // Removes the progress dialog's listener from the main frame; this runs after both the normal
    // path and the IOException path.
    coProgress.Cleanup();
  }
    
  // creates and prepares an SOPASInterface 
    @SuppressWarnings("deprecation")  
  public SOPASInterface createInterface(ProgressDialog progress) throws IOException
  {
    // Any type other than the exact "TCP/IP" builds a serial connection. Setup then gets the
    // dialect, baud rate and COM port on both paths.
    SOPASInterface coInterface = new SOPASInterface(progress);
    if (m_ConnectionInfo.getType().equals("TCP/IP"))
    {
      // create connection over IP
      coInterface.NewIPConnection(m_ConnectionInfo.getIPAddr(), m_ConnectionInfo.getPort(), m_ConnectionInfo.getDialect());
    }
    else
    {
      // create connection over RS232
      coInterface.NewRS232Connection(m_ConnectionInfo.getCOMPort(), m_ConnectionInfo.getBaudRate(), m_ConnectionInfo.getDatabits(), m_ConnectionInfo.getParity(), m_ConnectionInfo.getStopbits(),m_ConnectionInfo.getDialect());
    }
    coInterface.Setup(m_ConnectionInfo.getDialect(), m_ConnectionInfo.getBaudRate(), m_ConnectionInfo.getCOMPort());
    
    return coInterface;
  }
    
    // Show result -----------------------------------------------
  private void EvaluateResult(ExeResponse theResult)
    {
      
    // Success means both error codes are zero. The caller has already stored the result, so this
    // method only shows it.
    if ((theResult.iManagerError == 0) && (theResult.iDeviceError == 0))
    {
      if (m_showConfirmDialog)
        JOptionPane.showConfirmDialog(m_MainFrame.getComponent(0), "Download succeeded", "PackageLoader", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
    }
    else
    {
      String ErrorMsg = "Download failed:\n";
    // The full error text is built even when no dialog will show it.
    ErrorMsg += ErrorProsaMap.getInstance().getFullErrorDescription(theResult,true,true);
      if (m_showConfirmDialog)
        JOptionPane.showConfirmDialog(m_MainFrame.getComponent(0), ErrorMsg, "PackageLoader", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
    }
    }
    

    //-------------------------------------------------------------------------------------------
    // set files 
    public void setFiles(String fwpfile, String keyfile)
    {
        // Both names are read only during startDownload, by the device-name readers and the native
        // download, so set them before run.
        m_FWPFileName = fwpfile;
        m_KEYFileName = keyfile;
    }        
            
}
