/*
 * Picks a frame handler for a driver from two process-data length codes, which it first turns into
 * byte counts. A null driver always gets the dummy handler. Otherwise, known pairs of byte counts
 * map to fixed handler classes, and any other pair falls back to a general handler that is given
 * both counts. The factory in use is held statically and can be swapped by subclasses.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

/**
 * Factory for frame handlers.
 *
 */
public class FrameHandlerFactory {

    /**
     * Starts as a plain factory; setFactory can replace it, and getInstance returns whichever one
     * was set last.
     */
    private static FrameHandlerFactory ms_instance = new FrameHandlerFactory();

    /**
     * Do not instantiate this class.
     */
    protected FrameHandlerFactory() {
    }

    /**
     * Sets the factory to be used and returns the former one.
     * 
     * @param factory - the new factory 
     * @return the former factory
     */
    protected static FrameHandlerFactory setFactory(FrameHandlerFactory factory) {
    	FrameHandlerFactory l_prev = ms_instance;
    	ms_instance = factory;
    	return l_prev;
    }

    /**
     * Access to the singleton instance.
     *
     * @return The singleton instance.
     */
    public static FrameHandlerFactory getInstance() {
        return ms_instance;
    }

    private int getProcessByteLength(int iLength) {
        // With bit 7 clear, the low five bits are a bit count rounded up to whole bytes, e.g. 0x10
        // gives 2 and 0x09 gives 2. With bit 7 set, the low five bits plus one are bytes, e.g.
        // 0x81 gives 2. Bits 5 and 6 are ignored.
        if ((iLength & 0x80) == 0) {
            // SIO --> 0..11110b
            return (int) Math.ceil((iLength & 0x1F) / 8d);
        } else {
            // COM --> 10000000b..1....
            return (iLength & 0x1F) + 1;
        }
    }

    public IFrameHandler getFrameHandler(IDriver driver, int iProcessIn, int iProcessOut) {
        IFrameHandler l_FrameHandler = null;
        int l_iProcessIn = getProcessByteLength(iProcessIn);
        int l_iProcessOut = getProcessByteLength(iProcessOut);
        
        // Only the in/out pairs (2,0), (1,0), (1,1), (0,0), (0,1) and (0,2) get dedicated
        // handlers; e.g. an input code of 0x88 is 9 bytes, so no pair matches.
        if (null != driver) {
            switch (l_iProcessIn) {
                case 2:
                    switch (l_iProcessOut) {
                        case 0:
                            l_FrameHandler = new Frame22Handler(driver);
                            break;
                    }
                    break;
                case 1:
                    switch (l_iProcessOut) {
                        case 0:
                            l_FrameHandler = new Frame21Handler(driver);
                            break;
                        case 1:
                            l_FrameHandler = new Frame25Handler(driver);
                            break;
                    }
                    break;
                case 0:
                    switch (l_iProcessOut) {
                        case 0:
                            l_FrameHandler = new Frame0Handler(driver);
                            break;
                        case 1:
                            l_FrameHandler = new Frame23Handler(driver);
                            break;
                        case 2:
                            l_FrameHandler = new Frame24Handler(driver);
                            break;
                    }
                    break;
            }
        }else {
            // The dummy is chosen whatever the length codes are.
            l_FrameHandler = new FrameHandlerDummy();
        }
        
        // Reached only with a driver, since the dummy branch never leaves this null; e.g. codes
        // 0x88 and 0 give Frame1Handler(driver, 9, 0).
        if (null == l_FrameHandler) {
            // frame type 1
            l_FrameHandler = new Frame1Handler(driver, l_iProcessIn, l_iProcessOut);
        }

        return l_FrameHandler;
    }
}
