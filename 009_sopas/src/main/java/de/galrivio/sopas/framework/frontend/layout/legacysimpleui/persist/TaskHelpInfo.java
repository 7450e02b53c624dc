/*
 * Records which task help topic is showing, together with the UID of the device object that owns
 * it. The constructor is private, so instances come only from createFrom.
 */
package de.galrivio.sopas.framework.frontend.layout.legacysimpleui.persist;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.frontend.taskhelp.ITaskHelp;

class TaskHelpInfo
{
   private final UID m_ownerUID;
   private final String m_helpId;

   private TaskHelpInfo(final UID ownerUID, final String helpId)
   {
      m_ownerUID = ownerUID;
      m_helpId = helpId;
   }

   public UID getOwnerUID()
   {
      return m_ownerUID;
   }

   public String getHelpId()
   {
      return m_helpId;
   }

   /**
    * Returns null when the help has no id or when its owner is not an IDeviceObject. A null owner
    * also fails the instanceof test. Callers must therefore handle a null result.
    */
   public static TaskHelpInfo createFrom(final ITaskHelp taskHelp)
   {
      // Stays null unless both checks below pass.
      TaskHelpInfo l_taskHelpInfo = null;
      final String l_helpId = taskHelp.getHelpId();
      if (l_helpId != null)
      {
         final Object l_owner = taskHelp.getOwner();
         if (l_owner instanceof IDeviceObject)
         {
            final UID l_taskHelpUID = ((IDeviceObject) l_owner).getUID();
            l_taskHelpInfo = new TaskHelpInfo(l_taskHelpUID, l_helpId);
         }
      }

      return l_taskHelpInfo;
   }

}
