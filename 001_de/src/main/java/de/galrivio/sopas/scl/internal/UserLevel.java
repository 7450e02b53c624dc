/*
 * Immutable user level holding a name, an int value and two flags; only code in this package can
 * create one, since the constructor is package-private.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IUserLevel;

public final class UserLevel implements IUserLevel
{
   private final String m_name;
   private final int m_value;
   private final boolean m_changeable;
   private final boolean m_storeInProject;

   UserLevel(String name,
             int value,
             boolean changeable,
             boolean storeInProject)
   {
      m_name = name;
      m_value = value;
      m_changeable = changeable;
      m_storeInProject = storeInProject;
   }

   @Override
   public final String getName()
   {
      return m_name;
   }

   @Override
   public final int getValue()
   {
      return m_value;
   }

   @Override
   public final boolean isChangeable()
   {
      return m_changeable;
   }

   @Override
   public boolean isStoreInProject()
   {
      return m_storeInProject;
   }

   @Override
   public String toString()
   {
      // Joins the four values with single spaces: name Op, value 2, changeable, not stored gives
      // "Op 2 true false"; a null name prints as null.
      return (getName() + " " + getValue() + " " + isChangeable() + " " + isStoreInProject());
   }
}
