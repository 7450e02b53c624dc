/*
 * Re-exports the framework parameter-writer contract here, adding no members.
 */
package de.galrivio.sopas.et.swinggui.multiview.services.interfaces;

public interface IParameterWriter
  extends de.galrivio.sopas.framework.core.paramhelper.IParameterWriter
{

}
