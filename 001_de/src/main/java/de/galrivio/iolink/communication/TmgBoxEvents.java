/*
 * Integer constants for decoding TMG box events: the protocol layer that raised the event, its
 * type, its mode and the event code itself. TmgBoxConnection switches on the reset, device-lost
 * and preoperate codes and compares the mode with the coming and going values; its default branch
 * sums mode, instance and type into a qualifier.
 */
package de.galrivio.iolink.communication;

/**
 * Event constants of the TMG box.
 */
public class TmgBoxEvents {
        /** Event instances */
        public static final int EVNT_INST_UNKNOWN = 0;
        public static final int EVNT_INST_PHL     = 1;
        public static final int EVNT_INST_DL      = 2;
        public static final int EVNT_INST_AL      = 3;
        public static final int EVNT_INST_APPL    = 4;

        /** Event type */
        public static final int EVNT_TYPE_ERROR   = 0x0030;
        public static final int EVNT_TYPE_WARNING = 0x0020;
        public static final int EVNT_TYPE_MESSAGE = 0x0010;

        /** Event mode */
        public static final byte EVNT_MODE_SINGLE = (byte) 0x40;
        /**
         * The byte casts store 0xc0 and 0x80 as -64 and -128; in comparisons with wider types they
         * are sign-extended.
         */
        public static final byte EVNT_MODE_COMING = (byte) 0xc0;
        public static final byte EVNT_MODE_GOING  = (byte) 0x80;

        /** Event codes */
        public static final int EVNT_CODE_M_PDU_CHECK      = 0x02;
        /**
         * With mode coming the device was lost, with mode going it is back; TmgBoxConnection uses
         * the going case as device ready.
         */
        public static final int EVNT_CODE_S_DEVICELOST     = 0x10;
        public static final int EVNT_CODE_S_WRONGSENSOR    = 0x1a;
        public static final int EVNT_CODE_S_RETRY          = 0x1b;

        public static final int EVNT_CODE_P_SHORT          = 0x1e;
        public static final int EVNT_CODE_P_SENSOR         = 0x1f;
        public static final int EVNT_CODE_P_ACTOR          = 0x20;
        public static final int EVNT_CODE_P_POWER          = 0x21;
        /**
         * Sets only the restart flag in TmgBoxConnection.
         */
        public static final int EVNT_CODE_P_RESET          = 0x22;

        public static final int EVNT_CODE_S_FALLBACK       = 0x23;
        /**
         * Reaching this state ends the preoperate wait during open().
         */
        public static final int EVNT_CODE_M_PREOPERATE     = 0x24;

        public static final int EVNT_CODE_DSREADY_NOACTION = 0x28;
        public static final int DS_FAULT_IDENT             = 0x29;
        public static final int DS_FAULT_SIZE              = 0x2a;
        public static final int DS_FAULT_UPLOAD            = 0x2b;
        public static final int DS_FAULT_DOWNLOAD          = 0x2c;
        public static final int DS_FAULT_DEVICE_LOCKED     = 0x2f;

        public static final int EVNT_CODE_DSREADY_DOWNLOAD = 0x32;
        public static final int EVNT_CODE_DSREADY_UPLOAD   = 0x33;

        /**
         * Codes 0x40 to 0x48 form one consecutive range.
         */
        public static final int EVNT_CODE_S_WRONG_PDINLENGTH    = 0x40;
        public static final int EVNT_CODE_S_WRONG_PDOUTLENGTH   = 0x41;
        public static final int EVNT_CODE_S_WRONG_REVISION      = 0x42;
        public static final int EVNT_CODE_S_WRONG_COMP_VENDORID = 0x43;
        public static final int EVNT_CODE_S_WRONG_COMP_DEVICEID = 0x44;
        public static final int EVNT_CODE_S_WRONG_COMP10_VENDORID   = 0x45;
        public static final int EVNT_CODE_S_WRONG_COMP10_DEVICEID   = 0x46;
        public static final int EVNT_CODE_S_WRONG_SERNUM            = 0x47;
        public static final int EVNT_CODE_S_WRONG_CYCLE             = 0x48;
}
