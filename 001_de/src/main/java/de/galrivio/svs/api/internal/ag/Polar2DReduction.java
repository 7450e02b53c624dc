/*
 * Wraps the device's polar 2D data reduction variables, named by the constants below, behind
 * IPolar2DReduction. Each read method looks up one variable on the IDADevice and returns its
 * number, or -1 if a DAException is thrown. Each set method reads the current value first and
 * writes only when it differs, returning true on both paths and false on a DAException. Enabling
 * first refreshes the held SensorMounting from the device, then writes the enable flag and waits
 * on ApplyParametersHelper. Mounting changes go through that same SensorMounting and are written
 * only while reduction is enabled.
 */
package de.galrivio.svs.api.internal.ag;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.ag.IPolar2DReduction;
import de.galrivio.svs.api.ag.ISensorMounting;
import de.galrivio.svs.api.internal.ApplyParametersHelper;

import java.util.logging.Logger;

/** 
 * Polar 2D data reduction class.
 */
public class Polar2DReduction implements IPolar2DReduction{
  
  private static final Logger LOGGER = Logger.getLogger(Polar2DReduction.class.getName());
  
  /**
   * Variables of polar 2D data reduction and sensor mounting.
   */
  private static final String ENABLE_POLAR_SCAN               = "enablePolarScan";
  /**
   * These strings are the device variable names passed to getVariable, so they must match the
   * names the device exposes.
   */
  private static final String POLAR2D_CONFIDENCE_THRESHOLD    = "confidenceThreshold";
  private static final String POLAR2D_H_MIN                   = "hMin";
  private static final String POLAR2D_H_MAX                   = "hMax";
  private static final String POLAR2D_NUM_SECTORS             = "numSectors";
  private static final String POLAR2D_SCANNER_END_ANGLE       = "scannerEndAngle";
  private static final String POLAR2D_SCANNER_START_ANGLE     = "scannerStartAngle";
  
  /**
   * Holds the device. 
   */
  private IDADevice m_idaDevice;
  
  /**
   * Used to check if parameters were successfully applied on the device.
   */
  private ApplyParametersHelper m_param;
  
  /**
   * Holds the sensor mounting object.
   */
  private ISensorMounting m_sensorMounting;
  
  
  /**
   * Constructor. 
   * 
   * @param config device configuration (not used)
   * @param device IDevice object
   * @param param Parameters needed while applying parameters.
   */
  public Polar2DReduction(IDeviceConfiguration config, IDADevice device, ApplyParametersHelper param){
    // The configuration argument is ignored; only the device and the helper are kept.
    m_idaDevice = device;
    m_param = param;
    // Starts from the SensorMounting defaults (height 1000, angle 90, tilt -90) until enable()
    // replaces it with values read from the device.
    m_sensorMounting = new SensorMounting(); 
  }

  @Override
  public  boolean enable() { 
    /* Read the sensor mounting before enabling the data reduction. */
    m_sensorMounting = this.readSensorMounting();
    // Both bounds are exclusive, so 20.0 and 160.0 pass. A mounting angle of 15 logs the warning,
    // while 90 does not.
    if(m_sensorMounting.getMountingAngle() < 20.0f  || m_sensorMounting.getMountingAngle() > 160.0f ) 
    {
      // The warning is only logged; neither the mounting nor the enable path changes here.
      LOGGER.warning("The current mounting angle is not supported for polar 2D data reduction. " +
          "It will be set to the default (90.0f)");
    }
    // Enabling goes ahead whether or not the angle check warned.
    return setEnableDisable(true); 
  }
  
  @Override
  public  boolean disable() {   
    return this.setEnableDisable(false); 
  }
  
