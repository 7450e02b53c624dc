package de.galrivio.sopas.scl;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaDialect;

/**
 * Util class. Resolves configuration strings to the SCL setting types.
 */
final class Util {

    private Util() {
        //this class must not be instantiated.
    }

    /**
     * resolve the CoLa Dialect from string to {@link ColaDialect}
     * 
     * @param framing
     *            framing
     * @param serialization
     *            serialization
     * @throws IllegalArgumentException
     *             if framing and serialization do not form COLA_A, COLA_AB or COLA_B
     * @return CoLA Dialect
     */
    static ColaDialect extractColaDialect(final String framing, final String serialization) {
        // Framing is tested first: B framing with A serialization gives COLA_AB, while A framing
        // with B serialization matches nothing and throws. A null in either argument also throws.
        if (CoLaDialect.COLA_A.getName().equals(framing) && CoLaDialect.COLA_A.getName().equals(serialization)) {
            return ColaDialect.COLA_A;
        }

        if (CoLaDialect.COLA_B.getName().equals(framing) && CoLaDialect.COLA_A.getName().equals(serialization)) {
            return ColaDialect.COLA_AB;
        }

        if (CoLaDialect.COLA_B.getName().equals(framing) && CoLaDialect.COLA_B.getName().equals(serialization)) {
            return ColaDialect.COLA_B;
        }

        throw new IllegalArgumentException();
    }

    /**
     * resolve the addressing mode definition as string to {@link ColaAddressingMode}
     * 
     * @param addressingMode
     *            addressing mode
     * @return cola addressing mode
     */
    static ColaAddressingMode resolveAddressingMode(String addressingMode) {
        // Case-insensitive. Anything else, including null or an unknown name, falls back to
        // BY_INDEX instead of throwing.
        if (AddressingMode.BY_NAME.getName().equalsIgnoreCase(addressingMode)) {
            return ColaAddressingMode.BY_NAME;
        }
        return ColaAddressingMode.BY_INDEX;
    }

    /**
     * resolve the byte order definition from string to {@link ByteOrder}
     * 
     * @param byteOrder
     *            byte order
     * @return byte order
     */    
    static ByteOrder resolveByteOrder(String byteOrder) {
    	// Any string that does not resolve to little endian yields BIG_ENDIAN.
    	if (ByteOrder.findInstance(byteOrder) == ByteOrder.LITTLE_ENDIAN) {
    		return ByteOrder.LITTLE_ENDIAN;
    	}
    	return ByteOrder.BIG_ENDIAN;
    }
    
    /**
     * resolve the baudrate definition from string to {@link Baudrate}
     * 
     * @param baudrate
     *            baudrate 
     * @return baudrate
     */
    static Baudrate resolveBaudrate(String baudrate) {
    	// Only exact decimal strings match: "9600" works, while "9600 ", "9.600" or null throw
    	// IllegalArgumentException.
    	if ("1200".equals(baudrate)) {
    		return Baudrate._1200;
    	} else if ("2400".equals(baudrate)) {
    		return Baudrate._2400;
    	} else if ("4800".equals(baudrate)) {
    		return Baudrate._4800;
    	} else if ("9600".equals(baudrate)) {
    		return Baudrate._9600;
    	} else if ("19200".equals(baudrate)) {
    		return Baudrate._19200;
    	} else if ("38400".equals(baudrate)) {
    		return Baudrate._38400;
    	} else if ("57600".equals(baudrate)) {
    		return Baudrate._57600;
    	} else if ("115200".equals(baudrate)) {
    		return Baudrate._115200;
    	} else if ("230400".equals(baudrate)) {
    		return Baudrate._230400;
    	} else if ("460800".equals(baudrate)) {
    		return Baudrate._460800;
    	} else if ("921600".equals(baudrate)) {
    		return Baudrate._921600;
    	} 
    	
    	throw new IllegalArgumentException();
    }

    /**
     * resolve the data bits definition string to {@link Databits}
     * 
     * @param databits
     *            data bits
     * @return data bits
     */    
    static Databits resolveDatabits(String databits) {
    	// Only "5" to "8" are accepted; anything else, including null, throws.
    	if ("5".equals(databits)) {
    		return Databits._5;
    	} else if ("6".equals(databits)) {
    		return Databits._6;
    	} else if ("7".equals(databits)) {
    		return Databits._7;
    	} else if ("8".equals(databits)) {
    		return Databits._8;
    	}
    	
    	throw new IllegalArgumentException();
    }

    /**
     * resolve the parity definition string to {@link Parity}
     * 
     * @param parity
     *            parity
     * @return parity
     */
    static Parity resolveParity(String parity) {
    	// Case-insensitive: "None", "EVEN" and "odd" all match; anything else throws.
    	if ("none".equalsIgnoreCase(parity)) {
    		return Parity.NONE;
    	} else if ("even".equalsIgnoreCase(parity)) {
    		return Parity.EVEN;
    	} else if ("odd".equalsIgnoreCase(parity)) {
    		return Parity.ODD;
    	} 
    	
    	throw new IllegalArgumentException();
    }

    /**
     * resolve the stopbit definition string {@link Stopbits}
     * 
     * @param stopbits
     *            stop bits
     * @return stop bits
     */
    static Stopbits resolveStopbits(String stopbits) {
    	// Only "1" and "2" are accepted; "1.5" or null throws.
    	if ("1".equalsIgnoreCase(stopbits)) {
    		return Stopbits._1;
    	} else if ("2".equalsIgnoreCase(stopbits)) {
    		return Stopbits._2;
    	}
    	
    	throw new IllegalArgumentException();
    }
}
