/*
 * Bean configuration that carries only a bean name: getResolvedBeanName and getName both return
 * the name given to the constructor, and getArguments returns null rather than an empty map.
 */
package de.galrivio.sopas.framework.core.device.legacy;

import de.galrivio.sopas.zero.api.IZABeanConfiguration;

import java.util.Map;

public class LegacyBeanConfiguration implements IZABeanConfiguration {

    private final String m_beanName;

    public LegacyBeanConfiguration(String beanName) {
        m_beanName = beanName;
    }

    public String getResolvedBeanName() {
        return m_beanName;
    }

    public String getName() {
        return m_beanName;
    }

    @Override
    public Map<String, Object> getArguments() {
        return null;
    }
}
