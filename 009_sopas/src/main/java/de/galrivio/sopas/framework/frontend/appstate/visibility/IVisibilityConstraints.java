package de.galrivio.sopas.framework.frontend.appstate.visibility;

/**
 * Interface decribing a set of visibility constraints.
 * 
 */
public interface IVisibilityConstraints
{
   
   /**
    * Returns <code>true</code> if a component is related to a project in some way.
    * <p>
    * Associated value: Boolean.
    * 
    * @see #getConstraint(String)
    */
   static String PROJECT_RELATED = "ProjectRelated";

   /**
    * Returns <code>true</code> if a component is related to a device in some way.
    * <p>
    * Associated value: Boolean.
    * 
    * @see #getConstraint(String)
    */
   static String DEVICE_RELATED = "DeviceRelated";

   /**
    * Constraint for minimum user level to be shown to user.
    * <p>
    * Associated value: Integer.
    * 
    * @see #getConstraint(String)
    */
   static String MIN_USERLEVEL = "minUserLevel";

   /**
    * Constraint for maximum user level to be shown to user.
    * <p>
    * Associated value: Integer.
    * 
    * @see #getConstraint(String)
    */
   static String MAX_USERLEVEL = "maxUserLevel";

   /**
    * Constraint based on a device specific condition.
    * Value types: {@link Boolean}, {@link String}.
    * <p>
    * If of type String then this constraint consist of several individual conditions, combined by commas.
    * Condtions prefixed with an exclamation mark mean <b>NOT</b>.
    * In order to show the object all conditions MUST be matched (AND-condition).
    * 
    * @see #getConstraint(String)
    */
   static String ENABLED_CONDITION = "Condition";

   /**
    * Constraint based on a device specific condition.
    * Value types: {@link Boolean}, {@link String}.
    * <p>
    * If of type String then this constraint consist of several individual conditions, combined by commas.
    * Condtions prefixed with an exclamation mark mean <b>NOT</b>.
    * In order to show the object all conditions MUST be matched (AND-condition).
    * 
    * @see #getConstraint(String)
    */
   static String VISIBILITY_CONDITION = "VisibilityCondition";

   /**
    * Returns <code>true</code> if one or more {@link ViewController}-related Device Pages are opened.
    * <p>
    * Associated value: Boolean.
    * 
    * @see ViewController
    */
   static String OPEND_EVICEPAGES_RELATED = "OpenDevicePagesRelated";
   
   /**
    * Returns <code>true</code> if an editor related to a node is open.
    * <p>
    * Associated value: Boolean.
    */
   static String OPEN_NODEPAGE_RELATED = "OpenNodePageRelated";

   /**
    * Returns <code>true</code> if a composite page is in the foreground.
    * <p>
    * Associated value: Boolean.
    */
   static String PAGENODE_RELATED = "PageNodeRelated";

   /**
    * Returns the value related to the requested comstraint or <code>null</code> if not available.
    * 
    * @param constraintName an identifier for the constraint; please see the constant strings
    *        of IVisibilityConstraints for details
    * @return requested contraint value or <code>null</code>
    */
   Object getConstraint(String constraintName);

}
