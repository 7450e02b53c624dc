/*
 * Returns named-value arguments per bean name and takes an IBeanResource through a setter.
 */
package de.galrivio.sopas.framework.frontend.interfaces;

public interface IBeanArguments {
  public INamedValues getBeanArguments(String beanName);
  public void setBeanResource(IBeanResource beanResource);
}
