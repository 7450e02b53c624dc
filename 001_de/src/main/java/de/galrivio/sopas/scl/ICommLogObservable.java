package de.galrivio.sopas.scl;

/**
 * Classes which implement this ICommLogObservable can be observed using a
 * {@link ICommLogListener}.
 */
public interface ICommLogObservable {

    /**
     * Unlike the add/remove listener pairs on IConnection, this takes a single listener through
     * one setter.
     */
    void setListener(ICommLogListener listener);

}
