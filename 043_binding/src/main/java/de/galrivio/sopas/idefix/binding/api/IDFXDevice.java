package de.galrivio.sopas.idefix.binding.api;

import de.galrivio.sopas.device.api.IDADevice;

import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * Access to a connected device.
 */
public interface IDFXDevice
{
   /**
    * Obtains a variable in this device by its name.
    * Use {@link #isVariableAvailable(String)} to check if the variable is accessible.
    * @param a_variableName Name of the variable.
    * @return The variable found.
    */
   IDFXVariable getVariable (String a_variableName);

   /**
    * Obtains a method in this device by its name.
    * Use {@link #isMethodAvailable(String)} to check if the method is accessible.
    * @param a_methodName Name of the method.
    * @return The method found.
    */
   IDFXMethod getMethod (String a_methodName);

   /**
    * Obtains an event in this device by its name.
    * Use {@link #isEventAvailable(String)} to check if the event is accessible.
    * @param a_eventName Name of the event.
    * @return The event found.
    */
   IDFXEvent getEvent (String a_eventName);

   /**
    * Obtains a condition in this device by its name.
    * Use {@link #isConditionAvailable(String)} to check if the condition is accessible.
    * @param a_conditionName Name of the condition.
    * @return The condition found.
    */
   IDFXCondition getCondition (String a_conditionName);

   /**
    * Obtains a handle to a file on the device.
    * Use {@link #isFileAvailable(String)} to check if the file is accessible.
    * @param a_fileName Name of the file.
    * @return The file found.
    */
   IDFXFile getFile (String a_fileName);

   /**
    * Checks whether a given variable is accessible for this device.
    * @param a_variableName Name of the variable.
    * @return <code>true</code> if {@link #getVariable(String)} returns it, <code>false</code> if not.
    */
   boolean isVariableAvailable (String a_variableName);

   /**
    * Checks whether a given method is accessible for this device.
    * @param a_methodName Name of the method.
    * @return <code>true</code> if {@link #getMethod(String)} returns it, <code>false</code> if not.
    */
   boolean isMethodAvailable (String a_methodName);

   /**
    * Checks whether a given event is accessible for this device.
    * @param a_eventName Name of the event.
    * @return <code>true</code> if {@link #getEvent(String)} returns it, <code>false</code> if not.
    */
   boolean isEventAvailable (String a_eventName);

   /**
    * Checks whether a given condition is accessible for this device.
    * @param a_condition Name of the condition.
    * @return <code>true</code> if {@link #getCondition(String)} returns it, <code>false</code> if not.
    */
   boolean isConditionAvailable (String a_condition);

   /**
    * Checks whether a given file is accessible for this device.
    * @param a_fileName Name of the file.
    * @return <code>true</code> if {@link #getFile(String)} returns it, <code>false</code> if not.
    */
   boolean isFileAvailable (String a_fileName);

   /**
    * Obtains the user level property of the device.
    * @return User level property.
    */
   ReadOnlyObjectProperty<DFXUserLevel> userLevelProperty ();

   /**
    * Obtains the current user level.
    * @return The current user level.
    */
   DFXUserLevel getUserLevel ();
   
   /**
    * Performs a login at the device.
    * @return <code>true</code> if login was successful, <code>false</code> if not.
    * @param a_level User level to log in at.
    * @param a_password The password to log in with.
    */
   boolean login (DFXUserLevel a_level, String a_password);

   /**
    * Performs a logout at the device.
    */
   void logout ();
   
   /**
    * Gets the underlying IDA device.
    * @return Corresponding IDA device instance.
    */
   IDADevice getIDADevice ();
   
}
