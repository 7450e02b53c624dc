/*
 * Turns a packet connection into a CoLa telegram connection. To send, it checks the telegram
 * against the addressing mode in force for its hub, serializes it in the configured serialization
 * dialect, adds framing for the framing dialect, enforces the optional size limit and hands the
 * packet to the packet connection. Incoming packets arrive through PacketListener, which strips
 * framing, looks the bytes up in a small per-dialect cache that deserializes on demand, rechecks
 * the addressing mode, and reports either a telegram or invalid data. The default addressing mode
 * comes from the connect info, and per-hub modes registered later override it for both checks and
 * deserialization.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.AssertException;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.ILifecycleStrategy;
import de.galrivio.sopas.utils.cache.LifecycleException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CokeMachine extends TelegramConnectionBase implements ITelegramMasterConnection {

	private abstract class CacheLifecycleStrategy implements ILifecycleStrategy<ByteBuffer, Telegram> {
		/**
		 * Nothing to be done here.
		 * 
		 * @see de.galrivio.sopas.utils.cache.ILifecycleStrategy#releaseEntry(java.lang.Object)
		 */
		@Override
		public void releaseEntry(final ByteBuffer key) {
			// Nothing to be done here
		}

		/**
		 * The cache key is cloned before it is placed in the cache.
		 * 
		 * @see de.galrivio.sopas.utils.cache.ILifecycleStrategy#cloneKey(java.lang.Object)
		 */
		@Override
		public ByteBuffer cloneKey(final ByteBuffer key) {
			// Copies the key so the cached entry does not share the buffer the caller passed in.
			final ByteBuffer l_ret = new ByteBuffer(key.getSize());
			l_ret.append(key);
			return l_ret;
		}
	}

	private final class ColaALifecycleStrategy extends CacheLifecycleStrategy {
		@Override
		public CoLaTelegram createEntry(final ByteBuffer key) {
			// Deserialization depends on the addressing modes, which is why
			// registerHubAddressingMode clears the caches when a mode changes.
			if(m_hubAddressingModes == null){
				return CoLaUtil.deserializeCoLaATelegram(key, m_addressingMode);
			} else {
				return CoLaUtil.deserializeCoLaATelegram(key, m_addressingMode, m_hubAddressingModes);
			}
		}
	}

	private final class ColaBLifecycleStrategy extends CacheLifecycleStrategy {
		@Override
		public CoLaTelegram createEntry(final ByteBuffer key) {
			if(m_hubAddressingModes == null){
				return CoLaUtil.deserializeCoLaBTelegram(key, m_addressingMode, m_byteOrder);
			} else {
				return CoLaUtil.deserializeCoLaBTelegram(key, m_addressingMode, m_byteOrder, m_hubAddressingModes);
			}
		}
	}

	private static final Logger LOG = Logger.getLogger(CokeMachine.class.getName());

	/**
	 * Cache Size.
	 */
	private static final int CACHE_SIZE = 10;

	/**
	 * Keyed by the packet bytes after framing removal, with entries built by
	 * ColaALifecycleStrategy.
	 */
	private final Cache<ByteBuffer, Telegram> m_rxColaACache;

	private final Cache<ByteBuffer, Telegram> m_rxColaBCache;

	/**
	 * Cola dialect used for framing.
	 */
	private final CoLaDialect m_framingDialect;

	/**
	 * Cola dialect used for serialization.
	 */
	private final CoLaDialect m_serializationDialect;

	/**
	 * Byte order.
	 */
	private final ByteOrder m_byteOrder;

	/**
	 * The maximal size (in bytes) of a telegram.
	 */
	private final int m_maxTelegramSize;

	private final PacketListener m_connectionPacketListener;

	/**
	 * Default addressing mode, used for any hub without an entry in m_hubAddressingModes.
	 */
	private AddressingMode m_addressingMode;

	/**
	 * Per-hub overrides. This stays null until the first registerHubAddressingMode call.
	 */
	private Map<HubAddress, AddressingMode> m_hubAddressingModes;

	/**
	 * Constructor.
	 * 
	 * @param packetConnection
	 *            underlying packet connection
	 * @param connectInfo
	 *            additional connection info; needs to contain entries at keys "FRAMING_DIALECT",
	 *            "SERIALIZATION_DIALECT" and "ADDRESSING_MODE"; "BYTE_ORDER" and
	 *            "MAX_TELEGRAM_SIZE" may be specified
	 */
	CokeMachine(final IPacketConnection packetConnection, final ConnectInfo connectInfo) {
		super(packetConnection);

		Assert.evalAssertion(packetConnection != null);
		Assert.evalAssertion(connectInfo != null);
		Assert.evalAssertion(connectInfo.containsKey("FRAMING_DIALECT"));
		Assert.evalAssertion(connectInfo.containsKey("SERIALIZATION_DIALECT"));
		Assert.evalAssertion(connectInfo.containsKey("ADDRESSING_MODE"));
		m_addressingMode = AddressingMode.findInstance((String) connectInfo.get("ADDRESSING_MODE"));
		m_framingDialect = CoLaDialect.findInstance((String) connectInfo.get("FRAMING_DIALECT"));
		m_serializationDialect = CoLaDialect.findInstance((String) connectInfo.get("SERIALIZATION_DIALECT"));
		m_byteOrder = ByteOrder.findInstance((String) connectInfo.get("BYTE_ORDER"));
		m_connectionPacketListener = new PacketListener();

		m_rxColaACache = new Cache<ByteBuffer, Telegram>(CACHE_SIZE, new ColaALifecycleStrategy());
		m_rxColaBCache = new Cache<ByteBuffer, Telegram>(CACHE_SIZE, new ColaBLifecycleStrategy());

		// Without MAX_TELEGRAM_SIZE the limit is -1, which isTooLarge treats as no limit. A
		// non-numeric value makes parseInt throw NumberFormatException.
		if (connectInfo.containsKey("MAX_TELEGRAM_SIZE")) {
			m_maxTelegramSize = Integer.parseInt((String) connectInfo.get("MAX_TELEGRAM_SIZE"));
		} else {
			m_maxTelegramSize = -1;
		}
	}

	/**
	 * Enforce the configured AddressingMode.
	 * 
	 * @param telegram the telegram to check
	 * @throws IllegalArgumentException
	 */
	private void checkAddressingMode(final Telegram telegram) throws IllegalArgumentException {
		Command l_command = null;
		if (telegram.isCola()) {
			final CoLaTelegram l_tmpTelegram = ((CoLaTelegram) telegram);
			l_command = l_tmpTelegram.m_command;

			// use default AddressingMode as fallback
			AddressingMode l_mode = m_addressingMode;
			// check for hub specific AddressingMode if there is one stored
			if(m_hubAddressingModes != null
			   && m_hubAddressingModes.get(telegram.toCola().m_hubAddress) != null){
				// use hub specific AddressingMode
				l_mode = m_hubAddressingModes.get(telegram.toCola().m_hubAddress);
			}

			// BY_INDEX forbids requests by name, and every other mode forbids requests by index.
			if (l_mode == AddressingMode.BY_INDEX) {
				if (l_command.isRequestByName()) {
					throw new IllegalArgumentException("May not send request by name when ADDRESSING_MODE is BY_INDEX");
				}
			} else {
				if (l_command.isRequestByIndex()) {
					throw new IllegalArgumentException("May not send request by index when ADDRESSING_MODE is BY_NAME");
				}
			}
		} else {
			throw new IllegalArgumentException(new StringBuilder("Telegram: ").append(telegram).append(
					" is not a valid CoLa telegram!").toString());
		}
	}

	@Override
	public void sendTelegram(final Telegram telegram) throws IOException {
		Assert.evalAssertion(telegram.isCola());
		try {
			// An addressing violation reaches the caller as an IOException with the same message,
			// before anything is serialized.
			checkAddressingMode(telegram.toCola());
		} catch (final IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}

		ByteBuffer l_packet;
		// Only COLA_A selects CoLa A serialization. COLA_B and COLA_AB both use CoLa B with the
		// configured byte order.
		if (m_serializationDialect == CoLaDialect.COLA_A) {
			l_packet = CoLaUtil.serializeCoLaATelegram(telegram.toCola());
		} else {
			l_packet = CoLaUtil.serializeCoLaBTelegram(telegram.toCola(), m_byteOrder);
		}
		CoLaUtil.addFraming(l_packet, m_framingDialect);

		// The limit applies to the framed packet, so the framing bytes count toward it.
		if (isTooLarge(l_packet)) {
			throw new IOException(new StringBuilder("Maximum size for Cola telegram exceeded (").append(l_packet.getSize()).append("/").append(m_maxTelegramSize).append(")").toString());
		}

		// This report is made before sendPacket is called, so it happens even if sending then
		// fails.
		reportSendTelegram(telegram.toCola());

		LOG.log(Level.FINER, "sending: {0}", telegram);
		getPacketConnection().sendPacket(l_packet);
	}

	private boolean isTooLarge(final ByteBuffer packet) {
		// A limit of zero or below turns the check off. Example: with a limit of 100, a 101-byte
		// packet is too large and a 100-byte packet is not.
		if (m_maxTelegramSize > 0 && packet.getSize() > m_maxTelegramSize) {
			return true;
		}
		return false;
	}

	@Override
	protected PacketConnectionListener getPacketConnectionListener() {
		return m_connectionPacketListener;
	}

	private final class PacketListener extends PacketConnectionListener {
		@Override
		public void receivingPacket(final ByteBuffer packet) {
			if (isTooLarge(packet)) {
				reportError(new StringBuilder("Maximum size for Cola telegram exceeded (").append(packet.getSize()).append("/").append(
						m_maxTelegramSize).append(")").toString(), null);
				reportReceiveInvalidData(packet);
				return;
			}

			CoLaTelegram l_coLaTelegram = null;

			// Framing is removed from this copy, which leaves the received packet intact for the
			// invalid-data reports below.
			final ByteBuffer l_myPacket = new ByteBuffer(packet.getSize());
			l_myPacket.append(packet);

			try {
				CoLaUtil.removeFraming(l_myPacket, m_framingDialect);

				// With COLA_AB as serialization dialect neither cache is used, so the telegram
				// stays null and the packet is reported as invalid data.
				if (m_serializationDialect == CoLaDialect.COLA_A) {
					l_coLaTelegram = (CoLaTelegram) m_rxColaACache.get(l_myPacket);
				} else if (m_serializationDialect == CoLaDialect.COLA_B) {
					l_coLaTelegram = (CoLaTelegram) m_rxColaBCache.get(l_myPacket);
				}
			} catch (final AssertException ex) {
				// just send invalid data on trouble
				reportError(ex.getMessage(), ex);
			} catch (final LifecycleException e) {
				// A failure while building a cache entry is not treated as invalid data. It
				// escapes as an unchecked exception.
				throw new RuntimeException(e);
			}

			if (l_coLaTelegram != null) {
				try {
					// Received telegrams are held to the same addressing rules as sent ones. A
					// violation reports the raw packet as invalid data and reports the error.
					checkAddressingMode(l_coLaTelegram);
					LOG.log(Level.FINER, "received: {0}", l_coLaTelegram);
					reportReceiveTelegram(l_coLaTelegram);
				} catch (IllegalArgumentException e) {
					reportReceiveInvalidData(packet);
					reportError(e.getMessage(), e);
				}
			} else {
				reportReceiveInvalidData(packet);
			}
		}

		@Override
		public void receivingInvalidData(final ByteBuffer data) {
			reportReceiveInvalidData(data);
		}
	}

	@Override
	public void registerHubAddressingMode(HubAddress hubAddress, AddressingMode mode) {
		if(hubAddress == null || mode == null){
			// Null inputs are ignored with a warning rather than rejected, and existing modes and
			// caches are left untouched.
			LOG.log(Level.WARNING, "Tried to register null HubAddress or AddressingMode to CokeMachine!");
			return;
		}

		if(m_hubAddressingModes == null){
			m_hubAddressingModes = new HashMap<>();
		}
		// put returns the hub's previous mode, or null on first registration.
		AddressingMode l_previousAddressingMode = m_hubAddressingModes.put(hubAddress, mode);

		// The caches are cleared only when a hub's effective mode changes. A first registration
		// counts the default mode as the earlier one; repeating the same mode keeps them.
		if(! mode.equals(l_previousAddressingMode != null
		   ? l_previousAddressingMode : m_addressingMode)){
			// new AddressingMode applied => reset cache
			m_rxColaACache.clear();
			m_rxColaBCache.clear();
		}
	}

	@Override
	public AddressingMode getAddressingMode(HubAddress hubAddress) {
		// Resolves the mode the same way checkAddressingMode does: the hub's registered mode if
		// there is one, otherwise the default.
		if(m_hubAddressingModes == null){
			return m_addressingMode;
		}
		AddressingMode l_addressingMode = m_hubAddressingModes.get(hubAddress);
		if(l_addressingMode == null){
			return m_addressingMode;
		} else {
			return l_addressingMode;
		}
	}
}
