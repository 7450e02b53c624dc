/*
 * Declares updateTree, which DeviceTree implements to rebuild its tree.
 */
package de.galrivio.sopas.et.view.catalog;

public interface IDeviceTreeUpdater {

   void updateTree();

}
