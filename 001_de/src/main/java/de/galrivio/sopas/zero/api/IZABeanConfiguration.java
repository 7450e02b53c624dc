package de.galrivio.sopas.zero.api;

import java.util.Map;

/**
 * Interface for the Bean Factory element (@BeanConfiguration at ZAModel.xml.)
 * 
 */
public interface IZABeanConfiguration {
	public String getName();

	/**
	 * Name of the bean this configuration refers to, after resolution.
	 */
	public String getResolvedBeanName();
	
	public Map<String, Object> getArguments();

}
