/*
 * Orders device idents by name ignoring case, then by version, then by build info. Versions are
 * parsed into NumberedVersion or StringVersion, or for the VISIC620 device also into a date-based
 * VisicVersion, and are compared with Version.compareTo. A missing version becomes a fixed
 * NumberedVersion whose parts are all 0.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

import de.galrivio.sopas.framework.sdd.database.BuildInfoComparator;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class IdentComparator implements Comparator<Ident>, Serializable {

	private static final Logger LOG = Logger.getLogger(IdentComparator.class.getName());

	private static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("dd.MM.yy");
	private static final SimpleDateFormat LONG_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	private static final SimpleDateFormat VISIC_DATE_FORMAT = new SimpleDateFormat("yyMMdd");

	private static final int FIRST = 0;

	private static final int BOTH_ARE_EQUAL = 0;

	private static final BuildInfoComparator BUILD_INFO_COMPARATOR = new BuildInfoComparator();

	/**
	 * Returned for null or empty versions: no type, all parts 0, and the epoch as the date.
	 */
	private static final Version EMPTY_VERSION = new NumberedVersion(VersionType.NO_TYPE, 0,0,0,0, new Date(0));

	/**
	 * Compares two Ident objects by name, version and build info.
	 * 
	 * @param firstIdent first Ident
	 * @param secondIdent second Ident
	 * @return negative, zero or positive value if the first Ident is less than, equal to or greater than the second
	 */
	@Override
	public int compare( Ident firstIdent, Ident secondIdent ) {
		return compareIdents( firstIdent, secondIdent );
	}


	public static int compareIdents( Ident firstIdent, Ident secondIdent ) {
		String l_firstName = firstIdent.getName();
		String l_secondName = secondIdent.getName();
		// Names decide first, ignoring case; only equal names reach the version comparison.
		if ( l_firstName.compareToIgnoreCase( l_secondName ) != BOTH_ARE_EQUAL ) {
			return l_firstName.compareToIgnoreCase( l_secondName );
		}
		// Exact, case-sensitive match on the first name, so "visic620" takes the normal path even
		// though the names compare equal ignoring case.
		if( "VISIC620".equals(l_firstName) ) {
			return compareVisicVersions( firstIdent, secondIdent );
		}
		int l_comparedVersions = compareVersion( firstIdent, secondIdent );
		if ( l_comparedVersions != BOTH_ARE_EQUAL ) {
			return l_comparedVersions;
		}
		// Arguments are swapped, so idents with equal versions fall back to the reverse of
		// BUILD_INFO_COMPARATOR's ordering.
		return BUILD_INFO_COMPARATOR.compare( secondIdent.getBuildInfo(), firstIdent.getBuildInfo() );
	}

	private static int compareVisicVersions(Ident firstIdent, Ident secondIdent) {
		Version l_firstVersion = parseAsVisicVersion( firstIdent.getVersion() );
		Version l_secondVersion = parseAsVisicVersion( secondIdent.getVersion() );
		return l_firstVersion.compareTo(l_secondVersion);
	}

	/**
	 * A version that parses as numbered is used as is; otherwise exactly three
	 * underscore-separated parts, with a yyMMdd third part, give a VisicVersion, and anything else
	 * gives a NORMAL StringVersion of the whole text.
	 */
	private static Version parseAsVisicVersion(String version) {
		Version l_parsedVersion = parseAsVersion(version);
		if(l_parsedVersion instanceof NumberedVersion ) {
			return l_parsedVersion;
		}
		try {
			String[] l_splittedVersion = version.split("_");
			if(l_splittedVersion.length == 3){
				Date l_date = VISIC_DATE_FORMAT.parse(l_splittedVersion[2]);
				return new VisicVersion( VersionType.NORMAL, l_date );
			}
		}catch (ParseException e) {
			// an unparsable date falls back to a string version
		}
		return new StringVersion(VersionType.NORMAL, version);
	}


	private static int compareVersion( Ident firstIdent, Ident secondIdent ) {
		Version l_firstVersion = parseAsVersion( firstIdent.getVersion() );
		Version l_secondVersion = parseAsVersion( secondIdent.getVersion() );
		return l_firstVersion.compareTo(l_secondVersion);
	}


	private static Version parseAsVersion(String version) {
		// Also keeps charAt(FIRST) below from failing on an empty string.
		if(version == null || version.length() == 0 ) {
			LOG.warning("Version is empty...will return default version");
			return EMPTY_VERSION;
		}
		// The first character selects the type, and the text returned by skipTypeCharacter is what
		// gets split and parsed; an untyped version is stored as NORMAL.
		VersionType l_versionType = VersionType.valueOf(version.charAt(FIRST));
		String l_converted = l_versionType.skipTypeCharacter(version);
		if(VersionType.NO_TYPE.equals(l_versionType)) {
			l_versionType = VersionType.NORMAL;
		}
		try {
			// The part before the first dash holds up to four dot-separated numbers; missing ones
			// stay 0 and any beyond four are ignored, so "2.5" gives major 2, minor 5, update 0
			// and build 0.
			String[] l_splittedVersion = l_converted.split("-");
			String l_versionNumbers = l_splittedVersion[0];
			StringTokenizer l_versionTokenizer = new StringTokenizer( l_versionNumbers, "." );
			int	l_majorVersion = 0;
			int l_minorVersion = 0;
			int l_updateVersion = 0;
			int l_buildVersion = 0;
			if ( l_versionTokenizer.hasMoreTokens() ) {
				l_majorVersion = Integer.parseInt( l_versionTokenizer.nextToken().trim() );
			}
			if ( l_versionTokenizer.hasMoreTokens() ) {
				l_minorVersion = Integer.parseInt( l_versionTokenizer.nextToken().trim() );
			}
			if ( l_versionTokenizer.hasMoreTokens() ) {
				l_updateVersion = Integer.parseInt( l_versionTokenizer.nextToken().trim() );
			}
			if ( l_versionTokenizer.hasMoreTokens() ) {
				l_buildVersion = Integer.parseInt( l_versionTokenizer.nextToken().trim() );
			}
			Date l_date = parseDate(l_splittedVersion);				
			return new NumberedVersion( l_versionType, l_majorVersion, l_minorVersion, l_updateVersion, l_buildVersion, l_date );
		}catch (NumberFormatException e) {
			return new StringVersion(l_versionType, version);
		}
	}




	/**
	 * The second dash-separated part is tried as dd.MM.yy, then as dd.MM.yyyy; a missing part, or
	 * text that neither pattern parses, gives the epoch.
	 */
	private static Date parseDate(String[] splittedVersion) {
		if(splittedVersion.length < 2) {
			return new Date(0);
		}
		String l_versionDate = splittedVersion[1];
		try {
			return SHORT_DATE_FORMAT.parse(l_versionDate);
		} catch (ParseException e) {
			try {
				return LONG_DATE_FORMAT.parse(l_versionDate);
			} catch (ParseException e1) {
				return new Date(0);
			}
		}
	}

}
