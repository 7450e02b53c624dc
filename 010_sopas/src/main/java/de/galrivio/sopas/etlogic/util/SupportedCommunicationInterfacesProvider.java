/*
 * Decides which interface types can be offered when creating communication settings, based on the
 * process bitness reported by an IBitnessRetriever.
 */
package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.settingseditor.InterfaceType;
import de.galrivio.sopas.sopaset.IBitnessRetriever;
import de.galrivio.sopas.sopaset.RuntimeInfo;

import java.util.EnumSet;

/**
 * This class is for configuring the set of communication interfaces available
 * for creating communication settings objects.
 */
public class SupportedCommunicationInterfacesProvider
{
	/**
	 * Defaults to RuntimeInfo.getBitness and can be replaced through setBitnessRetriever.
	 */
	private IBitnessRetriever m_bitnessRetriever;

	public SupportedCommunicationInterfacesProvider()
	{
		m_bitnessRetriever = () -> RuntimeInfo.getBitness();
	}

	public EnumSet<InterfaceType> obtainSupportedCommunicationInterfaces()
	{
		String l_bitness = m_bitnessRetriever.getBitness();

		// Only the exact string "64" selects the 64-bit set. Any other value, including "32" or an
		// empty string, falls through to the 32-bit set.
		if (l_bitness.equals("64"))
		{
			return obtain64BitSupportedCommunicationInterfaces();
		}
		else // Defaulting to 32-bit
		{
			return obtain32BitSupportedCommunicationInterfaces();
		}
	}

	/**
	 * Both bitness branches currently return every InterfaceType, as a new EnumSet on each call.
	 */
	private EnumSet<InterfaceType> obtain64BitSupportedCommunicationInterfaces()
	{
		return EnumSet.allOf(InterfaceType.class);
	}

	private EnumSet<InterfaceType> obtain32BitSupportedCommunicationInterfaces()
	{
		return EnumSet.allOf(InterfaceType.class);
	}

	/**
	 * Takes effect on the next obtainSupportedCommunicationInterfaces call, because bitness is
	 * read on each call.
	 */
	public void setBitnessRetriever(IBitnessRetriever bitnessRetriever) {
		m_bitnessRetriever = bitnessRetriever;
	}
}
