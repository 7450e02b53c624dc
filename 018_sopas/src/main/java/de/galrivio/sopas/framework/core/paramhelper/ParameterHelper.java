package de.galrivio.sopas.framework.core.paramhelper;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.TypeCheckException;

import java.text.ParseException;
import java.util.logging.Logger;

/**
 * 
 * See IParameterHelper.
 */
public class ParameterHelper extends ParameterInfo implements IParameterHelper {
  
  private static final Logger LOG = Logger.getLogger(ParameterHelper.class.getName());

  // The instance implementing IParameterWriter, that handles writing the data card and handling the UndoInfos.
  protected IParameterWriter m_parameterWriter;

  // The factory to create undo infos.
  protected final IUndoInfoFactory m_undoInfoFactory;

  
	/**
	 * Creates an instane of ParameterHelper whose functionality is directly forwarded to
	 * the given ParameterWriter instance.
	 * @param p_parameterWriter The instance 
	 * implementing IParameterWriter, that handles writing the data card and 
	 * handling the UndoInfos.
	 * @param p_device The instance of the device on which we work.
	 * @param p_parameter The parameter that we are suitable to handle. 
	 * Must be of the right type.
	 * @param p_location The local version for this parameter (<code>null</code> 
	 * if not localized).
	 */ 
	public ParameterHelper(IParameterWriter p_parameterWriter,
			IDeviceObject p_device, IDeviceParameter p_parameter,
			String p_location) {
		super(p_device, p_parameter, p_location);
		m_parameterWriter = p_parameterWriter;
		// The undo factory comes from the application context at construction, so the
		// "UndoInfoFactory" bean must already be registered.
		this.m_undoInfoFactory = (IUndoInfoFactory)AppContext.getBean("UndoInfoFactory");
	}
  
	/**
	 * Creates an instance of ParameterHelper whose functionality is directly
	 * forwarded to the given ParameterWriter instance.
	 * @param p_parameterWriter The instance 
	 * implementing IParameterWriter, that handles writing the par. to the
	 * data card and handling the UndoInfos.
	 * @param p_device The instance of the device on which we work.
	 * @param p_parameterName The name of the parameter that we are suitable
	 * to handle. Must correspond to a parameter of the right type.
	 * @param p_location The local version for this parameter 
	 * (<code>null</code> if not localized).
	 */ 
	public ParameterHelper(IParameterWriter p_parameterWriter,
			IDeviceObject p_device, String p_parameterName,
			String p_location) {
		// The parameter is looked up by name on the device, so p_device must not be null.
		super(p_device, p_parameterName, p_location);
		m_parameterWriter = p_parameterWriter;
		this.m_undoInfoFactory = (IUndoInfoFactory)AppContext.getBean("UndoInfoFactory");
	}
  
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public IParameterWriter getParameterWriter() {
		return m_parameterWriter;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Object getParameterValue() throws TypeCheckException {
		// Unlike getLocation, null is kept distinct here: a null location reads the unlocalized
		// value.
		if (m_location != null) {
			return m_parameter.getValue(m_location);
		} else {
			return m_parameter.getValue();
		}   
	}
  
  protected Object getOldValue() {
    // "?" stands for an unreadable value in the undo text. An unset parameter yields null.
    Object l_oldValue = "?";
    try {
      l_oldValue = getParameterValue();
    } catch (TypeCheckException e) {
      // nop => value is "?"
    }
    return l_oldValue;
  }


	/**
	 * Takes an Object value and writes it to the
	 * given parameter.
	 * @param p_newValue The new value for the parameter as an Object which
	 * contains the correct type for the given parameter.
	 * @return <code>true</code> if the parameter could be written successfully
	 * to the device, <code>false</code> if not.
	 */
	@Override
	public boolean setParameterValue(Object p_newValue) {
    // The old value is read before the write. The undo info is built even when no writer is set;
    // the write overload then just returns false.
    IUndoInfo l_ui = m_undoInfoFactory.createUndoInfo(getDevice(), getParameter(), getOldValue(), p_newValue);
		return setParameterValue(p_newValue, l_ui);
	}
	
	/**
	 * Takes an Object value and writes it to the
	 * given parameter.
	 * @param p_newValue The new value for the parameter.
   * @param p_undoLocator An object having useful information for undoing (e.g. node in a tree, ...), Can be <code>null</code> 
   * (in this case, there won't be a possibility to undo this operation!).
	 * @return <code>true</code> if the parameter could be written successfully
	 * to the device, <code>false</code> if not.
	 */
	public boolean setParameterValue(Object p_newValue, Object p_undoLocator) {
		// A call like setParameterValue(x, null) resolves to the IUndoInfo overload, not this one,
		// so this path is reached only with a locator typed as Object.
		if (getParameterWriter() != null) {
      IUndoInfo l_undoInfo = m_undoInfoFactory.createUndoInfo(getDevice(), getParameter(), getOldValue(), p_newValue, p_undoLocator);
			return getParameterWriter().writeParameter(
					getDevice(), getParameter(), getLocation(), p_newValue, l_undoInfo );

		}
		else {
			LOG.log(java.util.logging.Level.WARNING,
			"The ParameterHelper is not initialized. Cannot write the Parameter to the device.");
			return false;
		}
	}
	
	/**
	 * Takes an Object value and writes it to the
	 * given parameter.
	 * @param p_newValue The new value for the parameter.
   * @param p_parameterDisplayName The readable name of the parameter. Must not be <code>null</code> but can be <code>""</code>.
	 * @param p_editElement The identifier of the element in home page.
	 * @return <code>true</code> if the parameter could be written successfully
	 * to the device, <code>false</code> if not.
	 * @throws ParseException If the value cannot be converted.
	 */
	public boolean setParameterValue(Object p_newValue, String p_parameterDisplayName, Object p_editElement)
			throws ParseException {

		// With no writer this returns false without logging, unlike the other overloads.
		if (getParameterWriter() != null) {
      // The old value is captured before delegating, so the undo records the state before this
      // write.
      IUndoInfo l_undoInfo = m_undoInfoFactory.createUndoInfo(p_parameterDisplayName, getOldValue(), p_newValue, p_editElement);
    	return setParameterValue(p_newValue, l_undoInfo);
		}
		else {
			return false;
		}
	}

	/**
	 * Takes an Object value and writes it to the
	 * given parameter.
	 * @param p_newValue The new value for the parameter.
   * @param p_undoInfo Information about how to undo this operation. Can be <code>null</code> 
   * (in this case, there won't be a possibility to undo this operation!).
	 * @return <code>true</code> if the parameter could be written 
   * successfully to the device, <code>false</code> if not.
	 */
	public boolean setParameterValue(Object p_newValue, IUndoInfo p_undoInfo) {
		// All write paths end here. The writer receives getLocation(), so a null location arrives
		// as "".
		if (getParameterWriter() != null) {
			return getParameterWriter().writeParameter(
					getDevice(), getParameter(), getLocation(), p_newValue, p_undoInfo );
		}
		else {
			LOG.log(java.util.logging.Level.WARNING,
			"The ParameterHelper is not initialized. Cannot write the Parameter to the device.");
			return false;
		}
	}

	
}
