/*
 * Pairs a variable with the value node to write into it, and carries the job's result once one is
 * set. The job answers true only to isWriteVariableJob, and only toWriteVariableJob returns an
 * object (the job itself); the other three conversions return null, so callers should check the
 * matching isX method before converting.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAJobResult;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;

/**
 * Implementation of the interface IDAWriteVariableJob.
 *
 */
public final class DAWriteVariableJob implements IDAWriteVariableJob {

  private IDAVariable m_variable;
    
  /**
   * Kept as passed to the constructor; nothing here checks that the node fits the variable's type,
   * and null is not rejected.
   */
  private IDANode m_value;
    
  /**
   * Stays null until setResult is called, so getResult returns null for a job that has not
   * finished.
   */
  private IDAJobResult m_result;
  
  public DAWriteVariableJob(IDAVariable variable, IDANode value) {
    
    m_variable = variable;
    m_value = value;
  }
  
  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAWriteVariableJob#getResult()
   */
  @Override
  public IDAJobResult getResult() {
    
    return m_result;
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAWriteVariableJob#getVariable()
   */
  @Override
  public IDAVariable getVariable() {
    
    return m_variable;
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.device.api.IDAWriteVariableJob#getValue()
   */
  @Override
  public IDANode getValue() {
    
    return m_value;
  }

  /**
   * Sets / removes the {@link #m_result} of this job. 
   * 
   * @param id Result to set, may be <code>null</code> to remove it.
   */
  public void setResult(final IDAJobResult id){
    
    // Plain overwrite: passing null clears an earlier result, and a second call replaces the
    // first.
    m_result = id;
  }
  
  @Override
  public boolean isWriteFileJob(){
    return false;
  }
  
  @Override
  public boolean isWriteVariableJob(){
    return true;
  }
  
  @Override
  public IDAWriteFileJob toWriteFileJob(){
    return null;
  }
  
  @Override
  public IDAWriteVariableJob toWriteVariableJob(){
    // Returns this same instance, so a result set later through setResult is visible via the
    // converted reference.
    return this;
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
