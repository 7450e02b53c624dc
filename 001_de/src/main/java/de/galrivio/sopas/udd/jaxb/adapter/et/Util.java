/*
 * Turns parsed device-description XML into values the adapters use: number literals in hex, octal
 * or decimal form, access rights as integer user levels, read/write directions, and lists of
 * element names. Three JAXB contexts are each created once, lazily, under the class lock, and then
 * reused by the stream readers that unmarshal devices (optionally decrypted), conditions and jar
 * descriptions. getCIDElements flattens the block, group and element tree into entries tagged with
 * dotted paths. The list methods filter that flat list by element type, and by variant filter for
 * variables, methods and events. A vector variable expands into one indexed name per slot.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.udd.jaxb.cid.Device;
import de.galrivio.sopas.udd.jaxb.cid.ObjectFactory;
import de.galrivio.sopas.udd.jaxb.cid.StRWDirection;
import de.galrivio.sopas.udd.jaxb.cid.TBlock;
import de.galrivio.sopas.udd.jaxb.cid.TCID;
import de.galrivio.sopas.udd.jaxb.cid.TEventOut;
import de.galrivio.sopas.udd.jaxb.cid.TFile;
import de.galrivio.sopas.udd.jaxb.cid.TGroup;
import de.galrivio.sopas.udd.jaxb.cid.TMethodIn;
import de.galrivio.sopas.udd.jaxb.cid.TVariable;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;
import de.galrivio.sopas.udd.jaxb.conditions.Conditions;
import de.galrivio.sopas.udd.jaxb.sddpackage.JarDescriptionType;
import de.galrivio.sopas.utils.numberformats.SopasHexFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public final class Util {
		
	/**
	 * Each context stays null until its init method runs, and is then reused for the life of the
	 * class.
	 */
	private static JAXBContext ms_uddContext;
	private static JAXBContext ms_conditionsContext;
	private static JAXBContext ms_sddpackageContext;

	
	private Util() {
		super();
	}

	/**
	 * The prefix picks the radix: "0x" or "0X" is hex, a leading "0" with more characters is
	 * octal, and anything else is decimal. So "0x1F" gives 31, "017" gives 15 and "0" is read as
	 * decimal 0. Out-of-range input throws NumberFormatException and does not wrap: "0xFF" fails
	 * because 255 exceeds the byte range.
	 */
	static byte parseSopasByte(final String p_value) {
		
		byte l_ret;
		if (isHex(p_value)) {
			l_ret = Byte.parseByte(p_value.substring(2), 16);
		} else if (isOctal(p_value)) {
			l_ret = Byte.parseByte(p_value.substring(1), 8);
		} else {
			l_ret = Byte.parseByte(p_value);
		}
		
		return l_ret;
	}
	
	/**
	 * Uses the same prefix rules as parseSopasByte, limited to the short range, so "0x7FFF" works
	 * but "0x8000" throws.
	 */
	static short parseSopasShort(final String p_value) {
		
		short l_ret;
		if (isHex(p_value)) {
			l_ret = Short.parseShort(p_value.substring(2), 16);
		} else if (isOctal(p_value)) {
			l_ret = Short.parseShort(p_value.substring(1), 8);
		} else {
			l_ret = Short.parseShort(p_value);
		}
		
		return l_ret;
	}
	
	/**
	 * Uses the same prefix rules; "0x7FFFFFFF" is the largest accepted hex value and "0x80000000"
	 * throws NumberFormatException.
	 */
	static int parseSopasInteger(final String p_value) {
		
		int l_ret;
		if (isHex(p_value)) {
			l_ret = Integer.parseInt(p_value.substring(2), 16);
		} else if (isOctal(p_value)) {
			l_ret = Integer.parseInt(p_value.substring(1), 8);
		} else {
			l_ret = Integer.parseInt(p_value);
		}		
		return l_ret;
	}
	
	static long parseSopasLong(final String p_value) {
		
		// strip an optional long suffix
		String l_parsableString = p_value;
		if (p_value.endsWith("L") || p_value.endsWith("l")) {
			l_parsableString = p_value.substring(0, p_value.length() - 1);
		}
		long l_ret;
		if (isHex(l_parsableString)) {
			l_ret = Long.parseLong(l_parsableString.substring(2), 16);
		} else if (isOctal(l_parsableString)) {
			l_ret = Long.parseLong(l_parsableString.substring(1), 8);
		} else {
			l_ret = Long.parseLong(l_parsableString);
		}
		
		return l_ret;
	}

	/**
	 * Uses the same prefix rules with no range limit; a bare "0x" leaves an empty string and
	 * throws NumberFormatException.
	 */
	static BigInteger parseSopasBigInteger(final String p_value) {
		
		BigInteger l_ret;
		if (isHex(p_value)) {
			l_ret = new BigInteger(p_value.substring(2), 16);
		} else if (isOctal(p_value)) {
			l_ret = new BigInteger(p_value.substring(1), 8);
		} else {
			l_ret = new BigInteger(p_value);
		}		
		return l_ret;
	}
	
	/**
	 * Any constant without a matching case maps to -1. A null argument throws
	 * NullPointerException, because a switch on a null enum does.
	 */
	static int valueOf(final StStandardAccessRight p_value) {
		
		int l_ret;
		switch(p_value) {
		case RUN: 
			l_ret = DAUserLevel.RUN.intValue();
			break;
		case OPERATOR: 
			l_ret = DAUserLevel.OPERATOR.intValue();
			break;
		case MAINTENANCE:
			l_ret = DAUserLevel.MAINTENANCE.intValue();
			break;
		case AUTHORIZED_CLIENT:
			l_ret = DAUserLevel.AUTHORIZEDCLIENT.intValue();
			break;
		case SERVICE: 
			l_ret = DAUserLevel.SERVICE.intValue();
			break;
		case SICK_SERVICE:
			l_ret = DAUserLevel.SICKSERVICE.intValue();
			break;
		case PRODUCTION: 
			l_ret = DAUserLevel.PRODUCTION.intValue();
			break;
		case DEVELOPER: 
			l_ret = DAUserLevel.DEVELOPER.intValue();
			break;
		default: 
			l_ret = -1;
			break;
		}
		
		return l_ret;
	}
	
	/**
	 * Only BIDIRECTIONAL keeps its meaning; every other constant falls back to OUTPUT, and null
	 * throws NullPointerException.
	 */
	static IVariableType.RWDirection valueOf(final StRWDirection p_value) {
		
		IVariableType.RWDirection l_ret;
		switch (p_value) {
		case BIDIRECTIONAL: 
			l_ret = IVariableType.RWDirection.BIDIRECTIONAL;
			break;
		case OUTPUT:
			l_ret = IVariableType.RWDirection.OUTPUT;
			break;
		default: 
			l_ret = IVariableType.RWDirection.OUTPUT;
		}
		
		return l_ret;
	}
	
	/**
	 * Being synchronized together with the null check means concurrent first callers build the
	 * context only once.
	 */
	public static synchronized void initUddJaxbContext() throws JAXBException {
		
		if (ms_uddContext == null) {
			ms_uddContext = JAXBContext.newInstance("de.galrivio.sopas.udd.jaxb.cid", ObjectFactory.class.getClassLoader());
		}
	}
	
	public static synchronized void initConditionsJaxbContext() throws JAXBException {
		
		if (ms_conditionsContext == null) {
			ms_conditionsContext = JAXBContext.newInstance("de.galrivio.sopas.udd.jaxb.conditions", de.galrivio.sopas.udd.jaxb.conditions.ObjectFactory.class.getClassLoader());
		}
	}
	
	public static synchronized void initSddPackageJaxbContext() throws JAXBException {
		
		if (ms_sddpackageContext == null) {
			ms_sddpackageContext = JAXBContext.newInstance("de.galrivio.sopas.udd.jaxb.sddpackage", de.galrivio.sopas.udd.jaxb.sddpackage.ObjectFactory.class.getClassLoader());
		}
	}
	
	/**
	 * When p_encrypted is set, the input is wrapped in a decrypting stream, and security failures
	 * are rethrown as IOException. The whole stream is copied into memory before unmarshalling,
	 * and p_in is left open for the caller.
	 */
	public static Device createDeviceFromStream(final InputStream p_in, final boolean p_encrypted) throws IOException
	{		
		InputStream l_is;
		if (p_encrypted) {
			try {
				l_is = Crypt.createDecryptingInputStream(p_in);
			} catch (GeneralSecurityException l_gse) {
				throw new IOException("Can't read encrypted device description", l_gse);
			}
		} else {
			l_is = p_in;
		}
		
		try {
			
			// Must run before ms_uddContext is read, because the field may still be null.
			initUddJaxbContext();
			
			final Unmarshaller l_unmarshaller = ms_uddContext.createUnmarshaller();
			final ByteArrayOutputStream l_baos = new ByteArrayOutputStream(1000 * 1024);
			final byte[] l_buffer = new byte[1000 * 1024];
			
			int r;
			// Copies exactly r bytes from each read until end of stream; the buffer grows past its
			// 1000 KiB start if needed.
			while ((r = l_is.read(l_buffer)) != -1) {
				l_baos.write(l_buffer, 0, r);
			}
			
			// The cast expects a Device root element; any other root throws ClassCastException.
			return (Device)l_unmarshaller.unmarshal(new ByteArrayInputStream(l_baos.toByteArray()));
		} catch (JAXBException l_je) {
			throw new IOException("Can't read Device Description(" + l_je.getMessage() + " / Cause: " + l_je.getCause(), l_je);
		}
	}
	
	/**
	 * Unmarshals straight from the stream, with no buffering and no decryption.
	 */
	public static Conditions createConditionsFromStream(final InputStream p_in) throws IOException
	{	
		try {
			initConditionsJaxbContext();
			
			final Unmarshaller l_unmarshaller = ms_conditionsContext.createUnmarshaller();
			
			return (Conditions)l_unmarshaller.unmarshal(p_in);
		} catch (JAXBException l_je) {
			throw new IOException("Can't read Device Description", l_je);
		}
	}
	
	public static JarDescriptionType createJarDescriptionFromStream(final InputStream p_in) throws IOException
	{	
		try {
			initSddPackageJaxbContext();
			final Unmarshaller l_unmarshaller = ms_sddpackageContext.createUnmarshaller();
			return (JarDescriptionType)l_unmarshaller.unmarshal(p_in);
		} catch (JAXBException l_je) {
			throw new IOException("Can't read Jar Description", l_je);
		}
	}

	/**
	 * Variables whose variants map passes the filter are listed. A vector variable adds its
	 * expanded slot names instead of its plain name, and the result is read-only.
	 */
	public static List<String> listVariables(final TCID p_root, final IVariantFilter p_filter) {
		
		final ArrayList<String> l_ret = new ArrayList<String>();
		
		for (final CIDElement l_cido : getCIDElements(p_root)) {
		
			final Object l_eo = l_cido.m_cidElement;
			
			if (l_eo instanceof TVariable) {
				
				final TVariable l_tVariable = (TVariable)l_eo;
				final String l_variantsMap = l_tVariable.getVariantsMap();
			
				if (p_filter.accept(l_variantsMap)) {
					
					if (l_tVariable.getVector() != null) {
						resolveVectorNames(l_tVariable, l_ret);
						continue;
					}
					
					final String l_name = l_tVariable.getName();

					l_ret.add(l_name);
				}
			}
		}
		
		return Collections.unmodifiableList(l_ret);
	}

	/**
	 * Collects the names of file elements in the order getCIDElements returns them, as a read-only
	 * list.
	 */
	public static List<String> listFiles(final TCID p_root, final IVariantFilter p_filter)
	{
		final ArrayList<String> l_ret = new ArrayList<String>();
		
		for (final CIDElement l_cido : getCIDElements(p_root)) {

			final Object l_eo = l_cido.m_cidElement;
			if (l_eo instanceof TFile) {
				
				final String l_name = ((TFile)l_eo).getName();
				
				l_ret.add(l_name);
			}
		}
		
		return Collections.unmodifiableList(l_ret);
	}

	/**
	 * Collects the methods whose variants map passes the filter, in tree order, as a read-only
	 * list.
	 */
	public static List<String> listMethods(final TCID p_root, final IVariantFilter p_filter)
	{
		final ArrayList<String> l_ret = new ArrayList<String>();
		
		for (final CIDElement l_cido : getCIDElements(p_root)) {

			final Object l_eo = l_cido.m_cidElement;
			
			if (l_eo instanceof TMethodIn) {

				final String l_variantsMap = ((TMethodIn)l_eo).getVariantsMap();
			
				if (p_filter.accept(l_variantsMap)) {
					
					final String l_name = ((TMethodIn)l_eo).getName();
					
					l_ret.add(l_name);
				}
			}
		}
		
		return Collections.unmodifiableList(l_ret);
	}
	
	public static List<String> listEvents(final TCID p_root, final IVariantFilter p_filter)
	{
		final ArrayList<String> l_ret = new ArrayList<String>();
		
		for (final CIDElement l_cido : getCIDElements(p_root)) {

			final Object l_eo = l_cido.m_cidElement;
			
			if (l_eo instanceof TEventOut) {

				final String l_variantsMap = ((TEventOut)l_eo).getVariantsMap();
			
				if (p_filter.accept(l_variantsMap)) {
					
					final String l_name = ((TEventOut)l_eo).getName();
					
					l_ret.add(l_name);
				}
			}
		}
		
		return Collections.unmodifiableList(l_ret);
	}

	/**
	 * The vector attribute is read as a plain decimal with Integer.parseInt, not with the Sopas
	 * prefix rules. A size of 3 adds three names for indices 0, 1 and 2, a size of 0 or less adds
	 * nothing, and non-numeric text throws.
	 */
	static void resolveVectorNames(final TVariable p_variable, final List<String> dest) {
		
		final int l_size = Integer.parseInt(p_variable.getVector());
	
		for (int i=0; i<l_size; ++i) {
			dest.add(appendVectorIndex(p_variable.getName(), i));
		}
	}

	/**
	 * Builds name + "_" + the index formatted by SopasHexFormat with the "0000" pattern, using a
	 * new formatter on each call.
	 */
	static String appendVectorIndex(final String p_name, final int p_index) {
		
		final NumberFormat l_nf = new SopasHexFormat("0000");
		final StringBuilder l_builder = new StringBuilder(p_name);
		
		l_builder.append("_");
		l_builder.append(l_nf.format(p_index));
		
		return l_builder.toString();
	}
	
	/**
	 * This check must run before isOctal in the parsers, because every "0x" literal also starts
	 * with "0".
	 */
	private static boolean isHex(final String p_s) {
		
		boolean l_ret = true;
		if (!(p_s.startsWith("0x") || p_s.startsWith("0X"))) {
			l_ret = false;
		}
		
		return l_ret;
	}
	
	private static boolean isOctal(final String p_s) {
		
		boolean l_ret = true;
		// The length test keeps a lone "0" decimal; a signed literal such as "-017" is not treated
		// as octal.
		if (!(p_s.length() > 1 && p_s.startsWith("0"))) {
			l_ret = false;
		}
			
		return l_ret;
	}

	/**
	 * Walks blocks, then groups, then elements, skipping objects of any other type at each level.
	 * Each path is "block.group.element", and document order is kept.
	 */
	static List<CIDElement> getCIDElements(final TCID p_root)
	{
		final List<CIDElement> l_ret = new ArrayList<CIDElement>();
		final List<?> l_blockObjects = p_root.getBlock();
		
		for (final Object l_bo : l_blockObjects) {

			
			if (l_bo instanceof TBlock) {
				
				final List<?> l_groupObjects = ((TBlock)l_bo).getGroup();
				
				for (final Object l_go : l_groupObjects) {
					
					if (l_go instanceof TGroup) {
						
						final List<Object> l_elementObjects = ((TGroup)l_go).getVariableOrEventOutOrMethodIn();
						
						for (final Object l_eo : l_elementObjects) {

							if (l_eo instanceof TVariable) {
								
								final String l_path = ((TBlock)l_bo).getName() + "." + ((TGroup)l_go).getName() + "." + ((TVariable)l_eo).getName();
								final CIDElement l_cidElement = new CIDElement(l_path, l_eo);
								l_ret.add(l_cidElement);
							}							
							if (l_eo instanceof TMethodIn) {

								final String l_path = ((TBlock)l_bo).getName() + "." + ((TGroup)l_go).getName() + "." + ((TMethodIn)l_eo).getName();
								final CIDElement l_cidElement = new CIDElement(l_path, l_eo);
								l_ret.add(l_cidElement);
							}							
							if (l_eo instanceof TEventOut) {
							
								final String l_path = ((TBlock)l_bo).getName() + "." + ((TGroup)l_go).getName() + "." + ((TEventOut)l_eo).getName();
								final CIDElement l_cidElement = new CIDElement(l_path, l_eo);
								l_ret.add(l_cidElement);
							}			
							if (l_eo instanceof TFile) {
							
								final String l_path = ((TBlock)l_bo).getName() + "." + ((TGroup)l_go).getName() + "." + ((TFile)l_eo).getName();
								final CIDElement l_cidElement = new CIDElement(l_path, l_eo);
								l_ret.add(l_cidElement);
							}			
						}
					}
				}
			}
		}
		
		return l_ret;
	}
	
	/**
	 * Pairs a description element with its dotted path, so callers can test the element's type and
	 * still know its full name.
	 */
	static final class CIDElement {
		
		final Object m_cidElement;
		final String m_fullName;

		CIDElement(final String p_path, final Object p_cidElement) {
			super();
			m_fullName = p_path;
			m_cidElement = p_cidElement;
		}
	}
}
