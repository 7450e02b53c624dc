package de.galrivio.sopas.framework.frontend.services.interfaces;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.frontend.services.sopaset.ParameterWriter;

/**
 * Implementation of the {@link IParameterWriter} which delegates to the
 * {@linkplain de.galrivio.sopas.framework.core.paramhelper.IParameterWriter deprecated}
 * equivalent class.
 */
public final class DeprecatedParameterWriter implements IParameterWriter {

    /**
     * Only state of this class. Every call goes to this ParameterWriter, so results and exceptions
     * are exactly its own.
     */
    private final de.galrivio.sopas.framework.core.paramhelper.IParameterWriter m_delegate;

    /**
     * Constructs a new (stateless) DeprecatedParameterWriter.
     */
    public DeprecatedParameterWriter() {
        m_delegate = new ParameterWriter();
    }

    /**
     * {@inheritDoc}
     *
     * Since this class delegates all functionality to the corresponding deprecated class,
     * the implementation of this method delegates directly to
     * {@link ParameterWriter#writeParameter(de.galrivio.sopas.framework.common.IDeviceObject, de.galrivio.sopas.framework.common.IDeviceParameter, java.lang.String, java.lang.Object, de.galrivio.sopas.framework.common.IUndoInfo)
     * ParameterWriter#writeParameter}.
     */
    @Override
    public boolean writeParameter(IDeviceObject device, IDeviceParameter parameter, String location, Object newValue, IUndoInfo undoInfo) {
        // The delegate's return value is passed through unchanged.
        return m_delegate.writeParameter(device, parameter, location, newValue, undoInfo);
    }
}
