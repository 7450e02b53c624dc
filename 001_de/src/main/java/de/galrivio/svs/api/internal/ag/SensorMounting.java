package de.galrivio.svs.api.internal.ag;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.ag.ISensorMounting;

import java.util.logging.Logger;

/** 
 * Class that describes the sensor mounting.
 */
public class SensorMounting implements ISensorMounting{
  
  private static final Logger LOGGER = Logger.getLogger(SensorMounting.class.getName());
  
  /**
   * Device variable names of the sensor mounting.
   */
  public static final String MOUNTING_TILT              = "mountingTilt";
  private static final String POLAR2D_FLIP_SENSOR         = "flipSensor";
  public static final String MOUNTING_ANGLE             = "mountingAngle";
  public static final String MOUNTING_HEIGHT            = "mountingHeight";
  
  /**
   * Height of the mounting (above reference surface).
   */
  private float m_height;
  
  /**
   * Angle to the reference surface.
   */
  private float m_angle;
  
  /**
   * True, if the the sensor is mounted facing upwards,
   * false if facing downwards.
   */
  private boolean m_isFlipped;
  
  /**
   * Flipped sensor is available if true else false. 
   */
  private boolean m_flipSensorAvailable;
  
  /**
   * Magnitude represents the angle of the 
   * reference surface and the laser beam. The sign of the tilt angle 
   * describes the direction of the beam. A positive sign means 
   * it's pointing up, while a negative sign means it's pointing 
   * down. Therefore -90 means face down, +90 means face up. 
   */
  private float m_tilt;
  
  /**
   * Constructor.
   * 
   * @param height height
   * @param angle angle
   * @param isFlipped flipped?
   */
  SensorMounting(float height, float angle, boolean isFlipped){
    // The flag is stored as given and as a tilt: true gives +90 (face up) and false gives -90 (face down).
    // m_flipSensorAvailable stays false.
    m_height = height;
    m_angle = angle;
    m_isFlipped = isFlipped;
    if(isFlipped)
    {
      m_tilt = 90;
    }
    else
    {
      m_tilt = -90;
    }
  }
  
  /**
   * Constructor.
   * 
   * @param height height
   * @param angle angle
   * @param tilt tilt
   */
  public SensorMounting(float height, float angle, float tilt){
    m_height = height;
    m_angle = angle;
    m_tilt  = tilt;
  }
  
