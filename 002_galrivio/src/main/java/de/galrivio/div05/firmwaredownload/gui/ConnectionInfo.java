/*
 * Holds connection settings as strings with built-in defaults, which the constructor overrides
 * with any values found in plconfig.properties. A key whose lookup returns "error" keeps its
 * default. SaveConfig writes all nine settings back under the same keys. getDialect turns the
 * protocol string into a CoLaDialect, and toString formats either the TCP or the serial settings,
 * depending on the type.
 */
package de.galrivio.div05.firmwaredownload.gui;

import de.galrivio.sopas.communication.cola.CoLaDialect;

/**
 * Contains all necessary information for specifying a connection.
 */
public class ConnectionInfo
{
	/**
	 * Compared with "TCP/IP" in toString; any other value is formatted as a serial connection.
	 */
	private String m_ConnectionType = "TCP/IP";
	public static final String TCP_IP = "TCP/IP";
	public static final String RS_232 = "RS 232";
	private String _ipAddr = "192.168.0.1";
    private String _port = "2111";
    private String _comPort = "COM1";
    private String _baudRate = "57600";
    private String _databits = "8";
	private String _stopbits = "1";
	private String _parity = "none";
	private String m_sDialect = "CoLa A";
	
    public static final String CoLaA = "CoLa A";
	public static final String CoLaB = "CoLa B";
 
	/**
	 * creates a connection info object. The default settings are overridden
	 * by the values stored in plconfig.properties.
	 */
	public ConnectionInfo()
	{
		LoadConfig();
	}  	
	
	public String getBaudRate(){
    	return _baudRate;
    }

	public void setBaudRate(String rate){
    	_baudRate = rate;
    }
	
    public String getCOMPort(){
    	return _comPort;
    }

    public void setCOMPort(String port){
    	_comPort = port;
    }

    public String getDatabits()
    {
    	return _databits;
    }

    public void setDatabits(String databits)
    {
    	_databits = databits;
    }

    public String getIPAddr()
    {
    	return _ipAddr;
    }

    public void setIPAddr(String addr)
    {
    	_ipAddr = addr;
    }

    public String getType()
    {
    	return m_ConnectionType;
    }

    public void setType(String modi)
    {
    	m_ConnectionType = modi;
    }

    public String getParity()
    {
    	return _parity;
    }

    public void setParity(String parity)
    {
    	_parity = parity;
    }

    public String getPort()
    {
    	return _port;
    }

    public void setPort(String port)
    {
    	_port = port;
    }

    public String getStopbits()
    {
    	return _stopbits;
    }

    public void setStopbits(String stopbits)
    {
    	// Strips dots, so "1.5" is stored as "15"; toString turns "15" back into "1.5". LoadConfig
    	// stores the file value without stripping.
    	String str = stopbits.replaceAll("\\.","");
    	_stopbits = str;
    }
    
    public String getProtocol()
    {
    	return m_sDialect;
    }

    public void setProtocol(String dialect)
    {
    	m_sDialect = dialect;
    }
    
    /**
     * Only the exact string "CoLa A" gives COLA_A; "CoLa B" and any other value give COLA_B.
     */
    public CoLaDialect getDialect()
    {
    	if(m_sDialect.equals("CoLa A")) return CoLaDialect.COLA_A;
		else return CoLaDialect.COLA_B;
    }

    public String toString(){              
        // Example: TCP gives "address : 2111"; serial gives "COM1; 57600; 8; 1.5; none" when the
        // stop bits are "15".
        return m_ConnectionType.equals("TCP/IP") ?
        		_ipAddr + " : " + _port :
        			_comPort + "; " + _baudRate + "; " + _databits + "; " + (_stopbits.equals("15")?"1.5":_stopbits) + "; " + _parity; 
    }
    
	/**
	 * Each lookup that does not return "error" replaces the default set in the field initializer.
	 */
	private void LoadConfig(){

		String sIn;
		PropertiesProvider.load("plconfig.properties");
		
		sIn = PropertiesProvider.getValue("ConnectionMode");
		if(sIn.equals("error") == false){
			m_ConnectionType = sIn;
		}
		
   		sIn = PropertiesProvider.getValue("IP-Addr");
   		if(sIn.equals("error") == false){
   			_ipAddr = sIn;
   		}
   		
   		sIn = PropertiesProvider.getValue("IP-Port");
   		if(sIn.equals("error") == false){
   			_port = sIn;
   		}
		
		sIn = PropertiesProvider.getValue("COM-Port");
		if(sIn.equals("error") == false){
			_comPort = sIn;
		}
		
		sIn = PropertiesProvider.getValue("COM-Baudrate");
		if(sIn.equals("error") == false){
			_baudRate = sIn;
		}
		
		sIn = PropertiesProvider.getValue("COM-Databits");
		if(sIn.equals("error") == false){
			_databits = sIn;
		}
		
		sIn = PropertiesProvider.getValue("COM-Stopbits");
		if(sIn.equals("error") == false){
			_stopbits = sIn;
		}
		
		sIn = PropertiesProvider.getValue("COM-Parity");
		if(sIn.equals("error") == false){
			_parity = sIn;
		}
		
		sIn = PropertiesProvider.getValue("CoLa-Dialect");
		if(sIn.equals("error") == false){
			m_sDialect = sIn;
		}             
	}
	
	public void SaveConfig()
	{
		// Loads the file first, then sets all nine keys and saves.
		PropertiesProvider.load("plconfig.properties");

		PropertiesProvider.setValue("ConnectionMode", m_ConnectionType);
		PropertiesProvider.setValue("IP-Addr", _ipAddr);
		PropertiesProvider.setValue("IP-Port", _port);
		PropertiesProvider.setValue("COM-Port", _comPort);
		PropertiesProvider.setValue("COM-Baudrate", _baudRate);
		PropertiesProvider.setValue("COM-Databits", _databits);
		PropertiesProvider.setValue("COM-Stopbits", _stopbits);
		PropertiesProvider.setValue("COM-Parity", _parity);
		PropertiesProvider.setValue("CoLa-Dialect", m_sDialect);
		
		PropertiesProvider.save();
	}
}
