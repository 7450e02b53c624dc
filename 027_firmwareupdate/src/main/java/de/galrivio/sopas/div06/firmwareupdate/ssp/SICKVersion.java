/*
 * Models a five-part version such as 5.12.2.28.R (major, minor, revision, build and a stage
 * letter) and renders it three ways: the dotted form, that form padded to 19 characters, and a
 * short display text. parse checks the length and the trailing letter, splits the rest on dots,
 * and passes four numbers to the private constructor, which enforces the ranges. Instances are
 * immutable. The stage affects equality only through hashCode.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
 * 
 * This class represents new SICK versions.
 * 
 */
public final class SICKVersion extends AbstractVersion {
	
	/**
	 * Stage taken from the last letter of a version string; precedence ranks ALPHA 1 up to RELEASE
	 * 4, and SPECIAL shares rank 4.
	 */
	public enum Qualifier {

		ALPHA("A", 1, "Alpha"),
		BETA("B", 2, "Beta"),
		RELEASE_CANDIDATE("C", 3, "Release Candidate"),
		RELEASE("R", 4, "Release"),
		SPECIAL("S", 4, "Special");

		private String m_char;
		private int m_precedence;
		private String m_longQualifier;

		Qualifier(String qualifierChar, int precedence, String longQualifier) {
			this.m_char = qualifierChar;
			this.m_precedence = precedence;
			m_longQualifier = longQualifier;
		}

		public int getPrecedence() {
			return this.m_precedence;
		}

		public String getLongQualifier() {
			return this.m_longQualifier;
		}

		/**
		 * Positive when this stage ranks above the argument: RELEASE against BETA gives 4 - 2 = 2,
		 * and RELEASE against SPECIAL gives 0.
		 */
		public int calculatePrecedence(Qualifier sspQualifier) {
			return this.m_precedence - sspQualifier.getPrecedence();
		}

		public String getChar() {
			return this.m_char;
		}
		
	}
	
	
	public static final String TRAILING_CHAR = " ";
	
	private static final String DELIMITER = ".";
	// major version number
	private static final int MAJOR_VERSION_MIN_VALUE = 0;
	private static final int MAJOR_VERSION_MAX_VALUE = 65535;
	// minor version number
	private static final int MINOR_VERSION_MIN_VALUE = 0;
	private static final int MINOR_VERSION_MAX_VALUE = 65535;
	// revision number
	private static final int REVISION_MIN_VALUE = 0;
	private static final int REVISION_MAX_VALUE = 65535;
	// build number
	private static final int BUILD_MIN_VALUE = 0;
	private static final long BUILD_MAX_VALUE = 4294967295L; 
	
	private static final int MIN_LENGTH_NEW_VERSION = 7;
	private static final int MAX_LENGTH_NEW_VERSION = 19;
	
	private final Qualifier m_qualifier;

	private SICKVersion(Qualifier qualifier, 
			int majorVersion, 
			int minorVersion, 
			int revision, 
			long build) {
		super(majorVersion, minorVersion, revision, build);
		
		if ((majorVersion < MAJOR_VERSION_MIN_VALUE || majorVersion > MAJOR_VERSION_MAX_VALUE) || 
				(minorVersion < MINOR_VERSION_MIN_VALUE || minorVersion > MINOR_VERSION_MAX_VALUE) ||
				(revision < REVISION_MIN_VALUE || revision > REVISION_MAX_VALUE) ||
				(build < BUILD_MIN_VALUE || build > BUILD_MAX_VALUE))
			throw new IllegalArgumentException("Invalid version number");
		
		if (qualifier == null) {
			throw new IllegalArgumentException("qualifier cannot be null");
		}
		this.m_qualifier = qualifier;
	}

	public Qualifier getQualifier() {
		return this.m_qualifier;
	}

	@Override
	protected String toString(DecimalFormat versionFormat, DecimalFormat buildFormat) {
		// Both formats are ignored, which is why toLongString may pass null; numbers are unpadded
		// and the stage letter is always appended, e.g. 5.12.2.28.R.
		StringBuilder l_versionString = new StringBuilder()
				.append(getMajorVersion()).append(DELIMITER)
				.append(getMinorVersion()).append(DELIMITER)
				.append(getRevision()).append(DELIMITER)
				.append(getBuild()).append(DELIMITER)
				.append(getQualifier().getChar());

		return l_versionString.toString();
	}
	
	@Override
	public String toLongString() {
		StringBuilder l_versionString = new StringBuilder()
				.append(this.toString(null, null));

		// pad with trailing characters up to the maximum length
		if (l_versionString.length() < MAX_LENGTH_NEW_VERSION) {
			int l_fillcount = MAX_LENGTH_NEW_VERSION - l_versionString.length();
			for (int i = 0; i < l_fillcount; i++) {
				l_versionString.append(TRAILING_CHAR);
			}
		}

		return l_versionString.toString();
	}

