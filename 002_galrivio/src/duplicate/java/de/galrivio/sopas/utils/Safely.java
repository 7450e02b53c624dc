package de.galrivio.sopas.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a helper class that can close open connections without throwing an exception 
 * and no messing with a lot of nested <code>try..catch</code> block.
 */
public class Safely {
    /** the class logger */
    private final static Logger LOG = Logger.getLogger(safelyClass().getName());
    
    /**
     * Cache for safelyClass(). It has no initializer, so the value stored while LOG is being
     * initialized is not reset afterwards.
     */
    static Class safelyClass;

    
    /** private constructor */
    private Safely() {
        // empty
    }
    
    /**
     * This method calls {@link InputStream#close()} on the parameter instance.
     * If the method throws an exception it will be logged, but not propagated.
     * Nothing happens if <code>i</code> equals <code>null</code> 
     * @param i the open stream instance
     */
    public static void close(InputStream i) {
        // Uses the class logger. The overload that takes a Logger lets callers log under their own
        // name.
        close(i, LOG);
    }

    /**
     * This method calls {@link InputStream#close()} on the parameter instance.
     * If the method throws an exception it will be logged, but not propagated.
     * Nothing happens if <code>i</code> equals <code>null</code> 
     * @param i the open stream instance
     * @param log the logger to use
     */
    public static void close(InputStream i, Logger log) {
        // Catching Throwable means even an Error from close is logged and swallowed; the caller
        // never sees it.
        try {
            if (i != null) {
                i.close();
            }
        } catch (Throwable the) {
            // The message includes the stream's toString so the failing instance can be
            // identified.
            log.log(Level.WARNING, "Closing failed for <" + i + ">." , the);
        }
    }
    
    /**
     * This method calls {@link OutputStream#close()} on the parameter instance.
     * If the method throws an exception it will be logged, but not propagated.
     * Nothing happens if <code>o</code> equals <code>null</code> 
     * @param o the open stream instance
     */
    public static void close(OutputStream o) {
        close(o, LOG);
    }

    /**
     * This method calls {@link OutputStream#close()} on the parameter instance.
     * If the method throws an exception it will be logged, but not propagated.
     * Nothing happens if <code>o</code> equals <code>null</code> 
     * @param o the open stream instance
     * @param log the logger to use
     */
    public static void close(OutputStream o, Logger log) {
        try {
            if (o != null) {
                o.close();
            }
        } catch (Throwable the) {
            log.log(Level.WARNING, "Closing failed for <" + o + ">." , the);
        }
    }

    /**
     * This method calls {@link Socket#close()} on the parameter instance.
     * If the method throws an exception it will be logged, but not propagated.
     * Nothing happens if <code>s</code> equals <code>null</code> 
     * @param s the open socket instance
     */
    public static void close(Socket s) {
        close(s, LOG);
    }

    /**
     * This method calls {@link Socket#close()} on the parameter instance.
     * If the method throws an exception it will be logged, but not propagated.
     * Nothing happens if <code>s</code> equals <code>null</code> 
     * @param s the open socket instance
     * @param log the logger to use
     */
    public static void close(Socket s, Logger log) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (Throwable the) {
            log.log(Level.WARNING, "Closing failed for <" + s + ">." , the);
        }
    }
    
    /**
     * Resolves this class by name once and caches it. LOG's initializer calls it, so the logger is
     * named "de.galrivio.sopas.utils.Safely".
     */
    private static Class safelyClass() {
        return (safelyClass == null ? (safelyClass = classForName("de.galrivio.sopas.utils.Safely")) : safelyClass);
    }
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * as its cause, so callers need no throws clause.
     */
    static Class classForName(String theClassName) {
        try {
            return Class.forName(theClassName);
        } catch (ClassNotFoundException cne) {
            NoClassDefFoundError theError = new NoClassDefFoundError();
            theError.initCause(cne);
            throw theError;
        }
    }
}
