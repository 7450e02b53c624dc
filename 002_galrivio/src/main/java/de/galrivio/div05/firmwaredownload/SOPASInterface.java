/*
 * Connects this program to a device, either through a native library reached by JNI or through a
 * CoLa telegram connection opened over RS232 or TCP. The connection, its listener and the progress
 * dialog are static fields, so all instances and the static send methods share one link.
 * NewRS232Connection or NewIPConnection fills a settings map, wraps it in a ConnectInfo and passes
 * it to NewConnection, which closes any old link, builds a new one, registers a listener and
 * connects. The listener hands each received telegram to the native ReceiveBytes callback, or,
 * while SendAcknowledgedCommandRN waits, stores the reply and wakes that caller through _locked.
 * The send methods need a connection set up first, since they use the static field directly.
 */
package de.galrivio.div05.firmwaredownload;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.DataTelegram;
import de.galrivio.sopas.communication.cola.ErrorTelegram;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.ITelegramListener;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.HashMap;

//Interface class to use DLL oder .rel applications
public class SOPASInterface {
    /**
     * Null until NewConnection runs; the constructor and Cleanup reset it to null.
     */
    static private ITelegramConnection m_coTelegramConnection;
    /**
     * Each constructor call replaces this, so UpdateStatus reports to the dialog of the most
     * recently created instance.
     */
    private static ProgressDialog m_ProgressDialog = null; 
	//callback for native application, to switch for telegram listener
    private boolean _CallByDLL = true;
    /**
     * Kept so that CleanUpInterface and Cleanup can remove the listener from the connection before
     * disconnecting.
     */
    private static ITelegramListener m_coTelegramListener;
	/**
	 * Monitor shared by SendAcknowledgedCommandRN, which waits on it, and the listener, which
	 * notifies it.
	 */
	private Boolean _locked = false;
	/**
	 * Command type of the last reply stored while _CallByDLL is false, such as "AN", "RA" or "FA".
	 */
	private String m_RecCmd;
    private String m_RecSopasname;

    
//Native functions for connection concept 1 (DLL connection - sending/receiving telegrams inside the dll, references to the IF library)
//just communication over  native callback functions aka JNI
	private native void SetupJNI(String dialectName, String baudrate, String comPort);
	/**
	 * Receives the command type, name and payload of each telegram while _CallByDLL is true.
	 */
	private native void ReceiveBytes(String command, String sopasName, byte[] data);
	private native String ConnectDeviceIF();
	private native int LoginDeviceIF(String level, String hashPassword);

	/**
	 * Drops the references to any existing connection and listener without disconnecting them.
	 */
	public SOPASInterface(ProgressDialog prg){
		m_ProgressDialog = prg;
        m_coTelegramConnection = null;
        m_coTelegramListener = null;
	}
	
	public String ConnectDevice()
	{
		return this.ConnectDeviceIF();
	}
	
	public int LoginDevice(String sLevel, String sHashPassword)
	{
		return this.LoginDeviceIF(sLevel, sHashPassword);
	}
	
	/**
	 * Always returns 0; with no dialog set the message is ignored.
	 */
	public static int UpdateStatus(String sInfo, int iProgress) throws IOException
	{
		if (m_ProgressDialog != null)
		{
			m_ProgressDialog.Update(sInfo, iProgress);
		}
		return 0;		
	}	
	
