package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionBase;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IByteConnectionListener;
import de.galrivio.sopas.scl.cola2.Cola2ByteSettings;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.HashMap;

/**
 * <p>
 * Connection for CoLa2 devices using a {@link IByteConnection}
 * </p>
 * <p>
 * The {@link IByteConnection}s used to send/receive data has to be hidden under the {@link IPacketConnection}s abstraction. That's all the methods in
 * this class are about.
 * </p>
 */
public final class Cola2ByteConnection extends Cola2Connection<Cola2ByteSettings>
{
   /**
    * <p>
    * {@link PacketConnectionBase} implementation, which hides a {@link IByteConnection} behind the {@link IPacketConnection} abstraction.
    * </p>
    *
    */
   private final class PacketConnection extends PacketConnectionBase
   {
      /**
       * {@link IByteConnectionListener} implementation to receive {@link ByteBuffer}s sending them with
       * {@link IConnectionListener#receivingPacket(ByteBuffer)}
       */
      private final ByteConnectionListener m_byteConnectionListener = new ByteConnectionListener();

      /**
       * Calls {@link IByteConnection#connect(IByteConnectionListener)} on the underlying {@link IByteConnection}
       *
       * {@inheritDoc}
       */
      @Override
      public void connect() throws IOException
      {
         // Registers the listener on connect, so every buffer the byte connection delivers reaches
         // the packet listeners.
         Cola2ByteConnection.this.getSettings().getByteConnection().connect(m_byteConnectionListener);
      }

      /**
       * Calls {@link IByteConnection#disconnect()} on the underlying {@link IByteConnection}
       *
       * {@inheritDoc}
       */
      @Override
      public void disconnect() throws IOException
      {
         // Each method fetches the byte connection from the settings at call time. The settings
         // object owns it, and every PacketConnection shares it.
         Cola2ByteConnection.this.getSettings().getByteConnection().disconnect();
      }

      /**
       * Calls {@link IByteConnection#isConnected()} on the underlying {@link IByteConnection}
       *
       * {@inheritDoc}
       */
      @Override
      public boolean isConnected()
      {
         return Cola2ByteConnection.this.getSettings().getByteConnection().isConnected();
      }

      /**
       * Calls {@link IByteConnection#send(ByteBuffer)} on the underlying {@link IByteConnection}
       *
       * {@inheritDoc}
       */
      @Override
      public void sendPacket(ByteBuffer p_packet) throws IOException
      {
         Cola2ByteConnection.this.getSettings().getByteConnection().send(p_packet);
      }

      /**
       * {@link IByteConnectionListener} implementation to receive {@link ByteBuffer}s sending them with
       * {@link IConnectionListener#receivingPacket(ByteBuffer)}
       *
       */
      private final class ByteConnectionListener implements IByteConnectionListener
      {

         /**
          * {@inheritDoc}
          */
         @Override
         public void receive(ByteBuffer p_packet)
         {
            // Each received buffer is forwarded as exactly one packet, with no splitting or
            // joining. The byte connection must therefore deliver whole packets.
            getConnectionListenerSupport().receivingPacket(p_packet);
         }
      }
   }

   /**
    * Constructor creating a new {@link Cola2ByteConnection} using the default {@link ConnectionFactory}
    *
    * @param p_settings
    *           See {@link Cola2Connection#Cola2Connection(ConnectionSettings, DescriptionProvider, IConnectionFactory, boolean, boolean)}
    * @param p_descriptionProvider
    *           See {@link Cola2Connection#Cola2Connection(ConnectionSettings, DescriptionProvider, IConnectionFactory, boolean, boolean)}
    * @param p_evaluateConditions
    *           See {@link Cola2Connection#Cola2Connection(ConnectionSettings, DescriptionProvider, IConnectionFactory, boolean, boolean)}
    * @param p_fireValueChange
    *           See {@link Cola2Connection#Cola2Connection(ConnectionSettings, DescriptionProvider, IConnectionFactory, boolean, boolean)}
    */
   public Cola2ByteConnection(Cola2ByteSettings p_settings, DescriptionProvider p_descriptionProvider, boolean p_evaluateConditions, boolean p_fireValueChange)
   {
      // Uses a new default ConnectionFactory. Pass another factory through the package-private
      // constructor to substitute it.
      this(p_settings, p_descriptionProvider, new ConnectionFactory(), p_evaluateConditions, p_fireValueChange);
   }

   /**
    * Constructor creating a new {@link Cola2ByteConnection} using the given {@link IConnectionFactory}.
    *
    * @param p_settings
    *           See {@link Cola2Connection#Cola2Connection(ConnectionSettings, DescriptionProvider, IConnectionFactory, boolean, boolean)}
    * @param p_descriptionProvider
    *           See {@link Cola2Connection#Cola2Connection(ConnectionSettings, DescriptionProvider, IConnectionFactory, boolean, boolean)}
    * @param p_connectionFactory
    *           See {@link Cola2Connection#Cola2Connection(ConnectionSettings, DescriptionProvider, IConnectionFactory, boolean, boolean)}
    * @param p_evaluateConditions
    *           See {@link Cola2Connection#Cola2Connection(ConnectionSettings, DescriptionProvider, IConnectionFactory, boolean, boolean)}
    * @param p_fireValueChange
    *           See {@link Cola2Connection#Cola2Connection(ConnectionSettings, DescriptionProvider, IConnectionFactory, boolean, boolean)}
    */
   Cola2ByteConnection(Cola2ByteSettings p_settings,
                       DescriptionProvider p_descriptionProvider,
                       IConnectionFactory p_connectionFactory,
                       boolean p_evaluateConditions,
                       boolean p_fireValueChange)
   {
      super(p_settings, p_descriptionProvider, p_connectionFactory, p_evaluateConditions, p_fireValueChange);
   }

   /**
    * Calls {@code super.createConnectInfo()} and adds the comm server variant to the {@link ConnectInfo}
    *
    * {@inheritDoc}
    */
   @Override
   protected ConnectInfo createConnectInfo()
   {
      // The base info is copied into a new map. The put below then changes only this copy, not the
      // map returned by super.
      HashMap<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());

      // Overwrites any COMMSERVER_VARIANT key that super.createConnectInfo() set.
      l_ret.put("COMMSERVER_VARIANT", "TCP");

      return new ConnectInfo(l_ret);
   }

   /**
    * Creates a new {@link PacketConnection}
    *
    * {@inheritDoc}
    */
   @Override
   protected IPacketConnection createPacketConnection(ConnectInfo p_connectInfo)
   {
      // The connect info is not used. Every call yields a new wrapper around the same byte
      // connection from the settings.
      return new PacketConnection();
   }

}