  /**
   * Enables or disables polar data reduction.
   * @param value Disables polar 2d if false, enables polar 2d if true.
   */
  public boolean setEnableDisable(boolean value){    
    // isEnabled() returns false when its read fails, so a request to disable is then taken as
    // already disabled and returns false without writing.
    if(this.isEnabled() == value)
    {
      if (value)
      {
        LOGGER.warning("Polar 2D data reduction is already enabled. Returning false.");
      }
      else
      {
        LOGGER.warning("Polar 2D data reduction is already disabled. Returning false.");
      }
      return false;
    }    
    IDAVariable l_var = m_idaDevice.getVariable(ENABLE_POLAR_SCAN);
    // A fresh node is created from the variable rather than read, so only the boolean set below is
    // written.
    IDANode l_node = l_var.createValue();
    
    /* A DASRTException is taken as a sign that Cartesian data reduction is enabled. */
    try
    {
      l_node.setBoolean(value);
      l_var.write(l_node);
    } 
    catch (DASRTException e) 
    {
      LOGGER.warning("Could not enable Polar 2D reduction in device, "
          + "check if Cartesian reduction is enabled.");
      return false;
    }
    catch (DAException e)
    {
      LOGGER.severe("Could not enable polar 2D reduction in device: " + e.getMessage());
      e.printStackTrace();
      return false;
    }    
    // After a successful write, the result depends on whether the helper sees the parameters
    // applied.
    return m_param.waitWhileParamsAreApplied();
  }
  
  
  @Override
  public boolean isEnabled(){    
    IDAVariable l_var = m_idaDevice.getVariable( ENABLE_POLAR_SCAN);
    boolean enable;
    try {
      // A read failure gives false below, which callers cannot tell apart from the reduction being
      // disabled.
      enable = l_var.read().getBoolean();
    } catch (DAException e) {
      LOGGER.severe("Could not check whether polar 2D reduction is enabled in device: " + e.getMessage());
      e.printStackTrace();
      return false;
    }
    
    return enable;      
  }

  
  @Override
  public boolean applySettings(){
    // Delegates entirely to the helper; no state of this class is involved.
    return m_param.applyAGScannerSettings();
  }
 
  
  @Override
  public float readVOILeftAngleInDeg(){    
    float res = -1.0f;
    try
    {
      // The VOI left angle maps to the device's scanner start angle variable.
      IDAVariable l_var = m_idaDevice.getVariable(POLAR2D_SCANNER_START_ANGLE);
      IDANode    l_node = l_var.read();
      res = l_node.getNumber().floatValue();
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not read polar data reduction VOI left angle: " +e.getMessage());
    }
    return res;
  }

  
  @Override
  public boolean setVOILeftAngleInDeg(float angle){   
    boolean res = false;
    try
    {
      IDAVariable   l_var   = m_idaDevice.getVariable( POLAR2D_SCANNER_START_ANGLE);
      IDANode       l_node  = l_var.read();
      // Exact float comparison; for example, a device value of 45.0 and an argument of 45.0 skips
      // the write but still returns true.
      if(l_node.getNumber().floatValue() == angle)
      {
        res = true;
      }
      else
      {
        l_node.setNumber(angle);
        l_var.write(l_node);
        res = true;
      }
    }
    catch(DAException e)
    {
      // On failure res stays false, including when the read succeeded but the write threw.
      LOGGER.severe("Could not set polar data reduction VOI left angle: " +e.getMessage());
    }
    return res;
  }

  
  @Override
  public float readVOIRightAngleInDeg(){
    float res = -1.0f;
    try
    {
      // The VOI right angle maps to the device's scanner end angle variable.
      IDAVariable  l_var = m_idaDevice.getVariable( POLAR2D_SCANNER_END_ANGLE);
      IDANode      l_node = l_var.read();
      res = l_node.getNumber().floatValue();
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not read polar data reduction VOI right angle: " +e.getMessage());
    }
    return res;    
  }

  
  @Override
  public boolean setVOIRightAngleInDeg(float angle){    
    boolean res = false;
    try
    {
      IDAVariable  l_var = m_idaDevice.getVariable( POLAR2D_SCANNER_END_ANGLE);
      IDANode      l_node = l_var.read();
      // Same read-compare-write pattern as the left angle, so an unchanged value costs one read
      // and no write.
      if(l_node.getNumber().floatValue() == angle)
      {
        res = true;
      }
      else
      {
        l_node.setNumber(angle);
        l_var.write(l_node);
        res = true;
      }
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not set polar data reduction VOI right angle: " +e.getMessage());
    }
    return res;    
  }
  
  
  @Override
  public int readNumSectors(){
    int res = -1;
    try
    {
      IDAVariable  l_var = m_idaDevice.getVariable( POLAR2D_NUM_SECTORS);
      IDANode      l_node = l_var.read();
      // intValue() truncates any fractional device value, and -1 signals a failed read.
      res = l_node.getNumber().intValue();
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not read polar data reduction number of sectors: " +e.getMessage());
    }
    return res;    
  }

  
  @Override
  public boolean setNumSectors(int numSectors){    
    boolean res = false;
    try
    {
      IDAVariable l_var = m_idaDevice.getVariable( POLAR2D_NUM_SECTORS);
      IDANode     l_node = l_var.read();
      // Compared as int, so a device value of 4.0 matches numSectors 4 and nothing is written.
      if(l_node.getNumber().intValue() == numSectors)
      {
        res = true;
      }
      else
      {
        l_node.setNumber(numSectors);
        l_var.write(l_node);
        res = true;
      }
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not set polar data reduction number of sectors: " +e.getMessage());
    }
    return res;        
  }
  
  
  @Override
  public float readVOIUpperLimitInMM(){    
    float res = -1.0f;
    try
    {
      // The VOI upper limit maps to the hMax variable, in millimetres.
      IDAVariable l_var = m_idaDevice.getVariable(POLAR2D_H_MAX);
      IDANode     l_node = l_var.read();
      res = l_node.getNumber().floatValue();
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not read polar data reduction VOI upper limit: " +e.getMessage());
    }
    return res;        
  }

  
  @Override
  public boolean setVOIUpperLimitInMM(float value){    
    boolean res = false;
    try
    {
      IDAVariable l_var = m_idaDevice.getVariable( POLAR2D_H_MAX);
      IDANode     l_node = l_var.read();
      // A write happens only when the stored hMax differs exactly from the argument.
      if(l_node.getNumber().floatValue() == value)
      {
        res = true;
      }
      else
      {
        l_node.setNumber(value);
        l_var.write(l_node);
        res = true;
      }
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not set polar data reduction VOI upper limit: " +e.getMessage());
    }
    return res;            
  }

  
  @Override
  public float readVOILowerLimitInMM(){    
    float res = -1.0f;
    try
    {
      // The VOI lower limit maps to the hMin variable.
      IDAVariable l_var = m_idaDevice.getVariable( POLAR2D_H_MIN);
      IDANode     l_node = l_var.read();
      res = l_node.getNumber().floatValue();
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not read polar data reduction VOI lower limit: " +e.getMessage());
    }
    return res;            
  }

  
  @Override
  public boolean setVOILowerLimitInMM(float value){    
    boolean res = false;
    try
    {
      IDAVariable l_var = m_idaDevice.getVariable( POLAR2D_H_MIN);
      IDANode     l_node = l_var.read();
      // The same comparison as the upper limit, here against hMin.
      if(l_node.getNumber().floatValue() == value)
      {
        res = true;
      }
      else
      {
        l_node.setNumber(value);
        l_var.write(l_node);
        res = true;
      }
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not set polar data reduction VOI lower limit: " +e.getMessage());
    }
    return res;            
  }