	//called from .rel
	public static int CleanUpInterface() throws IOException
	{		
		// Exceptions are printed and swallowed; the field keeps the old connection, and
		// NewConnection overwrites it afterwards.
		if(m_coTelegramConnection != null)
		{
			try {
				m_coTelegramConnection.removeTelegramListener(m_coTelegramListener);
				if(m_coTelegramConnection.isConnected()) m_coTelegramConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return 0;
	}
	
    public static int SendCommandMN(String sCommand, byte[] aSendBytes) throws IOException
    {            	

		// The payload is copied into a buffer sized to the array, so a null array throws before
		// anything is sent.
		ByteBuffer coSendBuffer = new ByteBuffer(aSendBytes.length);
		coSendBuffer.append(aSendBytes);
		
    	m_coTelegramConnection.sendTelegram(new DataTelegram(Command.MN, sCommand, coSendBuffer));

    	// For these two commands the method spins for 10000 ms, then closes the link, so a new
    	// connection must be opened before sending again.
    	if(sCommand.equals("mSCreboot") || sCommand.equals("mSCsoftreset"))
		{
	    	//wait while the device restarts, then clean up
			long StartTime = System.currentTimeMillis();
			long StopTime  = StartTime + 10000;//10sek
			while(System.currentTimeMillis() < StopTime)
			{
				//just loop
				System.out.print("");
			}
			//Clean up communication
			CleanUpInterface();
		}
		//don't care about the return bytes
		return 0; 
    }
    
	//send read command to device and wait for answer
	//returns the received bytes on an AN/RA answer, otherwise null
	//suspend the answer, if the answer was received, resume processing
    public byte[] SendAcknowledgedCommandRN(String sCommand) throws IOException
    {       
    	// Makes the listener store the reply for this caller instead of forwarding it to native
    	// code.
    	_CallByDLL = false;
    	// Cleared so that, if no reply arrives within the wait, the check below sees null.
    	m_RecCmd = null;
    	m_coTelegramConnection.sendTelegram(new DataTelegram(Command.RN, sCommand, null));
    	try {
			synchronized (_locked) {
				// Waits at most 20000 ms; a timeout returns like a notify, and the null m_RecCmd
				// then yields null.
				_locked.wait(20000);
			}
		} catch (InterruptedException e) {
            return null;
		}
    	_CallByDLL = true;
    	// Only an "AN" or "RA" reply returns the payload copied by the listener; "FA", any other
    	// type, or no reply gives null.
    	if((m_RecCmd != null)&&!m_RecCmd.equals("FA")){
    		if(m_RecCmd.equals("AN")|| m_RecCmd.equals("RA"))
    		{
    			return m_abReturnBytes;
    		}
    		else return null;
    	}
    	else return null;
    }
    
    
	/**
	 * Send errors are printed and swallowed, and the result is always 0; with _CallByDLL true the
	 * reply goes to the native callback.
	 */
	public static int SendCommandRN(String sCommand)
	{
		try {
			m_coTelegramConnection.sendTelegram(new DataTelegram(Command.RN, sCommand, null));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		//just ACK/NACK --> don't care
		return 0;
	}
    
    public static int SendCommandEN(String sCommand, byte[] aSendBytes) throws IOException
    {
		ByteBuffer coSendBuffer = new ByteBuffer(aSendBytes.length);
		coSendBuffer.append(aSendBytes);
		
		m_coTelegramConnection.sendTelegram(new DataTelegram(Command.EN, sCommand, coSendBuffer));		
		
		//nothing to return
		return 0;
    }

    /**
     * The dialect name is used for both serialization and framing, and variables are addressed by
     * name.
     */
    public void NewRS232Connection(String sComPort, String sRate, String sDatabits, String sParity, String sStopbits, CoLaDialect dialect) throws IOException
    {
    	HashMap tmp = new HashMap();        
    	tmp.put("PORTNAME", sComPort);  
    	tmp.put("BAUDRATE", sRate);  
    	tmp.put("DATABITS", sDatabits);  
    	tmp.put("PARITY", sParity);  
    	tmp.put("STOPBITS", sStopbits);
		tmp.put("SERIALIZATION_DIALECT", dialect.getName());
		tmp.put("FRAMING_DIALECT", dialect.getName());
		tmp.put("ADDRESSING_MODE", AddressingMode.BY_NAME.getName());
	   	
        tmp.put("COMMSERVER_VARIANT", "RS232");
    	ConnectInfo commInfo = new ConnectInfo(tmp);
       	NewConnection(commInfo);
    }  
    
    /**
     * Same settings as the serial case, but with the address and port and the TCP variant.
     */
    public void NewIPConnection(String sIP, String sPort, CoLaDialect dialect) throws IOException {
    	
    	HashMap tmp = new HashMap();        
		tmp.put("SERIALIZATION_DIALECT", dialect.getName());
		tmp.put("FRAMING_DIALECT", dialect.getName());
		tmp.put("ADDRESSING_MODE", AddressingMode.BY_NAME.getName());
	   	
        tmp.put("IP_ADDRESS", sIP);
        tmp.put("TCP_PORT", sPort);
        
        tmp.put("COMMSERVER_VARIANT", "TCP");
    	ConnectInfo commInfo = new ConnectInfo(tmp);
        NewConnection(commInfo);
    }
    
    private void NewConnection(ConnectInfo commInfo) throws IOException{
    	m_CommInfo = commInfo;

        // Closes the previous link first, so at most one connection stays open.
        if(m_coTelegramConnection != null) CleanUpInterface();
       
        ConnectionFactory factory = new ConnectionFactory();
        // The packet connection and the telegram connection are both built from the same
        // ConnectInfo.
        m_coTelegramConnection = factory.createTelegramConnection(factory.createPacketConnection(m_CommInfo), m_CommInfo);

        m_coTelegramListener = new ITelegramListener() 
        {
            public void onReceive(Telegram telegram) 
            {
                try
                {
                	// A telegram that is not a DataTelegram throws ClassCastException here and is
                	// handled as an ErrorTelegram in the catch.
                	DataTelegram DTelegram = (DataTelegram) telegram;
                	// A telegram without data yields an empty array, so the payload is never null.
                	if(DTelegram.m_data != null)
                	{
	                	m_abReturnBytes = new byte[DTelegram.m_data.getSize()];	    	        
	                	DTelegram.m_data.copyInto(m_abReturnBytes, 0, 0, DTelegram.m_data.getSize());
                	}
                	else m_abReturnBytes = new byte[0];
        	        
        	        if(_CallByDLL)	ReceiveBytes(DTelegram.m_command.toString(), DTelegram.m_sopasName, m_abReturnBytes);
        	        else
        	        {
                		synchronized (_locked) {
            					m_RecCmd = DTelegram.m_command.toString();
            					m_RecSopasname = DTelegram.m_sopasName;
        						_locked.notifyAll(); 
                		}                       	        
        	        }
                }
                catch (Exception e)
                {
                	//not a data telegram: handle it as error telegram
                	ErrorTelegram ETelegram = (ErrorTelegram) telegram;
	    	        // An error telegram yields a one-byte payload of 0 and an empty name.
	    	        m_abReturnBytes = new byte[1];
	    	        m_abReturnBytes[0] = 0;
        	        String sName = "";
        	        if(_CallByDLL) ReceiveBytes(ETelegram.m_command.toString(), sName, m_abReturnBytes);        	        	        
        	        else
        	        {                		
        				synchronized (_locked) {
        					m_RecCmd = ETelegram.m_command.toString();
        					m_RecSopasname = sName;
        					
            				_locked.notifyAll();                    	
        				}                		
        	        }
                }        	        
            }
        };    
        // The listener is added before connect, so it is in place for the first telegram.
        m_coTelegramConnection.addTelegramListener(m_coTelegramListener);
        m_coTelegramConnection.connect();
    }
    
    /**
     * Last received payload; written by the listener and returned by SendAcknowledgedCommandRN.
     */
    private byte[] m_abReturnBytes;
    
    /**
     * Passes the settings to native code and always returns 0.
     */
    public int Setup(CoLaDialect dialect, String sBaudrate, String sComPort)
    {
                SetupJNI(dialect.getName(), sBaudrate, sComPort);
        return 0;        
    }
 
    /**
     * Unlike CleanUpInterface, also nulls the listener and the connection; with no connection, the
     * NullPointerException is caught and printed.
     */
    public int Cleanup()
    {
    	try {
    		
    		m_coTelegramConnection.removeTelegramListener(m_coTelegramListener);
    		m_coTelegramListener = null;
        	if(m_coTelegramConnection.isConnected()) 
        		{
        		m_coTelegramConnection.disconnect();
        		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_coTelegramConnection = null;
		return 0;    			
    }
    
    public ITelegramConnection getM_coTelegramConnection() {
		return m_coTelegramConnection;
	}

	/**
	 * Replaces the shared connection without moving the listener to it.
	 */
	public void setM_coTelegramConnection(ITelegramConnection telegramConnection) {
		m_coTelegramConnection = telegramConnection;
	}

	private ConnectInfo m_CommInfo;
    


}
