/*
 * Plain bean holding one class name, read and written through its getter and setter.
 */
package de.galrivio.sopas.framework.common.resources;

public class ResourcePackConfiguration {
    private String m_className;
    
    public String getClassName() {
        return m_className;
    }
    
    public void setClassName(String className) {
        m_className = className;
    }
}
