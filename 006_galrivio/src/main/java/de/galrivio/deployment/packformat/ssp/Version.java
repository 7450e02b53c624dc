package de.galrivio.deployment.packformat.ssp;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
	Version information used within SSP files. Immutable and comparable.
*/
public final class Version implements Comparable<Version> {
	private static final int MAJOR_VERSION_MIN_VALUE = 0;
	private static final int MAJOR_VERSION_MAX_VALUE = 999;
	
	private static final int MINOR_VERSION_MIN_VALUE = 0;
	private static final int MINOR_VERSION_MAX_VALUE = 999;
	
	private static final int REVISION_MIN_VALUE = 0;
	private static final int REVISION_MAX_VALUE = 999;
	
	private static final int BUILD_MIN_VALUE = 0;
	private static final int BUILD_MAX_VALUE = 999999;

	private static final String DELIMITER = ".";
	private static final char SCOPE_RELEASE = 'V';
	private static final char SCOPE_DEVELOPMENT = 'D';

	private static final DecimalFormat LONG_FORMAT_3 = new DecimalFormat("000");
	private static final DecimalFormat LONG_FORMAT_6 = new DecimalFormat("000000");
	
	private static final DecimalFormat SHORT_FORMAT = new DecimalFormat("##0");
	
	/**
	 * This is only a quick lower bound; the token count and number parsing in parse do the actual
	 * format checks.
	 */
	private static final int MIN_LENGTH = 

		// e.g. V9.9.9.9 has min length of 8
		8;

	/**
	 *  Different scopes for the SSP file depending on release or development state. 
	 */
	public enum Scope {
		RELEASE, 
		DEVELOPMENT
	}
	
	// Instance members
	private final Scope m_scope;
	private final int m_majorVersion;
	private final int m_minorVersion;
	private final int m_revision;
	private final int m_build;
	
	private Version(final Scope scope, final int majorVersion, final int minorVersion, final int revision, final int build) {
		// Parts are limited to 0..999 and the build to 0..999999, which keeps the differences
		// returned by compareTo far from int overflow.
		if(scope == null
			|| majorVersion < MAJOR_VERSION_MIN_VALUE
			|| majorVersion > MAJOR_VERSION_MAX_VALUE
			|| minorVersion < MINOR_VERSION_MIN_VALUE
			|| minorVersion > MINOR_VERSION_MAX_VALUE
			|| revision < REVISION_MIN_VALUE
			|| revision > REVISION_MAX_VALUE
			|| build < BUILD_MIN_VALUE
			|| build > BUILD_MAX_VALUE) {
			throw new IllegalArgumentException("Invalid version number");
		}
		this.m_scope = scope;
		this.m_majorVersion = majorVersion;
		this.m_minorVersion = minorVersion;
		this.m_revision = revision;
		this.m_build = build;
	}
	
	public Scope getScope() {
		return this.m_scope;
	}
	
	public int getMajorVersion() {
		return this.m_majorVersion;
	}
	
	public int getMinorVersion() {
		return this.m_minorVersion;
	}
	
	public int getRevision() {
		return this.m_revision;
	}
	
	public int getBuild() {
		return this.m_build;
	}

	public String toString() {
		return toShortString();
	}
	
	public String toShortString() {
		return toString(SHORT_FORMAT, SHORT_FORMAT);
	}
	
	public String toLongString() {
		return toString(LONG_FORMAT_3, LONG_FORMAT_6);
	}
	
	private String toString(final DecimalFormat versionFormat, final DecimalFormat buildFormat) {
		return (getScope() == Scope.RELEASE ? SCOPE_RELEASE : SCOPE_DEVELOPMENT)
			+ versionFormat.format(getMajorVersion())
			+ DELIMITER
			+ versionFormat.format(getMinorVersion())
			+ DELIMITER
			+ versionFormat.format(getRevision())
			+ DELIMITER
			+ buildFormat.format(getBuild());
	}
	
	// Util methods
	public int hashCode() {
		// Scope adds 1 for development, so versions that differ only in scope get hashes one
		// apart.
		return ((getScope() == Scope.DEVELOPMENT) ? 1 : 0) + 37 * getMajorVersion() + 23 * getMinorVersion() + 31 * getRevision() + 43 * getBuild();
	}
	
	public boolean equals(final Object obj) {
		boolean ret;
		if(obj == this) {
			ret = true;
		} else if(obj == null) {
			ret = false;
		} else if(!(obj instanceof Version)) {
			ret = false;
		} else if(obj.hashCode() != hashCode()) {
			ret = false;
		} else {
			final Version             l_obj = (Version)obj;
			ret = getMajorVersion() == l_obj.getMajorVersion()
				&& getMinorVersion() == l_obj.getMinorVersion()
				&& getRevision() == l_obj.getRevision()
				&& getBuild() == l_obj.getBuild();
		}
		return ret;
	}
	
	public int compareTo(final Version o) {
		if(getScope() != o.getScope()) {
			return getScope() == Scope.RELEASE ? 1 : -1;
		} else if(getMajorVersion() != o.getMajorVersion()) {
			return getMajorVersion() - o.getMajorVersion();
		} else if(getMinorVersion() != o.getMinorVersion()) {
			return getMinorVersion() - o.getMinorVersion();
		} else if(getRevision() != o.getRevision()) {
			return getRevision() - o.getRevision();
		} else {
			return getBuild() - o.getBuild();
		}
	}

	public static Version parse(final String s) {
		// A null or too-short text is rejected before charAt(0) could fail.
		if(s == null || s.length() < MIN_LENGTH) {
			throw new IllegalArgumentException("Invalid version number");
		} 
		
		final Scope       l_scope;
		if(s.charAt(0) == SCOPE_RELEASE) {
			l_scope = Scope.RELEASE;
		} else if(s.charAt(0) == SCOPE_DEVELOPMENT) {
			l_scope = Scope.DEVELOPMENT;
		} else {
			throw new IllegalArgumentException("Invalid version number. Must begin with '" + SCOPE_RELEASE + "' or '" + SCOPE_DEVELOPMENT + "'");
		}
		
		final StringTokenizer         l_tok = new StringTokenizer(s.substring(1), DELIMITER);
		if(l_tok.countTokens() != 4) {
			throw new IllegalArgumentException("Invalid version number");
		}
		
		// A non-numeric token makes Integer.parseInt throw NumberFormatException, and a negative
		// number such as -1 parses but is rejected by the constructor.
		return new Version(l_scope,
			Integer.parseInt(l_tok.nextToken()),
			Integer.parseInt(l_tok.nextToken()),
			Integer.parseInt(l_tok.nextToken()),
			Integer.parseInt(l_tok.nextToken()));
	}
}
