/*
 * Holds the rules that decide when a page element is shown or editable: a read-only flag, names of
 * view and enable conditions, and a minimum and maximum user level. Conditions are kept only as
 * names and never evaluated here. The public DEFAULT_ constants supply the values that
 * constructors use when they do not take a field as an argument.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import de.galrivio.sopas.device.api.DAUserLevel;

public class VisibilityConstraints
{

   public static final boolean DEFAULT_READONLY         = false;
   public static final String  DEFAULT_VIEWCONDITION    = null;
   public static final String  DEFAULT_ENABLECONDITION  = null;
   public static final DAUserLevel DEFAULT_MINUSERLEVEL   = DAUserLevel.RUN;
   public static final DAUserLevel DEFAULT_MAXUSERLEVEL   = DAUserLevel.DEVELOPER;

   private final boolean m_readOnly;
   private final String  m_viewCondition;
   private final String  m_enableCondition;
   private final DAUserLevel m_minUserLevel;
   private final DAUserLevel m_maxUserLevel;

   /**
    * Constructor
    * some attributes are implicit defined.
    *
    */
   public VisibilityConstraints(DAUserLevel minUserLevel, DAUserLevel maxUserLevel,
                                String condition)
   {
      // The single condition argument becomes the enable condition. Read-only stays false and the
      // view condition stays null.
      m_minUserLevel = minUserLevel;
      m_maxUserLevel = maxUserLevel;
      m_enableCondition = condition;
      m_readOnly = VisibilityConstraints.DEFAULT_READONLY;
      m_viewCondition = VisibilityConstraints.DEFAULT_VIEWCONDITION;
   }

   /**
    * Constructor
    * all attributes set explicit.
    *
    */
   public VisibilityConstraints(boolean readOnly, String viewCondition,
                                String enableCondition,
                                DAUserLevel minUserLevel, DAUserLevel maxUserLevel)
   {
      m_readOnly = readOnly;
      m_viewCondition = viewCondition;
      m_enableCondition = enableCondition;
      m_minUserLevel = minUserLevel;
      m_maxUserLevel = maxUserLevel;
   }

   /**
    * Gives the widest defaults: not read-only, no view or enable condition, and levels from RUN to
    * DEVELOPER.
    */
   public VisibilityConstraints()
   {
      m_readOnly = VisibilityConstraints.DEFAULT_READONLY;
      m_viewCondition = VisibilityConstraints.DEFAULT_VIEWCONDITION;
      m_enableCondition = VisibilityConstraints.DEFAULT_ENABLECONDITION;
      m_minUserLevel = VisibilityConstraints.DEFAULT_MINUSERLEVEL;
      m_maxUserLevel = VisibilityConstraints.DEFAULT_MAXUSERLEVEL;
   }

   public boolean isReadOnly()
   {
      return m_readOnly;
   }

   public String getViewConditionName()
   {
      return m_viewCondition;
   }

   public String getEnableConditionName()
   {
      return m_enableCondition;
   }

   public DAUserLevel getMinUserLevel()
   {
      return m_minUserLevel;
   }

   public DAUserLevel getMaxUserLevel()
   {
      return m_maxUserLevel;
   }
}
