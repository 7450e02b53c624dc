package de.galrivio.sopas.framework.core.common;

/**
 * Interface, das Aussagen ueber das verwendete Protokoll enthaelt,
 * also z.B. ob eine bestimmte STandard-Funktion auf dem Geraet verfuegbar ist
 */
public interface IStandardsInfoProvider
{

	// ************************************************************************************************
	// public constants
	// ************************************************************************************************
	public static final int DEFAULT_SEGMENT_SIZE = 1024;
	/**
	 * Interface fields are implicitly public static final, so these constants are as visible as
	 * DEFAULT_SEGMENT_SIZE even without the modifier. Every optional feature defaults to
	 * unsupported. The segment size defaults to 1024 bytes, the value getSegmentSize documents as
	 * its default.
	 */
	static final boolean DEFAULT_ASYNC_METHOD_SUPPORTED = false;
	static final boolean DEFAULT_FILE_TRANSFER_SUPPORTED = false;
	static final boolean DEFAULT_HASH_METHOD_SUPPORTED = false;
	static final boolean DEFAULT_CHECK_PASSWORD_PROVIDED = false;
	static final boolean DEFAULT_EVENT_POLLING_SUPPORTED = false;
	
	// ************************************************************************************************
	// public methods
	// ************************************************************************************************
	
	/**
	 * Gibt zurueck, ob asynchrone Methodenaufrufe unterstuetzt werden
	 * @return <code>true</code> asynchrone Methodenaufrufe werden unterstuetzt,
	 * 	<code>false</code> asynchrone Methodenaufrufe werden vom Geraet nicht unterstuetzt
	 */
	public boolean isAsyncMethodExecutionSupported ();
	
	/**
	 * Gibt zurueck, ob Pruefsummen-Berechnung unterstuetzt wird
	 * @return <code>true</code> Pruefsummen-Berechnung wird unterstuetzt,
	 * 	<code>false</code> Pruefsummen-Berechnung wird vom Geraet nicht unterstuetzt
	 */
	public boolean isHashMethodSupported ();
	
	/**
	 * Gibt zurueck, ob Dateitransfers unterstuetzt werden
	 * @return <code>true</code> Dateitransfers werden unterstuetzt,
	 * 	<code>false</code> Dateitransfers werden vom Geraet nicht unterstuetzt
	 */
	public boolean isFileTransferSupported ();

	/**
	 * Gibt zurueck, ob eine Passwort-Pruefung bereitgestellt wird
	 * @return <code>true</code> Passwort-Pruefung wird bereitgestellt,
	 * 	<code>false</code> Passwort-Pruefung wird vom Geraet nicht bereitgestellt
	 */
	public boolean isCheckPasswordProvided ();

	/**
	 * Gibt zurueck, ob Event-Polling unterstuetzt wird
	 * @return <code>true</code> Event-Polling wird unterstuetzt,
	 * 	<code>false</code> Event-Polling wird vom Geraet nicht unterstuetzt
	 */
	public boolean isEventPollingSupported ();

	/**
	 * Prozesse auf der Seite des Senders koennen Daten in Segmenten anfordern. Diese Methode gibt die maximal
	 * ereichbare Laenge solch eines Segments an.
	 * @return Groesse des Segments in Bytes (<code>1024</code>, wenn default).
	 * @see #DEFAULT_SEGMENT_SIZE
	 */
	public int getSegmentSize();
	
}
