/*
 * Delivers communicator events to the registered ICommunicatorListener instances. Each fire method
 * walks the iterator from getSafeListenerIterator without taking this object's lock; only add and
 * remove are synchronized. Listeners that also implement ICommunicatorListener2 receive the
 * extended callbacks: the reason a connection was lost, and a vote on whether going offline may
 * continue.
 */
package de.galrivio.sopas.framework.core.device.communication;

import de.galrivio.sopas.framework.common.ICommunicator;
import de.galrivio.sopas.framework.common.ICommunicatorListener;
import de.galrivio.sopas.framework.common.ICommunicatorListener2;
import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;

import java.util.Iterator;

public class CommunicatorListenerSupport extends ListenerSupport<ICommunicatorListener>
{

   public synchronized void addCommunicatorListener( final ICommunicatorListener listener )
   {
      addListener( listener );
   }

   public synchronized void removeCommunicatorListener( final ICommunicatorListener listener )
   {
      removeListener( listener );
   }

   public void fireOnlineStateChanged( final ICommunicator src, final boolean isOnline )
   {
      Iterator<?> l_iterator = getSafeListenerIterator();
      while ( l_iterator.hasNext() )
      {
         ICommunicatorListener l_listener = ( ICommunicatorListener ) l_iterator.next();
         l_listener.onlineStateChanged( src, isOnline );
      }
   }

   public void fireGoingOffline( final ICommunicator src )
   {
      Iterator<?> l_iterator = getSafeListenerIterator();
      while ( l_iterator.hasNext() )
      {
         ICommunicatorListener l_listener = ( ICommunicatorListener ) l_iterator.next();
         l_listener.goingOffline( src );
      }
   }

   public void fireChannelInfoChanged( final ICommunicator src, final ChannelInfo channelInfo )
   {
      Iterator<?> l_iterator = getSafeListenerIterator();
      while ( l_iterator.hasNext() )
      {
         ICommunicatorListener l_listener = ( ICommunicatorListener ) l_iterator.next();
         l_listener.channelInfoChanged( src, channelInfo );
      }
   }

   /**
    * Each listener is called exactly once: extended listeners get the reason, and plain listeners
    * get the one-argument callback.
    */
   public void fireConnectionLost( final ICommunicator src, NapiException reason )
   {
      Iterator<?> l_iterator = getSafeListenerIterator();
      while ( l_iterator.hasNext() )
      {
         ICommunicatorListener l_listener = ( ICommunicatorListener ) l_iterator.next();
         if ( l_listener instanceof ICommunicatorListener2 )
         {
            ( ( ICommunicatorListener2 )l_listener ).connectionLost( src, reason );
         }
         else
         {
            l_listener.connectionLost( src );
         }
      }
   }

   /**
    * Returns the AND of all ICommunicatorListener2 votes, and plain listeners do not vote. With no
    * extended listeners the result stays true. Because &= does not short-circuit, every extended
    * listener is still asked after one says no: votes true, false, true give false, and all three
    * listeners are called.
    */
   public boolean fireContinueGoingOffline( final ICommunicator src, NapiException reason )
   {
      boolean l_result = true;
      Iterator<?> l_iterator = getSafeListenerIterator();
      while ( l_iterator.hasNext() )
      {
         ICommunicatorListener l_listener = ( ICommunicatorListener ) l_iterator.next();
         if ( l_listener instanceof ICommunicatorListener2 )
         {
            l_result &= ( ( ICommunicatorListener2 )l_listener ).continueGoingOffline( src, reason );
         }
      }
      return l_result;
   }
}
