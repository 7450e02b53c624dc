/*
 * Keeps an argument register and a result register for one device method, each a parameter built
 * from the method's argument or result type and wrapped in a LegacyParameterProxy that callers
 * receive instead of the parameter itself. The context listens for proxy switches on the method,
 * which must be a MethodProxy. On a switch to the alternate definition, fresh registers are built
 * and set as each proxy's secondary parameter; on a switch back, the secondary is set to null. If
 * a proxy rejects the switch, its value is reset to the type's default and the switch is retried
 * once.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IMethodContext;
import de.galrivio.sopas.framework.common.SOPASException;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.ParameterBuilder;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.defaultvalues.StringSerializer;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.IProxySwitchListener;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.LegacyParameterProxy;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.MethodProxy;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provider of method context registers
 *
 */
public class MethodContext implements IMethodContext, IProxySwitchListener
{
   private static final Logger LOG = Logger.getLogger( MethodContext.class.getName() );

   /**
    * Underlying registers; the getters hand out only the proxies that wrap them.
    */
   private IDeviceParameter m_args;
   private IDeviceParameter m_result;
   private LegacyParameterProxy m_argsProxy;
   private LegacyParameterProxy m_resultProxy;
   private IMethod m_method;
   /**
    * Static, so every context shares one serializer for default values.
    */
   private static StringSerializer ms_serializer = new StringSerializer();

   public MethodContext(
         IMethod method )
   {
      // The method must also be a MethodProxy: after both proxies exist, the constructor casts it
      // and registers this context as its switch listener, so any other IMethod fails with
      // ClassCastException.
      m_method = method;
      m_args = createArgsRegister( method );
      m_argsProxy = new LegacyParameterProxy( ( IParameter ) m_args );
      m_result = createResultRegister( method );
      m_resultProxy = new LegacyParameterProxy( ( IParameter ) m_result );

      ( ( MethodProxy ) method ).addProxySwitchedListener( this );
   }

   @Override
   public IDeviceParameter getArgsRegister()
   {
      return m_argsProxy;
   }

   @Override
   public IDeviceParameter getResultRegister()
   {
      return m_resultProxy;
   }

   @Override
   public void proxySwitched( final boolean toAlternate )
   {
      if ( toAlternate )
      {
         // m_method is queried again here, so the new registers take whatever argument and result
         // types the method reports after the switch.
         IParameter l_args = createArgsRegister( m_method );
         IParameter l_result = createResultRegister( m_method );

         // The argument default is read from the new register's type, while the result default is
         // read from the method's result type.
         Object l_defArgVal = l_args.getType().getProperty( "DefaultValue" );
         Object l_defResultVal = m_method.getResultType().getProperty( "DefaultValue" );

         switchProxyTo( m_argsProxy, l_args, l_defArgVal );
         switchProxyTo( m_resultProxy, l_result, l_defResultVal );
      }
      else
      {
         // Passing null as the secondary parameter returns each proxy to its primary register.
         Object l_defArgVal = m_method.getArgumentType().getProperty( "DefaultValue" );
         Object l_defResultVal = m_method.getResultType().getProperty( "DefaultValue" );
         switchProxyTo( m_argsProxy, null, l_defArgVal );
         switchProxyTo( m_resultProxy, null, l_defResultVal );
      }
   }

   /**
    * Returns nothing; a switch that still fails after the retry, or a default that cannot be
    * written, is only logged, so callers cannot tell that the switch failed.
    */
   private void switchProxyTo( final LegacyParameterProxy proxy, final IDeviceParameter altParameter, final Object defVal )
   {
      if ( !proxy.setSecondaryParameter( ( IParameter ) altParameter ) )
      {
         try
         {
            /**
             * Switching failed: write the default value and try again. If that still fails,
             * a severe error is logged.
             */
            proxy.setValue( defVal );
            if ( !proxy.setSecondaryParameter( ( IParameter )altParameter ) )
            {
               LOG.log( Level.SEVERE, "Error switching Method context register!!" );
            }
         }
         catch ( SOPASException e )
         {
            // A SOPASException from setValue skips the retry entirely.
            LOG.log( Level.SEVERE, "Error setting register to default value!!" );
         }
      }
   }

   /**
    * Creates the args register instance for the given method.
    *
    * @param method the method to create argument register for
    *
    * @return the args register instance.
    */
   private IParameter createArgsRegister( IMethod method )
   {
      ParameterBuilder l_parameterBuilder = new ParameterBuilder();
      // The id is -1 and the name is derived from the method, e.g. a method named Reset yields
      // Reset.MethodArg.
      l_parameterBuilder.beginParameter( -1, method.getName() + ".MethodArg" );
      BasicType l_argumentType = method.getArgumentType();
      l_parameterBuilder.setType( l_argumentType );
      l_parameterBuilder.setSyncRelevance( false );
      l_parameterBuilder.setUserLevel( method.getUserLevel() );

      Object l_defaultValue = method.getDefaultArgument();
      // The serializer runs even for a null default, but its output is then discarded so that the
      // builder receives null.
      String l_serializedDefaultValue = ( String )ms_serializer.serialize( l_argumentType, l_defaultValue );

      if ( l_defaultValue == null )
      {
         l_serializedDefaultValue = null;
      }
      l_parameterBuilder.setDefaultValue( l_serializedDefaultValue );

      DeviceParameter l_result = l_parameterBuilder.createParameter();
      l_result.initialize( -1 );
      return l_result;
   }

   /**
    * Mirrors createArgsRegister, using the result type, the default result and the .MethodResult
    * suffix.
    */
   private IParameter createResultRegister( IMethod method )
   {
      ParameterBuilder l_parameterBuilder = new ParameterBuilder();
      l_parameterBuilder.beginParameter( -1, method.getName() + ".MethodResult" );
      BasicType l_resultType = method.getResultType();
      l_parameterBuilder.setType( l_resultType );
      l_parameterBuilder.setSyncRelevance( false );
      l_parameterBuilder.setUserLevel( method.getUserLevel() );

      Object l_defaultValue = method.getDefaultResult();
      String l_serializedDefaultValue = ( String )ms_serializer.serialize( l_resultType, l_defaultValue );

      if ( l_defaultValue == null )
      {
         l_serializedDefaultValue = null;
      }
      l_parameterBuilder.setDefaultValue( l_serializedDefaultValue );

      DeviceParameter l_result = l_parameterBuilder.createParameter();
      l_result.initialize( -1 );
      return l_result;
   }
}
