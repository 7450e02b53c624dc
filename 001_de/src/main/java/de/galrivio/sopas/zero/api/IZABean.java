package de.galrivio.sopas.zero.api;

import java.util.Map;

/**
 * Interface for the Bean Factory element (@BeanFactory at ZAModel.xml.)
 * 
 */
public interface IZABean {

	public String getName();

	/**
	 * The bean itself. By contrast, getArguments creates fresh instances for non-primitive
	 * argument values on each call.
	 */
	public Object getBeanInstance();

	/**
	 * An arbitrary instance of arguments defined in the ZAModel.xml file.
	 * Depending on the defined type the returned object might for instance be
	 * String or Integer or Boolean. All other types are regarded to be a
	 * description of a bean and a non-singleton instance of the bean's class
	 * will be the returned object. Further {@link #getArguments()}-calls with
	 * the same id will return another new instance.
	 * 
	 * @return Map of all arguments associated with the bean
	 */
	public Map<String, Object> getArguments();

}
