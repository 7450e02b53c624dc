/*
 * Converts connection settings that use index addressing into equivalent settings that use name
 * addressing.
 */
package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;

public class SopasSystemUtils
{

	/**
	 * The input is never modified. A new object is built only for a Cola or Cola2 variant in
	 * BY_INDEX mode whose subtype is TCP, USB or serial. Each copy is made by that subtype's
	 * Builder, seeded from the existing settings and with only the addressing mode overridden. For
	 * example, ColaTCP settings in BY_INDEX mode come back as new ColaTCP settings in BY_NAME
	 * mode, while anything else returns the same reference.
	 */
	public static Settings ensureByNameAddressing(final Settings settings)
	{
		Settings l_settings = settings;
		// The variant is tested before calling toColaVariant, so the conversion runs only on
		// matching settings. Because of the else-if, Cola2 is examined only when this condition is
		// false.
		if (settings.isColaVariant() && settings.toColaVariant().getColaAddressingMode().equals(ColaAddressingMode.BY_INDEX))
		{
			ColaSettings l_colaSettings = settings.toColaVariant();
			if (l_colaSettings.isColaTCPVariant())
				l_settings = new ColaTCPSettings.Builder(l_colaSettings.toColaTCPVariant()).colaAddressingMode(ColaAddressingMode.BY_NAME).build();
			else if (l_colaSettings.isColaUSBVariant())
				l_settings = new ColaUSBSettings.Builder(l_colaSettings.toColaUSBVariant()).colaAddressingMode(ColaAddressingMode.BY_NAME).build();
			else if (l_colaSettings.isColaSerialVariant())
				l_settings = new ColaSerialSettings.Builder(l_colaSettings.toColaSerialVariant()).colaAddressingMode(ColaAddressingMode.BY_NAME).build();
		}
		else if (settings.isCola2Variant() && settings.toCola2Variant().getColaAddressingMode().equals(ColaAddressingMode.BY_INDEX))
		{
			Cola2Settings l_cola2Settings = settings.toCola2Variant();
			if (l_cola2Settings.isCola2TCPVariant())
				l_settings = new Cola2TCPSettings.Builder(l_cola2Settings.toCola2TCPVariant()).colaAddressingMode(ColaAddressingMode.BY_NAME).build();
			else if (l_cola2Settings.isCola2USBVariant())
				l_settings = new Cola2USBSettings.Builder(l_cola2Settings.toCola2USBVariant()).colaAddressingMode(ColaAddressingMode.BY_NAME).build();
			else if (l_cola2Settings.isCola2SerialVariant())
				l_settings = new Cola2SerialSettings.Builder(l_cola2Settings.toCola2SerialVariant()).colaAddressingMode(ColaAddressingMode.BY_NAME).build();
		}
		// If no branch matched, this is still the caller's original settings object.
		return l_settings;
	}
}