  /**
   * Constructor. 
   */
  public SensorMounting(){
    // Defaults are height 1000, angle 90 and tilt -90, which is face down by the tilt rule.
    m_height = 1000.0f;
    m_angle = 90.0f;
    m_tilt  = -90.0f;
  }

  
  @Override
  public float getMountingHeight() {
    return m_height;
  }
  
  
  @Override
  public void setMountingHeight(float height){
    m_height = height;
  }

  
  @Override
  public float getMountingAngle(){
    return m_angle;
  }
  
  
  @Override
  public void setMountingAngle(float angle){
    m_angle = angle;
  }
  
  
  @Override
  public boolean readIsFlipped(){    
    // m_flipSensorAvailable becomes true only in readFromDevice on a device exposing flipSensor,
    // so before that call this returns false.
    if(m_flipSensorAvailable)
    {
      return m_isFlipped ;
    }
    else
    {
      LOGGER.warning("This device does support tilt angle, returning false");
      return false;
    }
  }
  
  
  @Override
  public void setIsFlipped(boolean isFlipped){
    m_isFlipped = isFlipped;
  }
  
  
  @Override
  public float getSensorTilt(){
    return m_tilt;
  }
  
  
  @Override
  public void setSensorTilt(float tilt){
    m_tilt = tilt;
  }
  
  
  @Override
  public ISensorMounting readFromDevice(IDADevice device){
    /* Height */
    try
    {     
      // Each field is read in its own try block. A failed read logs and keeps the previous value,
      // so the other fields are still refreshed.
      IDAVariable l_var = device.getVariable( MOUNTING_HEIGHT);
      IDANode     l_node = l_var.read();
      m_height = l_node.getNumber().floatValue();
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not read polar data reduction mounting height: " +e.getMessage());
    }
    
    /* Angle */
    try
    {    
      IDAVariable l_var = device.getVariable( MOUNTING_ANGLE);
      IDANode     l_node = l_var.read();
      m_angle = l_node.getNumber().floatValue();
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not read polar data reduction mounting angle: " +e.getMessage());
    }
    
    try
    {
      // A null variable means the device lacks it. flipSensor is preferred; mountingTilt is read
      // only when flipSensor is absent, and then the flag is marked unavailable.
      IDAVariable l_var = device.getVariable( POLAR2D_FLIP_SENSOR);
      if(l_var!=null){       
        /*This case is triggered for devices that support isFlipped */
        IDANode     l_node = l_var.read();
        m_isFlipped = l_node.getBoolean();
        m_flipSensorAvailable = true;
      }
      else{
        /* This case is triggered for device that do not support isFlipped */
        l_var = device.getVariable(MOUNTING_TILT);
        if(l_var != null){
          IDANode     l_node = l_var.read();
          m_tilt = l_node.getNumber().floatValue(); 
          m_flipSensorAvailable = false;
        }
        else {
          LOGGER.severe("Neither isFlipped nor mountingTilt are defined.");
        }
      }
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not read if polar data reduction mounting is flipped: " +e.getMessage());
    }
    
    
    // The returned object is built from height, angle and tilt, and the flip flag and
    // availability are copied to it.
    SensorMounting l_result = new SensorMounting(m_height,m_angle,m_tilt);
    l_result.m_isFlipped = m_isFlipped;
    l_result.m_flipSensorAvailable = m_flipSensorAvailable;
    return l_result;
  }

  
  @Override
  public boolean writeToDevice(IDADevice device){
    /* Height */
    boolean res = false;
    try
    {     
      IDAVariable l_var = device.getVariable( MOUNTING_HEIGHT);
      IDANode     l_node = l_var.read();
      // Each value is read first and written only when it differs by exact float comparison.
      if(l_node.getNumber().floatValue() == m_height)
      {
        res = true;
      }
      else
      {
        l_node.setNumber(m_height);
        l_var.write(l_node);
        res = true;
      }
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not set polar data reduction mounting height: " +e.getMessage());
    }
    boolean l_heightOk = res;
    
    /* Angle */
    try
    {    
      IDAVariable l_var = device.getVariable( MOUNTING_ANGLE);
      IDANode     l_node = l_var.read();
      if(l_node.getNumber().floatValue() == m_angle)
      {
        res = true;
      }
      else
      {
        l_node.setNumber(m_angle);
        l_var.write(l_node);
        res = true;
      }
 
    }
    catch(DAException e)
    {
      LOGGER.severe("Could not set polar data reduction mounting angle: " +e.getMessage());
      res = false;
    }
    boolean l_angleOk = res;
    
    /* Tilt Or Is Flipped */
    try{    
      // As in readFromDevice, the flip flag is written when flipSensor exists, otherwise the tilt,
      // never both.
      IDAVariable l_var = device.getVariable( POLAR2D_FLIP_SENSOR);
      if(l_var!=null){       
        /*This case is triggered for devices that support isFlipped */
        IDANode     l_node = l_var.read();
        if(l_node.getBoolean() == m_isFlipped)
        {
          res = true;
        }
        else
        {
          l_node.setBoolean(m_isFlipped);
          l_var.write(l_node);
          res = true;
        }
      }
      else{
        /* This case is triggered for device that do not support isFlipped */
        l_var = device.getVariable(MOUNTING_TILT);
        if(l_var != null){
          IDANode     l_node = l_var.read();
          if(l_node.getNumber().floatValue() == m_tilt)
          {
            res = true;
          }
          else
          {
            l_node.setNumber(m_tilt);
            l_var.write(l_node);
            res = true;
          }
        }
        else {
          LOGGER.severe("Neither isFlipped nor mountingTilt are defined.");
        }
      }
     
    }
    catch(DAException e)
    {
      LOGGER.warning("Could not set if polar data reduction is flipped nor the sensor tilt : " +e.getMessage());
      res = false;
    }
    
    return res && l_heightOk && l_angleOk;
  }
  
  @Override
  public String toString()
  {
    // The flip flag is not part of this text.
    return "Mounting: - Height: " + m_height + " - Angle: " + m_angle + " - Tilt: " + m_tilt;
  }
}
