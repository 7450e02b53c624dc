/*
 * Adds to DescriptionProvider abstract hooks for setting an Ident, a custom URLClassLoader and a
 * legacy-device flag; each subclass decides how these values affect the description it supplies.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.DescriptionProvider;

import java.net.URLClassLoader;

/**
 * LegacyDescriptionProvider provides a Description for an Ident.
 */
public abstract class LegacyDescriptionProvider extends DescriptionProvider
{  
  public abstract void setIdent(Ident ident);
  
  public abstract void setClassLoader(URLClassLoader customClassLoader);

  public abstract boolean isLegacyDevice();

  public abstract void setIsLegacyDevice(boolean isLegacyDevice);
}
