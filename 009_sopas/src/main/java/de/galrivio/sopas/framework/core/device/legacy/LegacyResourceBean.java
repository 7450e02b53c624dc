/*
 * Bean handed out by the legacy resource driver; it keeps the argument map built by the driver,
 * the bean name and the source of bean resources.
 */
package de.galrivio.sopas.framework.core.device.legacy;

import de.galrivio.sopas.framework.common.resources.ILegacyResourceBean;
import de.galrivio.sopas.framework.frontend.interfaces.IBeanResource;
import de.galrivio.sopas.zero.api.IZABean;

import java.util.Map;

public class LegacyResourceBean implements IZABean, ILegacyResourceBean {

    private final Map<String, Object> m_transformedArguments;
    private final String              m_beanName;
    private final IBeanResource       m_beanResource;

    public LegacyResourceBean(Map<String, Object> transformedArguments, String beanName, IBeanResource beanResource) {
        m_transformedArguments = transformedArguments;
        m_beanName = beanName;
        m_beanResource = beanResource;
    }

    public String getName() {
        return m_beanName;
    }

    @Override
    public Object getBeanInstance() {
        // Asks the bean resource for the name on every call rather than keeping a first result, so
        // each call sees what the resource returns at that moment.
        return m_beanResource.getBeanResource(m_beanName);
    }

    @Override
    public Map<String, Object> getArguments() {
        return m_transformedArguments;
    }
}
