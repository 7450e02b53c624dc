package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.IDFXMethod;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXCallback;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXHandler;
import de.galrivio.sopas.utils.SingleThreadedExecutor;

import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.annotation.Nullable;

/**
 * Implementation of the {@link IDFXMethod} interface.
 */
final class DFXMethod extends DFXCidItem implements IDFXMethod, ChangeListener<IDANode>
{

   /**
    * Every change of this property triggers a device invocation through changed().
    */
   private final ObjectProperty<IDANode>              m_parameterProperty          =
         new CloningObjectProperty(null);

   private final ReadOnlyObjectWrapper<IDANode>       m_resultProperty             =
         new ReadOnlyObjectWrapper<>();

   private final ReadOnlyBooleanWrapper               m_runningProperty            =
         new ReadOnlyBooleanWrapper(false);

   private final ReadOnlyObjectWrapper<Exception>     m_invocationExceptionProperty =
         new ReadOnlyObjectWrapper<Exception>();

   /**
    * Bound in initialize to the user level and the online state.
    */
   private final ReadOnlyBooleanWrapper               m_writableProperty = new ReadOnlyBooleanWrapper(false);

   private SingleThreadedExecutor                        m_deviceExecutor;

   private IDAMethod                                  m_modelMethod;

   private DFXMethodListener                          m_dfxMethodListener;

   /**
    * Initalizes the method from the given model data. Must be called by {@link DFXDevice}.
    */
   void initialize(IDACidItem modelMethod, SingleThreadedExecutor executor,
         ReadOnlyObjectProperty<DFXUserLevel> userLevelProperty,
         ReadOnlyBooleanProperty onlineProperty)
   {
      setName(modelMethod.getName());

      // The cast requires callers to pass an IDAMethod.
      m_modelMethod = (IDAMethod) modelMethod;
      m_deviceExecutor = executor;

      IDANode l_value = m_modelMethod.createResult();
      m_resultProperty.set(l_value);

      // Bind the m_writableProperty to the DFXUserLevel property of DFXDevice and to isOnline
      m_writableProperty.bind(Bindings.createBooleanBinding(
            () ->
            {
               // The method's required level must be at or below the current user level, and the
               // device must be online. A user with enough rights still gets false while offline.
               boolean l_writable = m_modelMethod.getUserLevel()
                     .compareTo(DFXUserLevel.toDA(userLevelProperty.getValue())) <= 0;
               boolean l_online = onlineProperty.get();
               if (l_writable && l_online)
               {
                  return true;
               }
               return false;
            }, userLevelProperty, onlineProperty));

      // The parameter is set before this listener is attached, so initialization does not trigger
      // an invocation.
      l_value = m_modelMethod.createArgs();
      m_parameterProperty.set(l_value);
      m_parameterProperty.addListener(this);

      m_dfxMethodListener = new DFXMethodListener();
      m_modelMethod.addMethodListener(m_dfxMethodListener);
   }

   /**
    * Terminates the method. Must be called by {@link DFXDevice}.
    */
   void terminate()
   {
      // Both listeners are removed, so parameter changes and state changes no longer reach this
      // wrapper.
      m_parameterProperty.removeListener(this);
      m_modelMethod.removeMethodListener(m_dfxMethodListener);
   }

   //
   // Idefix Method implementation
   //

   @Override
   public ReadOnlyObjectProperty<IDANode> resultProperty()
   {
      return m_resultProperty.getReadOnlyProperty();
   }

   protected ObjectProperty<IDANode> writableResultProperty()
   {
      return m_resultProperty;
   }

   @Override
   public IDANode getResult()
   {
      return m_resultProperty.get();
   }

   @Override
   public ObjectProperty<IDANode> parameterProperty()
   {
      return m_parameterProperty;
   }

   @Override
   public void setParameter(IDANode value)
   {
      m_parameterProperty.set(value);
   }

   @Override
   public IDANode getParameter()
   {
      return m_parameterProperty.get();
   }

   @Override
   public ReadOnlyBooleanProperty runningProperty()
   {
      return m_runningProperty.getReadOnlyProperty();
   }

   @Override
   public boolean isRunning()
   {
      return m_runningProperty.get();
   }

   @Override
   public IDANode createParameter()
   {
      return m_modelMethod.createArgs();
   }

   @Override
   public IDANode createResult()
   {
      return m_modelMethod.createResult();
   }

   //
   // Listener implementation
   //

