/*
 * Groups the settings for one port's target mode with ids, sync, inspection and process-data
 * length and offset values. These fields match the parameters of enableTransparentMode. The
 * constructor takes only the target mode, and with no setters every other getter returns its
 * initial zero or empty value.
 */
package de.galrivio.iolink.tmg.v2;

public class PortConfiguration
{
  private int m_portModeDetails = 0;
  private Mode m_targetMode;
  private int m_crId;
  private int m_dSConfigure;
  private int m_synchronisation;
  private int m_functionID;
  private int m_inspectionLevel;
  private int m_vendorId;
  private int m_deviceId;
  private String m_serialNumber;
  private int m_inputLength;
  private int m_inputOffset;
  private int m_outputLength;
  private int m_lengthCheckLevel;

  /**
   * The explicit zero assignments match Java's defaults; the output length, not assigned here, is
   * also zero.
   */
  public PortConfiguration(Mode a_targetMode) {
	  m_targetMode = a_targetMode;
	  m_crId                  =  0;
	  m_dSConfigure           =  0;
	  m_synchronisation       =  0;	
	  m_functionID            =  0;
	  m_inspectionLevel       =  0;
	  m_vendorId              =  0;
	  m_deviceId              =  0;
	  // Starts as an empty string rather than null, so getSerialNumber never returns null.
	  m_serialNumber          = "";
	  m_inputLength           =  0;
	  m_inputOffset           =  0;
	  m_lengthCheckLevel      =  0;
  }

  
  public int getPortModeDetails() {
	return m_portModeDetails;
}
  
public Mode getTargetMode() {
	return m_targetMode;
}
  
public int getCRID() {
	return m_crId;
}
  
public int getdSConfigure() {
	return m_dSConfigure;
}
  
public int getSynchronisation() {
	return m_synchronisation;
}
  
public int getFunctionID() {
	return m_functionID;
}
  
public int getInspectionLevel() {
	return m_inspectionLevel;
}
  
 public int getVendorId() {
	return m_vendorId;
} 

public int getDeviceId() {
	return m_deviceId;
}
  
public String getSerialNumber() {
	return m_serialNumber;
}
  
public int getInputLength() {
	return m_inputLength;
}
  
public int getInputOffset() {
	return m_inputOffset;
}
  
public int getOutputLength() {
	return m_outputLength;
}
  
public int getLengthCheckLevel() {
	return m_lengthCheckLevel;
}
}
