/*
 * Type strings a factory can be asked for; ExtenderFactory compares them with configuration types
 * ignoring case.
 */
package de.galrivio.sopas.framework.common.repository.extender;

public interface IExtenderFactory
{
	public static final String TYPE_STATIC = "Static";
    public static final String TYPE_DYNAMIC = "Dynamic";
    public static final String TYPE_INSTANCE = "Instance";
    
    ExtenderHolder createExtenders(String type);

}
