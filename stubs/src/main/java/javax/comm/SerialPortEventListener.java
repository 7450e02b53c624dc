/*
 * Stand-in for javax.comm.SerialPortEventListener of the Java Communications API (javax.comm:comm is
 * a POM without jar on Maven Central).
 */
package javax.comm;

import java.util.EventListener;

/** Receives the events of a serial port. */
public interface SerialPortEventListener extends EventListener {

    void serialEvent(SerialPortEvent event);
}
