package de.galrivio.sopas.idefix.model.api;

import de.galrivio.sopas.utils.SemanticVersion;

import javax.annotation.Nonnull;

/**
 * This interface must be implemented by any driver ident information class.<br>
 * A driver ident is a unique description of a driver. It introduces the symbolic name of the driver
 * and specifies its version.<br>
 * It is used to describe currently running drivers and also to authenticate driver compliance to
 * archive files.
 */
public interface IDFXDriverIdent {

  /**
   * Getter to a symbolic name of a driver.
   *
   * @return String driver name
   */
  @Nonnull
  String getName();

  /**
   * Getter to the version of a driver. Version is described as semantical object.
   *
   * @return the version.
   * @see SemanticVersion
   */
  @Nonnull
  SemanticVersion getVersion();

}
