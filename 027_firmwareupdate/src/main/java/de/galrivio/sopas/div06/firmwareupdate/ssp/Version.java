package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
 * 
 * This class represents the new SSP header version.
 * 
 */
public final class Version extends AbstractVersion {
	
	/**
	 * Taken from the first character of a version string: V for RELEASE, D for DEVELOPMENT.
	 */
	public enum Scope {
		RELEASE,  // default
		DEVELOPMENT
	}
	
	
	private static final String DELIMITER = ".";
	// major version number
	private static final int MAJOR_VERSION_MIN_VALUE = 0;
	private static final int MAJOR_VERSION_MAX_VALUE = 999;
	// minor version number
	private static final int MINOR_VERSION_MIN_VALUE = 0;
	private static final int MINOR_VERSION_MAX_VALUE = 999;
	// revision number
	private static final int REVISION_MIN_VALUE = 0;
	private static final int REVISION_MAX_VALUE = 999;
	// build number
	private static final int BUILD_MIN_VALUE = 0;
	private static final int BUILD_MAX_VALUE = 999999;
	// Scope
	private static final char SCOPE_RELEASE = 'V';
	private static final char SCOPE_DEVELOPMENT = 'D';
	private static final int MIN_LENGTH = 8;
	
	private final Scope m_scope;
	
	private Version(Scope scope, int majorVersion, int minorVersion, int revision, int build) {
		super(majorVersion, minorVersion, revision, build);
	
		if ((majorVersion < MAJOR_VERSION_MIN_VALUE || majorVersion > MAJOR_VERSION_MAX_VALUE) || 
				(minorVersion < MINOR_VERSION_MIN_VALUE || minorVersion > MINOR_VERSION_MAX_VALUE) ||
				(revision < REVISION_MIN_VALUE || revision > REVISION_MAX_VALUE) ||
				(build < BUILD_MIN_VALUE || build > BUILD_MAX_VALUE))
			throw new IllegalArgumentException("Invalid version number");
		
		if (scope == null) {
			throw new IllegalArgumentException("Scope cannot be null");
		}
		this.m_scope = scope;
	}
	
	public Scope getScope() {
		return this.m_scope;
	}
	
	@Override
	protected String toString(DecimalFormat versionFormat, DecimalFormat buildFormat) {
		// The scope letter comes first and each number goes through the given DecimalFormat, so
		// padding and digit count depend on the caller's formats.
		StringBuilder l_versionString = new StringBuilder()
		
				.append(getScope() == Scope.RELEASE ? SCOPE_RELEASE : SCOPE_DEVELOPMENT)
				.append(versionFormat.format(getMajorVersion())).append(DELIMITER)
				.append(versionFormat.format(getMinorVersion())).append(DELIMITER)
				.append(versionFormat.format(getRevision())).append(DELIMITER)
				.append(buildFormat.format(getBuild()));
		
		return l_versionString.toString();
	}
	
	/**
	 * Calculates a hash code by combining {@link #getMajorVersion()}, {@link #getMinorVersion()},
	 * {@link #getRevision()} and {@link #getBuild()} as well as the {@link #getScope()} of the version 
	 * 
	 * @return int (32 bit)
	 */
	@Override
	// factor must be prime
	public int hashCode() {
		// DEVELOPMENT adds 1, so the same four numbers hash one apart for the two scopes.
		return (getScope() == Scope.DEVELOPMENT ? 1 : 0) +
				37 * getMajorVersion() + 23 * getMinorVersion() + 31 * getRevision() + 43 * Long.valueOf(getBuild()).hashCode();
	}
		
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Version))
			return false;
		// For equal numbers the hashes differ exactly when the scopes differ, so this test plus
		// the number comparison makes equality cover the scope too.
		if (obj.hashCode() != hashCode())
			return false;
		
		Version l_obj = (Version) obj;
		if (getMajorVersion() == l_obj.getMajorVersion() && 
				getMinorVersion() == l_obj.getMinorVersion() &&
				getRevision() == l_obj.getRevision() && 
				getBuild() == l_obj.getBuild())
			return true;
		
		return false;
	}
	
	/**
	 * Parses e.g. {@code V5.12.2.28} or {@code D1.0.0.1}.
	 * 
	 * @param s 
	 * 			valid version string
	 * @throws IllegalArgumentException
	 * 			if {@code s} is not valid
	 */
	public static Version parse(String s) {
		if (s == null || s.length() < MIN_LENGTH) // minimum length is D1.0.0.1
			throw new IllegalArgumentException("Invalid version number");
		
		Scope l_scope;
		
		if (s.charAt(0) == SCOPE_RELEASE) l_scope = Scope.RELEASE;
		else if (s.charAt(0) == SCOPE_DEVELOPMENT) l_scope = Scope.DEVELOPMENT;
		else throw new IllegalArgumentException("Invalid version number. Must begin with 'V' or 'D'");
		
		// The scope letter is stripped before splitting; StringTokenizer skips empty tokens, and a
		// non-numeric part makes parseInt throw NumberFormatException.
		StringTokenizer l_tok = new StringTokenizer(s.substring(1), DELIMITER);
		if (l_tok.countTokens() != 4)
			throw new IllegalArgumentException("Invalid version number");
		return new Version(l_scope, Integer.parseInt(l_tok.nextToken()), Integer.parseInt(l_tok.nextToken()),
				Integer.parseInt(l_tok.nextToken()), Integer.parseInt(l_tok.nextToken()));
	}
	
	@Override
	public String getNewVersionString() {
		String l_scopeString = SICKVersion.Qualifier.RELEASE.getLongQualifier();  // default is RELEASE
		if (getScope() == Scope.DEVELOPMENT) l_scopeString = SICKVersion.Qualifier.BETA.getLongQualifier();
		
		StringBuilder l_versionString = new StringBuilder()
                .append(getMajorVersion()).append(DELIMITER)
                .append(getMinorVersion()).append(DELIMITER)
                .append(getRevision()).append(SICKVersion.TRAILING_CHAR);
		
		if (getScope() == Scope.DEVELOPMENT) {
			l_versionString.append(l_scopeString);
		}
		
		return l_versionString.toString();
	}
	
}
