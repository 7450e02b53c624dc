package de.galrivio.sopas.idefix.binding.api;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXCallback;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXHandler;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * Representation of a method with parameters and optionally a return value.
 */
public interface IDFXMethod extends IDFXCidItem
{
   /**
    * Obtains an observable holding the last result returned by the method.
    * @return Result property.
    */
   ReadOnlyObjectProperty<IDANode> resultProperty ();
   
   /**
    * Obtains the last result returned by the method.
    * @return Result.
    */
   IDANode getResult ();
   
   /**
    * Obtains an observable holding the value of the method's parameter.
    * @return Parameter property.
    */
   ObjectProperty<IDANode> parameterProperty ();

   /** 
    * Sets the method's parameter value.
    * @param a_parameters IDA node containing the parameter.
    */
   void setParameter (IDANode a_parameters);

   /**
    * Obtains the method's parameter value.
    * @return IDA node containing the parameter.
    */
   IDANode getParameter ();
   
   /**
    * Creates a node to hold the parameter value.
    * @return New IDA node for the parameter.
    */
   IDANode createParameter ();

   /**
    * Creates a node to hold the result value.
    * @return New IDA node for the result.
    */
   IDANode createResult ();
   
   /**
    * Invokes the method. Exceptions occurring while calling the method are reported by {@link #invocationExceptionProperty()}.
    * The method return value can be read using {@link #resultProperty()}.
    */
   void invoke ();

   /**
    * Invokes the method.
    * @param a_onSuccess Callback to be invoked on success.
    * @param a_onError Handler to be invoked in an error case.
    * @param a_onAbort Handler to be invoked when an exception aborts the invocation.
    */
   void invoke (IDFXCallback<String, IDANode> a_onSuccess, IDFXHandler<IDANode> a_onError, IDFXHandler<Exception> a_onAbort);
   
   /**
    * Observes whether an invocation is running.
    * @return Observable invocation running state.
    */
   ReadOnlyBooleanProperty runningProperty ();

   /**
    * Tells whether an invocation is running.
    * @return Invocation running state.
    */
   boolean isRunning ();
   
   /**
    * Observable showing exceptions that caused an aborted method invocation.
    * @return Observable read-only exception property.
    */
   ReadOnlyObjectProperty<Exception> invocationExceptionProperty ();

   /**
    * Exception occurred during the latest invocation.
    * @return Exception occurred during the latest invocation or <code>null</code> for success.
    */
   Exception getInvocationException ();
}