   @Override
   public synchronized void changed(ObservableValue<? extends IDANode> observable, IDANode oldValue, IDANode newValue)
   {
      // Runs on the device executor, not on the caller's thread. The parameter is read when the
      // task runs, not when it changed. Only DAException is caught here, and success clears any
      // earlier invocation exception.
      m_deviceExecutor.invokeLater(new Callable<Void>()
      {
         @Override
         public Void call() throws Exception
         {
            try
            {
               final IDANode l_result = m_modelMethod.invoke(m_parameterProperty.get());
               Platform.runLater(() ->
               {
                  m_invocationExceptionProperty.set(null);
                  m_resultProperty.set(l_result);
               });
            }
            catch (DAException e)
            {
               Platform.runLater(() -> m_invocationExceptionProperty.set(e));
            }
            return null;
         }
      });
   }

   /**
    * {@inheritDoc}
    * 
    * <p>
    * Note, <code>invoke()</code> and {@link #parameterProperty()} work interchangeably. For this, use
    * {@link #setParameter(IDANode)} or {@link #parameterProperty()}.
    */
   @Override
   public void invoke()
   {
      // With no provider, the current parameter is used. When that is null, fresh args are
      // created.
      invoke(null, null, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void invoke(IDFXCallback<String, IDANode> argumentProvider, IDFXHandler<IDANode> resultHandler,
         IDFXHandler<Exception> errorHandler)
   {
      m_deviceExecutor.invokeLater(new Callable<Void>()
      {
         @Override
         public Void call() throws Exception
         {
            // Unlike changed(), any Exception is caught here, including one thrown by the argument
            // provider.
            try
            {
               // Arguments come from the provider, else from the parameter property, else newly created ones.
               IDANode l_args = null;
               // Fallback order is provider, then parameter property, then fresh args. A provider
               // returning null falls through to the next source.
               if (argumentProvider != null)
               {
                  l_args = argumentProvider.call(m_modelMethod.getName());
               }
               if (l_args == null)
               {
                  l_args = parameterProperty().get();
               }
               if (l_args == null)
               {
                  l_args = m_modelMethod.createArgs();
               }

               // Invoke the DA call
               final IDANode l_result = m_modelMethod.invoke(l_args);

               // JavaFX: 
               // -> Trigger FX Event for the result property
               // -> Call result handler
               Platform.runLater(() ->
               {
                  // The previous exception is cleared before the result is published, so result
                  // listeners do not see a stale exception.
                  m_invocationExceptionProperty.set(null);
                  m_resultProperty.set(l_result);

                  if (resultHandler != null)
                  {
                     // Handlers run on the FX thread after the properties are updated.
                     resultHandler.handle(l_result);
                  }
               });
            }
            catch (Exception e)
            {
               // JavaFX: 
               // -> Trigger FX Event for the invocation exception property
               // -> Call error handler
               Platform.runLater(() ->
               {
                  m_invocationExceptionProperty.set(e);

                  if (errorHandler != null)
                  {
                     errorHandler.handle(e);
                  }
               });
            }

            return null;
         }
      });
   }

   /**
    * A listener for model method events to trigger the UI events.
    */
   private class DFXMethodListener extends DAMethodListener
   {
      /**
       * Running is true only for DAMethodState.RUNNING; every other state maps to false.
       */
      @Override
      public synchronized void stateChanged(IDAMethod source, DAMethodState state)
      {
         // We do not know if the method comes from the same thread as the JavaFX UI thread is running in, but we want
         // to be able to really make use of the property update mechanism, i.e. also use bindings setValue(...) can
         // only be used from the same thread, that the JavaFX UI thread is running in.
         Platform.runLater(() -> m_runningProperty.set(state.equals(DAMethodState.RUNNING)));
      }
   }

   @Override
   public ReadOnlyBooleanProperty writableProperty()
   {
      return m_writableProperty.getReadOnlyProperty();
   }

   @Override
   public boolean isWritable()
   {
      return m_writableProperty.getValue();
   }

   @Override
   public ReadOnlyBooleanProperty visibleProperty()
   {
      // unimplemented - methods are not visible by default
      return null;
   }
   
   @Override
   public boolean isVisible()
   {
      // unimplemented - methods are not visible by default
      return false;
   }

   @Override
   public IDANode createDefaultValue()
   {
      return m_modelMethod.createArgs();
   }

   @Override
   public ReadOnlyObjectProperty<Exception> invocationExceptionProperty()
   {
      return m_invocationExceptionProperty.getReadOnlyProperty();
   }

   @Override
   @Nullable
   public Exception getInvocationException()
   {
      return m_invocationExceptionProperty.get();
   }
}