	@Override
	public int hashCode() {
		// ALPHA, BETA and RELEASE_CANDIDATE add 1, RELEASE and SPECIAL add 0.
		return (getQualifier() == Qualifier.ALPHA || getQualifier() == Qualifier.BETA || getQualifier() == Qualifier.RELEASE_CANDIDATE ? 1 : 0) +
				37 * getMajorVersion() + 23 * getMinorVersion() + 31 * getRevision() + 43 * Long.valueOf(getBuild()).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SICKVersion))
			return false;
		// The stage reaches equality only through this hash test: 1.0.0.1.A equals 1.0.0.1.B and
		// 1.0.0.1.R equals 1.0.0.1.S, but 1.0.0.1.A differs from 1.0.0.1.R because their hashes
		// differ by one.
		if (obj.hashCode() != hashCode())
			return false;

		SICKVersion l_obj = (SICKVersion) obj;
		if (getMajorVersion() == l_obj.getMajorVersion() && 
				getMinorVersion() == l_obj.getMinorVersion() &&
				getRevision() == l_obj.getRevision() && 
				getBuild() == l_obj.getBuild())
			return true;

		return false;
	}

	/**
	 * Parses e.g. {@code 5.12.2.28.R} or {@code 1.0.0.1.A}.
	 * 
	 * @param s 
	 * 			valid version string
	 * @throws IllegalArgumentException
	 * 			if {@code s} is not valid
	 */
	public static SICKVersion parse(String s) {
		if (s == null || s.length() < MIN_LENGTH_NEW_VERSION) { // minimum length is 1.0.0.1
			throw new IllegalArgumentException("Invalid version number, length must be at least 7 chars");
		}
		if (s == null || s.length() > MAX_LENGTH_NEW_VERSION) { 
			throw new IllegalArgumentException("Invalid version number, length must be at most 19 chars");
		}
		
		Qualifier l_qualifier;
		// A trailing digit means no stage and the RELEASE default stays; a letter other than A, B,
		// C, R or S, lowercase included, is rejected below.
		String l_lastChar = s.substring(s.length() - 1, s.length());
		String l_regex = "[a-zA-Z]";
		boolean l_hasQualifier = l_lastChar.matches(l_regex);
		l_qualifier = Qualifier.RELEASE;  // default if no qualifier is given
		
		String l_versionWithoutQualifier = s;
		
		if (l_hasQualifier) {
			if (l_lastChar.equals(Qualifier.ALPHA.getChar())) l_qualifier = Qualifier.ALPHA;
			else if (l_lastChar.equals(Qualifier.BETA.getChar())) l_qualifier = Qualifier.BETA;
			else if (l_lastChar.equals(Qualifier.RELEASE.getChar())) l_qualifier = Qualifier.RELEASE;
			else if (l_lastChar.equals(Qualifier.RELEASE_CANDIDATE.getChar())) l_qualifier = Qualifier.RELEASE_CANDIDATE;
			else if (l_lastChar.equals(Qualifier.SPECIAL.getChar())) l_qualifier = Qualifier.SPECIAL;  
			else { throw new IllegalArgumentException("Invalid qualifier. Must be 'A' or 'B' or 'C' or 'R' or 'S'"); }
			// Cuts the letter and the character before it, assumed to be a dot: 5.12.2.28.R
			// (length 11) keeps substring(0, 9) = 5.12.2.28.
			l_versionWithoutQualifier = l_versionWithoutQualifier.substring(0, s.length() - 2); // remove qualifier and . from string
		}

		// StringTokenizer skips empty tokens, so repeated dots add no parts; a non-numeric part
		// makes parseInt or parseLong throw NumberFormatException, an IllegalArgumentException.
		StringTokenizer l_tok = new StringTokenizer(l_versionWithoutQualifier, DELIMITER);
		if (l_tok.countTokens() != 4)
			throw new IllegalArgumentException("Invalid version number");
		return new SICKVersion(l_qualifier, Integer.parseInt(l_tok.nextToken()), 
				Integer.parseInt(l_tok.nextToken()), Integer.parseInt(l_tok.nextToken()), 
				Long.parseLong(l_tok.nextToken()));
	}

	// 5.12.2 Release	(zum Wert von Header.version)
	// 2.0.0 Release	(zum Wert von Header.downloaderVersion)
	// 5.12.2 Beta	(zum Wert von Application.version)
	// 1.6.0 Alpha	(zum Wert von Hardware.version)

	@Override
	public String getNewVersionString() {
		// Only three numbers plus the padding space; a non-release stage appends its long name, so
		// BETA gives "5.12.2 Beta", while RELEASE leaves "5.12.2 " with the trailing space.
		StringBuilder l_versionString = new StringBuilder()
				.append(getMajorVersion()).append(DELIMITER)
				.append(getMinorVersion()).append(DELIMITER)
				.append(getRevision()).append(TRAILING_CHAR);

		if (getQualifier() != Qualifier.RELEASE) {
			l_versionString.append(getQualifier().getLongQualifier());
		}

		return l_versionString.toString();
	}

}
