package de.galrivio.sopas.framework.frontend.interfaces;

/**Collection of all resources for elementtypes.
 * The GroupElementtypes get a single resource collection from the MainWindow in order to
 * setup their intern resource handling and consistent set of logfiles, helpcontext and so on.
 * This is necessary because the RootElementTypes (MainWindow), which gains the link to the complete toolbase with menus
 * can hold all connection to the underlying application (ETCore).
 * This is only a flag
 *
 */
public interface IResourceCollection extends
        de.galrivio.sopas.framework.frontend.resources.IResourceCollection {

}
