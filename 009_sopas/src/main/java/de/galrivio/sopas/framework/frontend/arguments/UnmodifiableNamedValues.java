package de.galrivio.sopas.framework.frontend.arguments;

import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.utils.Assert;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of a named values map. (UNModifiable)
 * When value or parent are modified an SEVERE message is logged.
 * 
 */
public class UnmodifiableNamedValues implements INamedValues
{
   /** logger */
   private static final Logger LOG = Logger.getLogger(UnmodifiableNamedValues.class.getName());

   /**
    * With false, modifications are logged at SEVERE but still applied to the wrapped values; true
    * makes them throw UnsupportedOperationException instead.
    */
   private static final boolean ENFORCE_STRICTLY = false; 

   private final INamedValues m_namedValues;

   /**
    * Constructor.
    * Creates an UnmodifiableNamedValues object based on the given INamedValues.
    * Modifications of value or parent are forwarded to the given INamedValues after a SEVERE message is logged.
    * 
    * @param nval values to be wrapped
    */
   public UnmodifiableNamedValues(INamedValues nval)
   {
      // All reads and writes are forwarded to the wrapped values, so they must not be null.
      Assert.evalAssertion(nval != null);
      m_namedValues = nval;
   }

   @Override
   public Object getValue(String key)
   {
      return m_namedValues.getValue(key);
   }
   
   @Override
   public void setValue(String key, Object value)
   {
      // Index 0 is this method itself, index 1 the method that called it; it is logged so the
      // offending caller can be found.
      StackTraceElement l_caller = new Throwable().getStackTrace()[1];
      LOG.log(Level.SEVERE, "Illegal modification: Values inside of UnmodifiableNamedValues must not be modified! Caller: {0}.{1}", new Object[]
      {
         l_caller.getClassName(),
         l_caller.getMethodName()
      });
      if( ENFORCE_STRICTLY )
      {
         throw new UnsupportedOperationException("Illegal modification: Values inside of UnmodifiableNamedValues must not be modified!");
      }
      // The change reaches the wrapped object, so every other holder of it sees it too.
      m_namedValues.setValue(key, value);
   }

   @Override
   public void setParent(INamedValues newParent)
   {
      StackTraceElement l_caller = new Throwable().getStackTrace()[1];
      LOG.log(Level.SEVERE, "Illegal modification: Parent of UnmodifiableNamedValues must not be modified! Caller: {0}.{1}", new Object[]
      {
         l_caller.getClassName(),
         l_caller.getMethodName()
      });
      if( ENFORCE_STRICTLY )
      {
         throw new UnsupportedOperationException("Illegal modification: Parent of UnmodifiableNamedValues must not be modified!");
      }
      m_namedValues.setParent(newParent);
   }

   @Override
   public Set<Object> getKeySet()
   {
      return m_namedValues.getKeySet();
   }

   @Override
   public INamedValues getParent()
   {
      return m_namedValues.getParent();
   }

   @Override
   public Iterator<?> iterator()
   {
      return m_namedValues.iterator();
   }
}
