package de.galrivio.sopas.zero.api.scan.results;

/** Used to indicate the transport layer that this scan result uses - and provides a
 * means for the using UI to display it.
 **/

public interface IConnectionID {
    /** returns a string that can be shown in a UI to a user - so that it can distinguish two entries */
    String getDisplayableValue();
}
