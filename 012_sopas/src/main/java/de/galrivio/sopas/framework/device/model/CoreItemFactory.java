/*
 * Creates device model items on demand: it looks up each item's description in the device
 * description by name and wraps it in a new core object. The writers, method caller and device
 * passed to the constructor are shared among the items it creates. Variables get the variable
 * writer, files the file writer, methods the method caller, and conditions the device; events get
 * only their type.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreEvent;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.scl.ConditionDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

/**
 * 
 * This is the default implementation of <code>ICoreItemFactory</code>.
 *
 */
public final class CoreItemFactory implements ICoreItemFactory {

    private final IDeviceDescription m_deviceDescription;
    private final IVariableWriter m_variableWriter;
    private final IMethodCaller m_methodCaller;
    private final ICoreDevice m_coreDevice;
    
    private final IFileWriter m_fileWriter;

    /**
     * Package-private, so instances can only be made from within this package.
     */
    CoreItemFactory(IDeviceDescription deviceDescription, IVariableWriter variableWriter, IFileWriter fileWriter, IMethodCaller methodCaller, ICoreDevice coreDevice) {
        
        m_deviceDescription = deviceDescription;
        m_variableWriter = variableWriter;
        m_fileWriter = fileWriter;
        m_methodCaller = methodCaller;
        m_coreDevice = coreDevice;
    }
    
    @Override
    public IDeviceDescription getDescription() {
        return m_deviceDescription;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IVariableWriter getVariableWriter() {
        return m_variableWriter;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IMethodCaller getMethodCaller() {
        return m_methodCaller;
    }


    @Override
    public ICoreVariable createVariable(String name) {
        // Each call builds a new CoreVariable, so calling twice with the same name yields two
        // separate objects over the same type.
        IVariableType l_variableType = m_deviceDescription.getVariable(name);
        return new CoreVariable(l_variableType, m_variableWriter, m_coreDevice);
    }
    
    @Override
    public ICoreFile createFile(String name) {
        // The file gets the shared device and file writer, and its stream closes route written
        // data through that writer.
        IFileType l_fileType = m_deviceDescription.getFile(name);
        
        return new CoreFile(m_coreDevice, m_fileWriter, l_fileType);
    }


    @Override
    public ICoreEvent createEvent(String name) {
        IEventOutType l_eventType = m_deviceDescription.getEvent(name);
        // Events receive only their type, with no writer or device.
        return new CoreEvent(l_eventType);
    }


    @Override
    public ICoreMethod createMethod(String name) {
        IMethodInType l_methodType = m_deviceDescription.getMethod(name);
        return new CoreMethod(l_methodType, m_methodCaller);
    }


    @Override
    public ICoreCondition createCondition(String name) {
        ConditionDescription l_conditionDescription = m_deviceDescription.getCondition(name);
        // Conditions are built from a ConditionDescription rather than from a typesystem type, and
        // they also get the device.
        return new CoreCondition(l_conditionDescription, m_coreDevice);
    }
}
