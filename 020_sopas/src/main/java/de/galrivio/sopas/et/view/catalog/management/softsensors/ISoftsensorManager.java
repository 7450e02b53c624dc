/*
 * Contract for one softsensor operation run by the management wizard. It supplies the idents to
 * offer, a title, a task that wraps the operation, and the operation itself.
 */
package de.galrivio.sopas.et.view.catalog.management.softsensors;

import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.List;

import javafx.scene.Node;

public interface ISoftsensorManager
{

   /**
    * Does the actual work. ManageSoftsensorsTask passes itself as the progress support, so each
    * message also reaches the progress page.
    */
   public void execute(ITaskProgressSupport aProgressSupport, IMessageBoxHandler aMsgBoxHandler) throws Exception;

   public ManageSoftsensorsTask createManageSoftsensorsTask(ProgressSoftsensorManagementPage aManageSoftsensorsPage,
                                                            DeviceCatalog aDeviceCatalog,
                                                            Node aAssociatedNode);

   public String getTitle();

   /**
    * Returns the idents the selection page turns into checkable items.
    */
   public List<Ident> resolveSoftsensors();

}
