package de.galrivio.sopas.et.foptopdf.apiimpl;

import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Clone of java.util.ResourceBundle to cope localized ressources.
 */
public class LocalizedResource {
	private final static Logger LOG = Logger.getLogger(LocalizedResource.class
			.getName());

	private LocalizedResource() {
	}

	
	/**
	 * Search for a localized resource, e.g. an XSLT sheet. Candidates are
	 * tried from the most specific to the most general name for the default
	 * Locale (language, country and variant appended to the base name), and
	 * finally the base name without any localization. If none is found, a
	 * MissingResourceException is thrown.
	 * 
	 * 
	 * @param baseName
	 * @param suffix
	 * @return
	 */
	public static InputStream getResourceAsStream(String baseName,
			String suffix) {
		return getResourceAsStream(baseName, suffix, Locale.getDefault());
	}

	private static InputStream getResourceAsStream(String baseName,
			String suffix, Locale locale) {
		return getResourceAsStream(baseName, suffix, locale, ClassLoader
				.getSystemClassLoader());
	}

	private static InputStream getResourceAsStream(String baseName,
			String suffix, Locale locale, ClassLoader client) {

		// Candidate order is the requested locale's names, most specific first, then the default
		// locale's names, then the bare base name. For example, de_DE with default en_US and
		// suffix ".xsl" gives xml2fo_de_DE.xsl, xml2fo_de.xsl, xml2fo_en_US.xsl, xml2fo_en.xsl,
		// then xml2fo.xsl.
		List<Object> myfiles = createResourceNames(baseName, locale);
		// Skipping an equal default locale avoids trying the same names twice.
		if (!Locale.getDefault().equals(locale)) {
			myfiles.addAll(createResourceNames(baseName, Locale.getDefault()));
		}
		myfiles.add(baseName);

		InputStream result = null;
		for (Iterator<?> iter = myfiles.iterator(); iter.hasNext();) {
			String tryme = (String) iter.next() + suffix;
			LOG.log(Level.INFO, "Trying " + tryme);
			// The first stream found is returned open, and the caller must close it.
			result = client.getResourceAsStream(tryme);
			if (result != null)
				return result;
		}
		LOG.log(Level.SEVERE, "Can't find resource for base name " + baseName
				+ ", locale " + locale);
		// Thrown only after every candidate is missing.
		throw new MissingResourceException("Can't find resource for base name "
				+ baseName + ", locale " + locale, baseName + "_" + locale, "");
	}

	private static List<Object> createResourceNames(String baseName, Locale l) {
		List<Object> result = new LinkedList<Object>();
		// candidate names are built from general to specific, e.g.
		// gewse-fo2pdf_de
		// gewse-fo2pdf_de_DE

		int llen, cclen, vvlen;

		String ll = l.getLanguage();
		llen = ll.length();
		String cc = l.getCountry();
		cclen = cc.length();
		String vv = l.getVariant();
		vvlen = vv.length();

		// an empty locale yields no localized names
		if (llen + cclen + vvlen == 0)
			return result;

		// create a suitable StringBuffer
		StringBuffer temp = new StringBuffer(baseName);
		temp.append('_');
		temp.append(ll);
		// fill the first step into the result
		if (llen > 0)
			result.add(temp.toString());
		// fill the second
		if (cclen + vvlen != 0) {
			// With no country but a variant, this gives a double underscore, as in xml2fo_de__var,
			// and no country-level name is added.
			temp.append('_');
			temp.append(cc);
			if (cclen > 0)
				result.add(temp.toString());
			// fill the third
			if (vvlen != 0) {
				temp.append('_');
				temp.append(vv);
				result.add(temp.toString());
			}
		}

		// most specific name first
		Collections.reverse(result);
		return result;
	}
	
	/** Looks up xml2fo.xsl for a Scottish English locale. */
	public static void main(String[] args) {
		LocalizedResource.getResourceAsStream("xml2fo", ".xsl", new Locale("en", "gb", "scottish"));
	}

}
