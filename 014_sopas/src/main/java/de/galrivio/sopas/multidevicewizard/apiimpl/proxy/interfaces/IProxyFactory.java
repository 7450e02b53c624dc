/*
 * Creates variable and method proxies, each from a path string.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces;

public interface IProxyFactory
{
	IVariableProxy createVariableProxy(String path);

	IMethodProxy createMethodProxy(String path);
}
