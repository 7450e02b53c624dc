package de.galrivio.sopas.framework.common;

/**
 * The undo infrastructure implemented by the project model.
 * 
 */
public interface IUndoInfo {

}