  @Override
  public short readConfidenceThresholdInPercent(){
    short res = -1;
    try
    {
      IDAVariable l_var = m_idaDevice.getVariable( POLAR2D_CONFIDENCE_THRESHOLD);
      IDANode     l_node = l_var.read();
      // shortValue() narrows the device number, and -1 remains if the read throws.
      res = l_node.getNumber().shortValue();
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not read polar data reduction confidence threshold: " +e.getMessage());
    }
    return res;                
  }

  @Override
  public boolean setConfidenceThresholdInPercent(short threshold){    
    boolean res = false;
    try
    {
      IDAVariable l_var = m_idaDevice.getVariable( POLAR2D_CONFIDENCE_THRESHOLD);
      IDANode     l_node = l_var.read();
      // Comparison is done after narrowing to short, so the device value and the argument are
      // matched as shorts.
      if(l_node.getNumber().shortValue() == threshold)
      {
        res = true;
      }
      else
      {
        l_node.setNumber(threshold);
        l_var.write(l_node);
        res = true;
      }
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not set polar data reduction confidence threshold: " +e.getMessage());
    }
    return res;                    
  }

  
  @Override
  public ISensorMounting readSensorMounting(){
    // readFromDevice overwrites the held object's fields from the device and returns a new
    // SensorMounting built from them; only enable() stores that returned object back into the
    // field.
    return m_sensorMounting.readFromDevice(m_idaDevice);
  }

  
  @Override
  public boolean setSensorMounting(float height, float angle, float tilt){    
    // Mounting is written only while reduction reports enabled, and a failed enable read also
    // leads to the refusal below.
    if(this.isEnabled())
    {
      m_sensorMounting.setMountingHeight(height);
      m_sensorMounting.setMountingAngle(angle);
      // The held object's fields change before the write, so they keep the new values even if
      // writeToDevice then fails.
      m_sensorMounting.setSensorTilt(tilt);
      // The result is true only when height, angle and the flip or tilt step all succeed.
      return m_sensorMounting.writeToDevice(m_idaDevice);
    }
    else
    {
      LOGGER.warning("Data reduction has to be enabled before setting the mounting");
      return false;
    }
  }

  @Override
  public boolean setSensorMounting(float height, float angle, boolean isFlipped){     
    if(this.isEnabled()){
      m_sensorMounting.setMountingHeight(height);
      m_sensorMounting.setMountingAngle(angle);
      // Only the flip flag is set here, not the tilt; on a device without the flipSensor variable,
      // writeToDevice writes the tilt already held instead.
      m_sensorMounting.setIsFlipped(isFlipped);
      return m_sensorMounting.writeToDevice(m_idaDevice);
    }
    else
    {
      // Nothing is changed in memory or on the device on this path.
      LOGGER.warning("Data reduction has to be enabled before setting the mounting");
      return false;
    }
  }
}
