package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

/**
 * One-argument callback from P to R, usable as a lambda or method reference.
 */
public interface ICallback<P, R> {

    /**
     * Method called if something has finished
     * @param p Object which represents the state of the finished element
     * @return the computing result
     */
    R call(P p);
}
