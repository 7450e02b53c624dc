/*
 * Bundles a target file with the stream to write into it, and carries the job's result once one is
 * set. The job answers true only to isWriteFileJob, and only toWriteFileJob returns an object (the
 * job itself); the other three conversions return null, so callers should check the matching isX
 * method before converting.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAJobResult;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;

import java.io.InputStream;

/**
 * Implementation of interface IDAWriteFileJob.
 *
 */
public final class DAWriteFileJob implements IDAWriteFileJob {
  
  private IDAFile m_file;
  
  /**
   * Stored as given; this class never reads or closes the stream, so whoever runs the job consumes
   * it.
   */
  private InputStream m_inputStream;
  
  /**
   * Stays null until setResult is called, so getResult returns null for a job that has not
   * finished.
   */
  private IDAJobResult m_result;
  
  public DAWriteFileJob(IDAFile file, InputStream inputStream) {
    m_file = file;
    m_inputStream = inputStream;
  }
  
  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAWriteFileJob#getResult()
   */
  @Override
  public IDAJobResult getResult() {    
    return m_result;
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAWriteFileJob#getFile()
   */
  @Override
  public IDAFile getFile() {    
    return m_file;
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAWriteFileJob#getInputStream()
   */
  @Override
  public InputStream getInputStream() {    
    return m_inputStream;
  }

  /**
   * Sets / removes the {@link #m_result} of this job. 
   * 
   * @param id Result to set, may be <code>null</code> to remove it.
   */
  public void setResult(final IDAJobResult id){
    
    m_result = id;
  }
  
  @Override
  public boolean isWriteFileJob(){
    return true;
  }
  
  @Override
  public boolean isWriteVariableJob(){
    return false;
  }
  
  @Override
  public IDAWriteFileJob toWriteFileJob(){
    // Returns this same instance, so a result set later through setResult is visible via the
    // converted reference.
    return this;
  }
  
  @Override
  public IDAWriteVariableJob toWriteVariableJob(){
    return null;
  }
  
  @Override
  public boolean isReadVariableJob() {
    return false;
  }

  @Override
  public IDAReadVariableJob toReadVariableJob() {
    return null;
  }

  @Override
  public boolean isReadFileJob() {
    return false;
  }

  @Override
  public IDAReadFileJob toReadFileJob() {
    return null;
  }
  
}
