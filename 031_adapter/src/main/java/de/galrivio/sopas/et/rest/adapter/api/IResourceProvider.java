package de.galrivio.sopas.et.rest.adapter.api;

import java.io.InputStream;

/**
 * Resource provider similar to ClassLoader.getResourceAsStream() which must provide
 * the resources of the web application.
 * 
 */
@FunctionalInterface
public interface IResourceProvider {

  InputStream getResourceAsStream(String resourceName);

}
