/*
 * Decides whether a received telegram should be hidden from the view by decoding it according to
 * the current connection settings and checking its command. CoLa A, CoLa B and CoLa 2 settings
 * each pick their own framing removal and deserializer, with addressing mode and byte order mapped
 * from the settings enums by the private helpers. Only a decoded PE or PX command yields
 * FILTERED_OUT; every other path, including null input, an unmatched variant or any thrown error,
 * ends in PASSED.
 */
package de.galrivio.sopas.terminalfx.internal.filter;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.communication.cola.CoLa2Telegram;
import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.CoLaTelegram;
import de.galrivio.sopas.communication.cola.CoLaUtil;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * this filters PE and PX (-answer)
 */
public class SpeSpxFilter implements IFilter
{

	@Override
	public FilterResult test(ByteBuffer data, Settings settings)
	{
		// Null data or null settings skip decoding entirely and fall through to PASSED.
		if (data != null && settings != null)
		{
			// Stays null when no variant branch matches or the deserializer returns null, so such
			// data passes.
			Command l_command = null;

			// Catching Throwable makes a malformed telegram, or a null enum reaching one of the
			// converters, count as a pass instead of failing the caller.
			try
			{
				// determine variant and set command
				if (settings.isColaVariant())
				{
					final ColaSettings l_colaVariant = settings.toColaVariant();
					if (l_colaVariant != null)
					{
						if (l_colaVariant.getColaDialect().equals(ColaDialect.COLA_A))
						{
							// Framing is removed before the telegram is deserialized; the call's
							// return value is not used.
							CoLaUtil.removeFraming(data, CoLaDialect.COLA_A);
							final CoLaTelegram l_colaTelegram = CoLaUtil.deserializeCoLaATelegram(data, convertColaAddressingMode(l_colaVariant.getColaAddressingMode()));
							if (l_colaTelegram != null)
							{
								l_command = l_colaTelegram.m_command;
							}

						}
						else if (l_colaVariant.getColaDialect().equals(ColaDialect.COLA_B))
						{
							CoLaUtil.removeFraming(data, convertColaDialect(ColaDialect.COLA_B));
							final CoLaTelegram l_colaTelegram = CoLaUtil.deserializeCoLaBTelegram(data, convertColaAddressingMode(l_colaVariant.getColaAddressingMode()),
									convertByteOrder(l_colaVariant.getByteOrder()));
							if (l_colaTelegram != null)
							{
								l_command = l_colaTelegram.m_command;
							}
						}
					}

				}
				else if (settings.isCola2Variant())
				{
					final Cola2Settings l_cola2Variant = settings.toCola2Variant();
					if (l_cola2Variant != null)
					{
						CoLaUtil.removeCoLa2Framing(data);
						// The last argument is passed as null.
						final CoLa2Telegram l_deserializeCoLa2Telegram = CoLaUtil.deserializeCoLa2Telegram(data, convertColaAddressingMode(l_cola2Variant.getColaAddressingMode()),
								convertByteOrder(l_cola2Variant.getByteOrder()), null);
						if (l_deserializeCoLa2Telegram != null)
						{
							l_command = l_deserializeCoLa2Telegram.m_command;
						}
					}

				}

				// PE and PX commands are filtered out, all others pass
				if (l_command != null && (l_command == Command.PE || l_command == Command.PX))
				{
					return FilterResult.FILTERED_OUT;
				}

			}
			catch (Throwable t)
			{
				// errors are ignored, the data passes
			}
		}
		return FilterResult.PASSED;

	}

	/**
	 * Every dialect other than COLA_A maps to COLA_B.
	 */
	private CoLaDialect convertColaDialect(ColaDialect dialect)
	{
		if (dialect.equals(ColaDialect.COLA_A))
		{
			return CoLaDialect.COLA_A;
		}
		else
		{
			return CoLaDialect.COLA_B;
		}
	}

	/**
	 * Any value other than LITTLE_ENDIAN maps to BIG_ENDIAN; a null argument throws from equals,
	 * which the catch in test turns into PASSED.
	 */
	private ByteOrder convertByteOrder(de.galrivio.sopas.scl.ByteOrder byteOrder)
	{
		if (byteOrder.equals(de.galrivio.sopas.scl.ByteOrder.LITTLE_ENDIAN))
		{
			return ByteOrder.LITTLE_ENDIAN;
		}
		else
		{
			return ByteOrder.BIG_ENDIAN;
		}
	}

	/**
	 * Every mode other than BY_INDEX maps to BY_NAME.
	 */
	private AddressingMode convertColaAddressingMode(ColaAddressingMode mode)
	{
		if (mode.equals(ColaAddressingMode.BY_INDEX))
		{
			return AddressingMode.BY_INDEX;
		}
		else
		{
			return AddressingMode.BY_NAME;
		}
	}


}
