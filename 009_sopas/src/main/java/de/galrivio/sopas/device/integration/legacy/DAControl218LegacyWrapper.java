/*
 * Adapts a ControlInfo description to the DAControl API. The real control is created in initialize
 * through DAControlFactory with the stored class loader, and every later call is forwarded to it.
 * Before initialize, after terminate, or when the factory returns null, the forwarding methods do
 * nothing or return null.
 */
package de.galrivio.sopas.device.integration.legacy;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.integration.DAControlFactory;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;

import java.awt.Image;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

/**
 * For downward compatibility: delegates to a control created from the given control info.
 */
public class DAControl218LegacyWrapper extends DAControl {

    /**
     * Description and class loader are kept unchanged until initialize builds the delegate from
     * them.
     */
    private final ControlInfo m_userControlInfo;
    private final ClassLoader m_classLoader;

    /**
     * Delegate control; null outside the initialize–terminate span or when creation failed.
     */
    private DAControl      m_control;

    public DAControl218LegacyWrapper(ControlInfo userControlInfo, ClassLoader classLoader) {
        m_userControlInfo = userControlInfo;
        m_classLoader = classLoader;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.control.api.IDAControl#initialize(de.galrivio.sopas.control.api.IDAControlContext)
     */
    @Override
    public void initialize(IDAControlContext context) {
        // Each call builds a new delegate from the stored description and loader.
        m_control = DAControlFactory.createDAControl(m_userControlInfo, m_classLoader);
        if (m_control != null) {
            m_control.initialize(context);
        }
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.control.api.IDAControl#terminate()
     */
    @Override
    public void terminate() {
        if (m_control != null) {
            m_control.terminate();
            // Cleared so later getters return null and a repeated terminate does nothing.
            m_control = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.device.api.IDAPrintable#buildPrintOutput(java.lang.StringBuffer, java.util.List)
     */
    @Override
    public void buildPrintOutput(StringBuffer outBuffer, List<Image> images) {
        if (m_control != null) {
            m_control.buildPrintOutput(outBuffer, images);
        }
    }

    @Override
    public JComponent getComponent() {
        if (m_control != null) {
            return m_control.getComponent();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.control.api.DAControl#getPolicy()
     */
    @Override
    public DAControlPolicy getPolicy() {
        if (m_control != null) {
            return m_control.getPolicy();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.control.api.DAControl#getRelatedVariables()
     */
    @Override
    public Collection<IDAVariable> getRelatedVariables() {
        if (m_control != null) {
            return m_control.getRelatedVariables();
        }
        return null;
    }
}
