/*
 * Talks to a smart card applet through javax.smartcardio and also computes challenge-response and
 * password-change values on the host. pollSmartcard finds a reader holding a card, selects the
 * applet by its AID and returns the connected Card. Callers then pass that card's basic channel to
 * the other card methods. Each of those builds one short command APDU from the class byte and an
 * instruction byte, sends it, turns the status word into a boolean or an exception, and decodes
 * the response data. The methods response and changePassword need no card: they hash, encrypt and
 * MAC in software and return unsigned 0..255 values as short arrays, using convertByteToShort. All
 * members are static and share no mutable state apart from the constants.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.utils.ByteBuffer;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

/** 
 * Helper class for communication with SICK smartcards. It is responsible for:
 * 
 * <ul>
 *   <li>Polling devices</li>
 *   <li>authenticate devices</li>
 *   <li>Verify PIN for discovered smartcards</li>
 * </ul>
 */
public class Cola2SecurityHelper
{
    /**
     * Failures of the card methods are logged here before being wrapped into SmartcardException or
     * turned into a null result.
     */
    private static final Logger LOG = Logger.getLogger(Cola2SecurityHelper.class.getName());

    //some necessary constants
    /** Status word of a successful APDU. */
    private static final int RESPONSE_OK  = 0x9000;

    /**
     * Compared against ResponseAPDU.getSW(), which returns an int. The short constant widens
     * without a sign change because its value is below 0x8000; the same holds for the other two
     * status constants.
     */
    private static final short SW_PIN_VERIFICATION_REQUIRED = 0x6301;

    /**
     * Both smartcardResetPIN and smartcardGetName map this status to a SmartcardException carrying
     * a wrong-password message.
     */
    private static final short SW_UNBLOCK_PASSWORD_WRONG = 0x6306;

    /**
     * Only pollSmartcard checks this status, on the reply to SELECT, and turns it into a
     * CardBlockedException.
     */
    private static final short SW_CARD_BLOCKED = 0x6999;
    
    /**
     * Class byte placed first in every command APDU built in this class. The cast is needed
     * because 0xB0 exceeds Byte.MAX_VALUE.
     */
    private static final byte SOPAS_CLA = (byte) 0xB0;

    /**
     * Instruction bytes go second in each command APDU, and each card method sends exactly one of
     * them. They are package-private, so other classes in this package can reach them.
     */
    static final byte PASSWORD_INS = (byte) 0x20;

    static final byte GET_USERLEVEL_INS = (byte) 0x30;

    static final byte VERIFY_INS = (byte) 0x40;

    static final byte GET_USAGE_COUNT_INS = (byte) 0x45;

    static final byte NEED_VERIFICATION_INS = (byte) 0x47;

    static final byte GET_INSTALL_PARAMS_INS = (byte) 0x50;

    static final byte GET_REMAINING_PIN_TRIES_INS = (byte) 0x55;

    static final byte RESET_PIN_INS = (byte) 0x57;
    
    static final byte GET_NAME_INS = (byte) 0x37;


    /** The name of the Smartcard applet the Application has to use for communication. */
    private static final byte[] SOPAS_SMARTCARD_AID_DEPRECATED = { (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08, (byte) 0x09, (byte) 0x0, (byte) 0x0};
    /**
     * The identifier that pollSmartcard sends as data of the ISO SELECT-by-name command (CLA 00,
     * INS A4, P1 04).
     */
    private static final byte[] SOPAS_SMARTCARD_AID = { (byte) 0x02, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08, (byte) 0x09, (byte) 0x0, (byte) 0x0};
    
    /**
     * One transformation string serves both the encrypting and the decrypting Cipher built by
     * configureAESCipher, so the mode and padding always match on both sides.
     */
    private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
    
    /**
     * Used both as the Mac algorithm name and as the algorithm of the HMAC SecretKeySpec.
     */
    private static final String HMAC_SHA256 = "HmacSHA256";
    
    private static final String AES_ALGORITHM = "AES";
    
    private static final String SHA_256_ALGORITHM = "SHA-256";

    public static final byte[] SALT = new byte[] { };

    /**
     * Inserted between the user-level name and the password in the first hash input of response;
     * changing it changes every computed response.
     */
    public static final String SENSOR_NAME_FOR_CR = ":SICK Sensor:";
    

    /**
     * Scans if there is a SICK smartcard connected. And if the card was blocked, a CardBlockedException will be thrown.
     * 
     * @return The found Smartcard or <code>null</code> if no device could be found.
     * @throws CardBlockedException if the card could be discovered but it is blocked. 
     */
    public static Card pollSmartcard() throws CardBlockedException
    {
        // Uses the platform's default smartcardio provider. The terminal list is taken once per
        // call, so readers attached later are seen only by a new call.
        TerminalFactory l_terminalFactory = TerminalFactory.getDefault();
        
        List<CardTerminal> l_terminals = null;
        try
        {
            // If listing fails, the method logs the error and returns null, which is the same
            // result as "no card found". Callers cannot tell the two cases apart.
            l_terminals = l_terminalFactory.terminals().list();
        }
        catch (CardException e1)
        {
            LOG.severe("Cannot list card terminals: " + e1.getMessage());
            return null;
        }
        // Readers are tried in list order, and the first card whose SELECT answers 0x9000 is
        // returned.
        for(int j = 0; j < l_terminals.size(); j++)
        {
            try
            {
                CardTerminal l_cardTerminal = l_terminals.get(j);
                boolean l_cardPresent = false;

                // A CardException from isCardPresent, connect or transmit is caught per reader
                // below, so one failing reader only logs a warning and the scan goes on.
                l_cardPresent = l_cardTerminal.isCardPresent();

                if(l_cardPresent == false)
                {
                    LOG.fine("No card found in reader: " + l_cardTerminal);

                    continue;
                }

                // "*" lets the terminal negotiate whichever protocol the card offers.
                Card l_smartCard = l_cardTerminal.connect("*");

                CardChannel l_channel = l_smartCard.getBasicChannel();

                //Select Applet
                ResponseAPDU l_responseToSelect = l_channel.transmit(new CommandAPDU(0x00, 0xA4, 0x04, 0x00, SOPAS_SMARTCARD_AID));
                // A blocked card ends the whole scan with an exception, even if a later reader
                // holds a usable card.
                if(l_responseToSelect.getSW() == SW_CARD_BLOCKED)
                {
                    throw new CardBlockedException("The card is blocked");
                }
                // Any other non-OK status means this card does not answer for the applet, and the
                // loop moves to the next reader.
                if(l_responseToSelect.getSW() != RESPONSE_OK)
                {
                    LOG.fine("No SICK Smartcard found");
                    continue;
                }
                // The applet is now selected on the basic channel. The other card methods send no
                // SELECT of their own, so they depend on this state.
                return l_smartCard;
            }
            catch(CardException e)
            {
                LOG.warning(e.getMessage());
            }
        }
        // Reached when every reader was empty, failed or held a card without the applet.
        return null;
    }
    
    /**
     * Sends the reset password as the data field of the reset instruction. A status of 0x6306
     * means the password was wrong; any other non-OK status raises the applet-missing exception;
     * transport errors are wrapped into SmartcardException.
     */
    public static void smartcardResetPIN(CardChannel basicChannel, byte[] resetPassword) throws SmartcardException
    {
        try
        {
            //Creating APDU
            ByteBuffer l_buffer = new ByteBuffer();

            l_buffer.append(SOPAS_CLA);
            l_buffer.append(RESET_PIN_INS);
            l_buffer.append((byte) 0x00); // P1
            l_buffer.append((byte) 0x00); // P2
            // Lc is a single byte, so the length is cut to its low 8 bits. For example, a 300-byte
            // password gives Lc 44. CommandAPDU then rejects the mismatch with an uncaught
            // IllegalArgumentException. An empty password leaves a 5-byte APDU whose last byte is
            // read as Le, not Lc.
            byte l_length = (byte) resetPassword.length;
            l_buffer.append(l_length);
            l_buffer.append(resetPassword);

            //Handing over to HostCard
            byte[] l_apduBuffer = new byte[l_buffer.getSize()];
            // Copies the assembled header and data into an array of exact size. CommandAPDU parses
            // it as a short APDU: a 4-byte header, one length byte, then that many data bytes.
            l_buffer.copyInto(l_apduBuffer, 0, 0, l_buffer.getSize());

            int l_apduLength = l_apduBuffer.length;

            CommandAPDU l_commandAPDU = new CommandAPDU(l_apduBuffer, 0, l_apduLength);

            //Getting response
            ResponseAPDU l_responseToGetPassword = basicChannel.transmit(l_commandAPDU);

            if(l_responseToGetPassword.getSW() != RESPONSE_OK)
            {
                if(l_responseToGetPassword.getSW() == SW_UNBLOCK_PASSWORD_WRONG)
                {
                    throw new SmartcardException("You did enter a wrong super password.");
                }
                else
                {
                    throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
                }
            }
            
            // The response data is read and discarded; only the status word decides the outcome.
            l_responseToGetPassword.getData();
        }
        catch (CardException e)
        {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
        
    }
    
    /**
     * Reads the card holder's name and returns it as "first last". A status of 0x6301 means the
     * PIN must be verified first and raises NeedPINVerificationException.
     */
    public static String smartcardGetName(CardChannel basicChannel) throws SmartcardException
    {
        try
        {
            //Creating APDU
            ByteBuffer l_buffer = new ByteBuffer();

            l_buffer.append(SOPAS_CLA);
            l_buffer.append(GET_NAME_INS);
            l_buffer.append((byte) 0x00); // P1
            l_buffer.append((byte) 0x00); // P2
            // With no data following, CommandAPDU treats this fifth byte as Le. Le 0 means up to
            // 256 response bytes may be returned. The same applies to the other no-data commands
            // below.
            l_buffer.append((byte) 0x00);

            //Handing over to HostCard
            byte[] l_apduBuffer = new byte[l_buffer.getSize()];
            l_buffer.copyInto(l_apduBuffer, 0, 0, l_buffer.getSize());

            int l_apduLength = l_apduBuffer.length;

            CommandAPDU l_commandAPDU = new CommandAPDU(l_apduBuffer, 0, l_apduLength);

            //Getting response
            ResponseAPDU l_responseToGetPassword = basicChannel.transmit(l_commandAPDU);

            if(l_responseToGetPassword.getSW() != RESPONSE_OK)
            {
                if(l_responseToGetPassword.getSW() == SW_UNBLOCK_PASSWORD_WRONG)
                {
                    throw new SmartcardException("You did enter a wrong super password.");
                }
                else if(l_responseToGetPassword.getSW() == SW_PIN_VERIFICATION_REQUIRED)
                {
                    throw new NeedPINVerificationException("You need to enter your PIN first.");
                }
                else
                {
                    throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
                }
            }
            byte[] l_data = l_responseToGetPassword.getData();
            // Each length field is one byte parsed as decimal text: the byte becomes a char, then
            // a String, then goes to Byte.valueOf. So only the digit characters '0' to '9' are
            // accepted, giving lengths 0 to 9. Any other byte throws an uncaught
            // NumberFormatException, and empty data throws ArrayIndexOutOfBoundsException.
            byte l_firstNameLength = Byte.valueOf(((char)l_data[0]) + "");
            byte[] l_firstNameBytes = Arrays.copyOfRange(l_data, 1, l_firstNameLength + 1 );
            // Decodes with the platform default charset, as does the String built for the last
            // name.
            String l_firstName = new String(l_firstNameBytes);
            // Worked example: for data "3Ann5Smith", the first length is 3 and bytes 1..3 give
            // "Ann". l_data[4] is '5', so bytes 5..9 give "Smith". If a range runs past the data,
            // copyOfRange pads the result with zero bytes.
            byte l_lastNameLength = Byte.valueOf(((char)l_data[l_firstNameLength + 1]) + "");
            byte[] l_lastNameBytes = Arrays.copyOfRange(l_data, 1 + l_firstNameLength + 1, l_lastNameLength + 1 + l_firstNameLength + 1 );
            String l_lastName = new String(l_lastNameBytes);
            
            return l_firstName + " " + l_lastName;
        }
        catch (CardException e)
        {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }
    
    
    /**
     * Returns the first response byte as a signed Java byte, so a card count of 200 comes back as
     * -56. Empty response data throws ArrayIndexOutOfBoundsException, and any non-OK status raises
     * the applet-missing exception.
     */
    public static byte smartcardGetUsageCount(CardChannel basicChannel) throws SmartcardException
    {
        try
        {
            //Creating APDU
            ByteBuffer l_buffer = new ByteBuffer();

            l_buffer.append(SOPAS_CLA);
            l_buffer.append(GET_USAGE_COUNT_INS);
            l_buffer.append((byte) 0x00); // P1
            l_buffer.append((byte) 0x00); // P2
            byte l_length = 0;
            l_buffer.append(l_length);

            //Handing over to HostCard
            byte[] l_apduBuffer = new byte[l_buffer.getSize()];
            l_buffer.copyInto(l_apduBuffer, 0, 0, l_buffer.getSize());

            int l_apduLength = l_apduBuffer.length;

            CommandAPDU l_commandAPDU = new CommandAPDU(l_apduBuffer, 0, l_apduLength);

            //Getting response
            ResponseAPDU l_responseToGetPassword = basicChannel.transmit(l_commandAPDU);

            if(l_responseToGetPassword.getSW() != RESPONSE_OK)
            {
                throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
            }
            
            byte[] l_data = l_responseToGetPassword.getData();
            return l_data[0];
        }
        catch (CardException e)
        {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }
    
    
    /**
     * Returns the response data unchanged; it may be an empty array if the card sends only a
     * status word.
     */
    public static byte[] getInstallParams(CardChannel basicChannel) throws SmartcardException
    {
        try
        {
            //Creating APDU
            ByteBuffer l_buffer = new ByteBuffer();

            l_buffer.append(SOPAS_CLA);
            l_buffer.append(GET_INSTALL_PARAMS_INS);
            l_buffer.append((byte) 0x00); // P1
            l_buffer.append((byte) 0x00); // P2
            byte l_length = 0;
            l_buffer.append(l_length);

            //Handing over to HostCard
            byte[] l_apduBuffer = new byte[l_buffer.getSize()];
            l_buffer.copyInto(l_apduBuffer, 0, 0, l_buffer.getSize());

            int l_apduLength = l_apduBuffer.length;

            CommandAPDU l_commandAPDU = new CommandAPDU(l_apduBuffer, 0, l_apduLength);

            //Getting response
            ResponseAPDU l_responseToGetPassword = basicChannel.transmit(l_commandAPDU);

            if(l_responseToGetPassword.getSW() != RESPONSE_OK)
            {
                throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
            }
            
            byte[] l_data = l_responseToGetPassword.getData();
            return l_data;
        }
        catch (CardException e)
        {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }
    
    

    /**
     * Any non-OK status returns false, whatever its cause, including a blocked card or an unknown
     * instruction. Only transport failures throw. The PIN length gets the same one-byte Lc
     * treatment as in smartcardResetPIN.
     */
    public static boolean smartcardVerifyPIN(CardChannel basicChannel, byte[] pin) throws SmartcardException
    {
        try
        {
            //Creating APDU
            ByteBuffer l_buffer = new ByteBuffer();

            l_buffer.append(SOPAS_CLA);
            l_buffer.append(VERIFY_INS);
            l_buffer.append((byte) 0x00); // P1
            l_buffer.append((byte) 0x00); // P2
            byte l_length = (byte) pin.length;
            l_buffer.append(l_length);
            l_buffer.append(pin);

            //Handing over to HostCard
            byte[] l_apduBuffer = new byte[l_buffer.getSize()];
            l_buffer.copyInto(l_apduBuffer, 0, 0, l_buffer.getSize());

            int l_apduLength = l_apduBuffer.length;

            CommandAPDU l_commandAPDU = new CommandAPDU(l_apduBuffer, 0, l_apduLength);

            //Getting response
            ResponseAPDU l_responseToGetPassword = basicChannel.transmit(l_commandAPDU);

            if(l_responseToGetPassword.getSW() != RESPONSE_OK)
            {
                return false;
            }
            else
            {
                l_responseToGetPassword.getData();
                return true;
            }
        }
        catch (CardException e)
        {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }

    /**
     * Returns true on any non-OK status. Otherwise it returns true unless the first data byte is
     * exactly 1. For example, data {1} gives false and data {0} gives true. Empty data throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean smartcardNeedPINVerification(CardChannel basicChannel) throws SmartcardException
    {
        try
        {
            //Creating APDU
            ByteBuffer l_buffer = new ByteBuffer();

            l_buffer.append(SOPAS_CLA);
            l_buffer.append(NEED_VERIFICATION_INS);
            l_buffer.append((byte) 0x00); // P1
            l_buffer.append((byte) 0x00); // P2
            byte l_length = 0x0;
            l_buffer.append(l_length);

            //Handing over to HostCard
            byte[] l_apduBuffer = new byte[l_buffer.getSize()];
            l_buffer.copyInto(l_apduBuffer, 0, 0, l_buffer.getSize());

            int l_apduLength = l_apduBuffer.length;

            CommandAPDU l_commandAPDU = new CommandAPDU(l_apduBuffer, 0, l_apduLength);

            //Getting response
            ResponseAPDU l_responseToGetPassword = basicChannel.transmit(l_commandAPDU);

            if(l_responseToGetPassword.getSW() != RESPONSE_OK)
            {
                return true;
            }
            else
            {
                byte[] l_data = l_responseToGetPassword.getData();
                return  l_data[0] != 1; //FIXME: This has to be checked against what exactly?
            }
        }
        catch (CardException e)
        {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }


    /**
     * Returns the first response byte as a signed value. A non-OK status is reported in decimal in
     * the exception message; for example, 0x6300 appears as "Got SW: 25344".
     */
    public static byte smartcardGetRemainingPINTries(CardChannel basicChannel) throws SmartcardException
    {
        try
        {
            //Creating APDU
            ByteBuffer l_buffer = new ByteBuffer();

            l_buffer.append(SOPAS_CLA);
            l_buffer.append(GET_REMAINING_PIN_TRIES_INS);
            l_buffer.append((byte) 0x00); // P1
            l_buffer.append((byte) 0x00); // P2
            byte l_length = 0x0;
            l_buffer.append(l_length);

            //Handing over to HostCard
            byte[] l_apduBuffer = new byte[l_buffer.getSize()];
            l_buffer.copyInto(l_apduBuffer, 0, 0, l_buffer.getSize());

            int l_apduLength = l_apduBuffer.length;

            CommandAPDU l_commandAPDU = new CommandAPDU(l_apduBuffer, 0, l_apduLength);

            //Getting response
            ResponseAPDU l_resp = basicChannel.transmit(l_commandAPDU);

            if(l_resp.getSW() != RESPONSE_OK)
            {
                throw new SmartcardException("Got SW: " + l_resp.getSW());
            }
            else
            {
                byte[] l_data = l_resp.getData();
                return  l_data[0];
            }
        }
        catch (CardException e)
        {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }


    /**
     * Asks the card to compute the response to a challenge. The data field is: the level byte, the
     * device-name length, the name, the challenge length, then the challenge. For a 4-byte name
     * and a 16-byte challenge, Lc is 3+4+16 = 23, and it must stay below 256. The salt argument is
     * not read.
     */
    public static short[] smartcardResponse(byte[] challenge, DAUserLevel level, byte[] salt, byte[] deviceName, CardChannel channel) throws SmartcardException
    {
        try
        {
            //Creating APDU
            ByteBuffer l_buffer = new ByteBuffer();

            l_buffer.append(SOPAS_CLA);
            l_buffer.append(PASSWORD_INS);
            l_buffer.append((byte) 0x00); // P1
            l_buffer.append((byte) 0x00); // P2
            byte l_length = (byte) (3 + deviceName.length + challenge.length);
            l_buffer.append(l_length);
            // The level's integer value is cut to a byte, so only values 0..255 are sent without
            // change.
            l_buffer.append( (byte) level.intValue());
            l_buffer.append( (byte) deviceName.length);
            l_buffer.append(deviceName);
            l_buffer.append( (byte) challenge.length);
            l_buffer.append(challenge);

            //Handing over to HostCard
            byte[] l_apduBuffer = new byte[l_buffer.getSize()];
            l_buffer.copyInto(l_apduBuffer, 0, 0, l_buffer.getSize());

            int l_apduLength = l_apduBuffer.length;

            CommandAPDU l_commandAPDU = new CommandAPDU(l_apduBuffer, 0, l_apduLength);

            //Getting response
            ResponseAPDU l_responseToGetPassword = channel.transmit(l_commandAPDU);

            if(l_responseToGetPassword.getSW() != RESPONSE_OK)
            {
                if(l_responseToGetPassword.getSW() == SW_PIN_VERIFICATION_REQUIRED)
                {
                    // The card reports 0x6301 when its PIN has not been verified; callers can
                    // catch this separately from the applet-missing case.
                    throw new NeedPINVerificationException("Smartcard detected but PIN verification needed.");
                }
                throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
            }

            byte[] l_data = l_responseToGetPassword.getData();

            // The card's reply bytes are returned as unsigned 0..255 shorts, the same format that
            // response produces on the host.
            return convertByteToShort(l_data);

        }
        catch(CardException e)
        {
            LOG.warning(e.getMessage());

            throw new SmartcardException(e);
        }
    }

    /**
     * Asks the card which user levels it holds for a device name. The data field is the name
     * length followed by the name, so Lc is 1 plus the name length. The first response byte is a
     * bitmask, and bit i adds DAUserLevel.fromInteger(i).
     */
    public static List<DAUserLevel> smartcardGetSupportedUserlevel(byte[] deviceName, CardChannel channel) throws SmartcardException
    {
        try
        {
            List<DAUserLevel> l_supportedUserlevel = new ArrayList<DAUserLevel>();

            //Creating APDU
            ByteBuffer l_buffer = new ByteBuffer();
            l_buffer.append(SOPAS_CLA);
            l_buffer.append(GET_USERLEVEL_INS);
            l_buffer.append((byte) 0x00); // P1
            l_buffer.append((byte) 0x00); // P2                                                                                           
            byte l_length = (byte) (1 + deviceName.length);
            l_buffer.append(l_length);
            l_buffer.append( (byte) deviceName.length);
            l_buffer.append(deviceName);

            //Handing over to HostCard
            byte[] l_apduBuffer = new byte[l_buffer.getSize()];
            l_buffer.copyInto(l_apduBuffer, 0, 0, l_buffer.getSize());

            int l_apduLength = l_apduBuffer.length;
            CommandAPDU l_commandAPDU = new CommandAPDU(l_apduBuffer, 0, l_apduLength);

            //Getting response
            ResponseAPDU l_responseToGetPassword = channel.transmit(l_commandAPDU);

            if(l_responseToGetPassword.getSW() != RESPONSE_OK)
            {
                throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
            }

            byte[] l_data = l_responseToGetPassword.getData();

            if(l_data.length > 0)
            {
                // Worked example: mask 0x05 (bits 0 and 2) yields levels 0 and 2, in ascending
                // order. A negative byte such as 0x80 still gives bit 7, because isBitSet tests
                // the bits on the sign-extended int. Empty data yields an empty list.
                byte l_userlevelBitmask = l_data[0];
                for (int i = 0; i < 8; i++)
                {
                    Boolean l_bitSet = isBitSet(l_userlevelBitmask, i);
                    if(l_bitSet)
                    {
                        l_supportedUserlevel.add(DAUserLevel.fromInteger(i));
                    }
                }
            }

            //FIXME: What is the index of the Lowest/Highest bit?
            return l_supportedUserlevel;
        }
        catch(CardException e)
        {
            LOG.warning(e.getMessage());

            throw new SmartcardException(e);
        }
    }
    
    /**
     * The byte is promoted to an int with sign extension, but the masks 1<<0 to 1<<7 only look at
     * the low 8 bits, so the result matches the raw byte.
     */
    private static Boolean isBitSet( byte b, int bit )
    {
       return ((b & (1 << bit)) != 0);
    }

    
    /**
     * Maps levels 0..7 to fixed names in the platform default charset. These names are the first
     * hash input in response, so changing a string changes every computed response. Any other
     * value throws IllegalArgumentException.
     */
    private static byte[] convertUserLevel(DAUserLevel level)
    {
        byte[] l_uls = new byte[0];
        switch(level.intValue())
        {
        case 0:
            l_uls = "Run".getBytes();
            break;
        case 1:
            l_uls = "Operator".getBytes();
            break;
        case 2:
            l_uls = "Maintenance".getBytes();
            break;
        case 3:
            l_uls = "AuthorizedClient".getBytes();
            break;
        case 4:
            l_uls = "Service".getBytes();
            break;
        case 5:
            l_uls = "SICKService".getBytes();
            break;
        case 6:
            l_uls = "Production".getBytes();
            break;
        case 7:
            l_uls = "Developer".getBytes();
            break;
        default:
            throw new IllegalArgumentException("The ordinal value of the given userlevel is not known: "
                                               + level.intValue());
        }

        return l_uls;
    }
    
    
    /**
     * Computes the challenge response on the host in two SHA-256 rounds. The first round hashes
     * levelName, SENSOR_NAME_FOR_CR, the password, then the salt. The second round hashes that
     * 32-byte result, then the challenge. The result is 32 values in 0..255.
     */
    public static short[] response(short[] challenge, DAUserLevel level, byte[] salt, byte[] password) throws NoSuchAlgorithmException
    {
        MessageDigest l_messageDigest = MessageDigest.getInstance(SHA_256_ALGORITHM );

        //Canocalizing the user level (based of it's ordinal number)
        byte[] l_userLevelAsBytes = convertUserLevel(level);

        // The array is sized from the constant's char count. That equals its byte count only if
        // getBytes encodes each of its characters in one byte; otherwise copyInto would receive
        // more bytes than the array holds.
        byte[] l_httpAuthCompatibleResponse = new byte[l_userLevelAsBytes.length + SENSOR_NAME_FOR_CR.length() + password.length];
        ByteBuffer l_buf = new ByteBuffer();
        l_buf.append(l_userLevelAsBytes);
        l_buf.append(SENSOR_NAME_FOR_CR.getBytes());
        l_buf.append(password);
        l_buf.copyInto(l_httpAuthCompatibleResponse, 0, 0, l_buf.getSize());

        l_messageDigest.update(l_httpAuthCompatibleResponse);
        
        l_messageDigest.update(salt);

        byte[] l_response = l_messageDigest.digest();
        // digest() already leaves the instance reset, so the second round starts from an empty
        // state either way.
        l_messageDigest.reset();

      //Calculate HA2
        l_messageDigest.update(l_response);

        // Each challenge short keeps only its low byte, so 0x1AB is hashed as 0xAB. Challenges
        // must hold values 0..255 to be hashed as given.
        byte[] l_convertedChallenge = convertShortToByte(challenge);
        
        l_messageDigest.update(l_convertedChallenge);

      //Calculate click hash
        return convertByteToShort( l_messageDigest.digest() );
    }

    /**
     * Builds the password-change message. The old and new passwords are each hashed with the salt.
     * The new hash is encrypted under the first 16 bytes of the old hash, and the IV plus
     * ciphertext are MACed with the full old hash. The result is IV, ciphertext and MAC as 96
     * unsigned values.
     */
    public static short[] changePassword(DAUserLevel level, byte[] salt, byte[] oldPassword, byte[] newPassword)
                                                                                                               throws NoSuchAlgorithmException,
                                                                                                               NoSuchPaddingException,
                                                                                                               IllegalBlockSizeException,
                                                                                                               BadPaddingException,
                                                                                                               InvalidKeyException,
                                                                                                               InvalidAlgorithmParameterException
    {
        //Calculate SHA 256 Hash from old password.
        byte[] l_oldPasswordHash = calcSHA256Hash(salt, oldPassword);

        //Calculate SHA 256 Hash for new password.
        byte[] l_newPasswordHash = calcSHA256Hash(salt, newPassword);
        //Setup Cipher with old password hash for AES 128 (Mode CBC, Padding: PKCS5)
        Cipher l_encryptCipher = configureAESCipher(l_oldPasswordHash, Cipher.ENCRYPT_MODE, null);

        //Encrypt new password hash with AES128
        byte[] l_encryptedPasswordHash = encryptWithAES128(l_encryptCipher, l_newPasswordHash);
        System.out.println("EncMsg: " + Arrays.toString(l_encryptedPasswordHash));
        //HMACSHA256(Um, IV | E(Npw2))
        //Um: Old password hash
        //IV: C-prime (Send) from AES-128 encryption
        //E(Npw2): Encrypted new password
        byte[] l_hmac = calculateHMAC(l_oldPasswordHash, l_encryptCipher.getIV(), l_encryptedPasswordHash);

        // Layout: 16 IV bytes, then 48 ciphertext bytes (32 hash bytes plus a full 16-byte PKCS5
        // padding block), then 32 HMAC bytes, 96 in total.
        byte[] l_bytesToSend = concatenate(l_encryptCipher.getIV(), l_encryptedPasswordHash, l_hmac);

        // Decrypts the message just built and prints the comparison results. The return value does
        // not depend on it, but any exception from decryption propagates to the caller.
        decryptAndCompare(l_oldPasswordHash, l_newPasswordHash, l_encryptCipher.getIV(), l_hmac, l_bytesToSend);
        return convertByteToShort(l_bytesToSend);
    }


    /**
     * Splits the message at fixed offsets: IV at 0..15, HMAC in the last 32 bytes, ciphertext in
     * between. Its only outputs are the prints, so a mismatch shows up only on standard output.
     * Input shorter than 48 bytes throws NegativeArraySizeException.
     */
    private static void decryptAndCompare(byte[] key, byte[] newPasswordHashToCompare, byte[] iv, byte[] hmac, byte[] transferredBytes)
                                                                                                                                      throws NoSuchAlgorithmException,
                                                                                                                                      NoSuchPaddingException,
                                                                                                                                      InvalidKeyException,
                                                                                                                                      InvalidAlgorithmParameterException,
                                                                                                                                      IllegalBlockSizeException,
                                                                                                                                      BadPaddingException
    {
        // Check if decrypted message is identical to new password hash...
        byte[] l_ivTransferred = new byte[16];
        System.arraycopy(transferredBytes, 0, l_ivTransferred, 0, 16);

        IvParameterSpec l_ivParam = new IvParameterSpec(l_ivTransferred);
        Cipher l_decryptCipher = configureAESCipher(key, Cipher.DECRYPT_MODE, l_ivParam);

        // For the 96-byte message from changePassword, the ciphertext is 96-16-32 = 48 bytes.
        byte[] l_transferredNewPasswordHash = new byte[transferredBytes.length - 16 - 32];
        byte[] l_transferredHMAC = new byte[32];

        System.arraycopy(transferredBytes, 16, l_transferredNewPasswordHash, 0, transferredBytes.length - 16 - 32);
        System.arraycopy(transferredBytes, transferredBytes.length - 32, l_transferredHMAC, 0, 32);

        // The key is taken from the same old-password hash through reduceTo128Bit, and the padding
        // is removed, so a correct round trip yields the 32-byte new hash.
        byte[] l_decryptedPWHash = l_decryptCipher.doFinal(l_transferredNewPasswordHash);

        System.out.println("--------------------------------------------------------------------------------------");
        System.out.println("IV over the line\t\t\t\t: " + Arrays.toString(l_ivTransferred));
        System.out.println("HMAC hash transferred\t\t\t\t: " + Arrays.toString(l_transferredHMAC));
        System.out.println("Is hash for new passwort correct\t\t: " + Arrays.equals(l_decryptedPWHash, newPasswordHashToCompare));
        System.out.println("Is IV correct\t\t\t\t\t: " + Arrays.equals(iv, l_ivTransferred));
        System.out.println("Is HMAC correct\t\t\t\t\t: " + Arrays.equals(hmac, l_transferredHMAC));
        System.out.println("--------------------------------------------------------------------------------------");
    }


    /**
     * Order is IV, ciphertext, then MAC; decryptAndCompare relies on this order and on the 16- and
     * 32-byte sizes at the ends.
     */
    private static byte[] concatenate(byte[] iv, byte[] encryptedPasswordHash, byte[] hmac)
    {
        byte[] l_bytesToSend = new byte[iv.length + encryptedPasswordHash.length + hmac.length];

        System.arraycopy(iv, 0, l_bytesToSend, 0, iv.length);
        System.arraycopy(encryptedPasswordHash, 0, l_bytesToSend, iv.length, encryptedPasswordHash.length);
        System.arraycopy(hmac, 0, l_bytesToSend, iv.length + encryptedPasswordHash.length, hmac.length);
        return l_bytesToSend;
    }


    /**
     * The HMAC key is the full 32-byte old-password hash, while the AES key uses only its first 16
     * bytes. Both must come from the same hash for the receiving side to check the message.
     */
    private static byte[] calculateHMAC(byte[] oldPasswordHash, byte[] iv, byte[] encryptedPasswordHashWithAES128) throws NoSuchAlgorithmException,
                                                                                                                 InvalidKeyException
    {
        Mac l_hmacSHA256 = Mac.getInstance(HMAC_SHA256);
        SecretKeySpec l_hmacSecretKey = new SecretKeySpec(oldPasswordHash, HMAC_SHA256);
        l_hmacSHA256.init(l_hmacSecretKey);

        byte[] l_concatenetedArray = new byte[iv.length + encryptedPasswordHashWithAES128.length];
        System.arraycopy(iv, 0, l_concatenetedArray, 0, iv.length);
        System.arraycopy(encryptedPasswordHashWithAES128, 0, l_concatenetedArray, iv.length, encryptedPasswordHashWithAES128.length);

        byte[] l_hmac = l_hmacSHA256.doFinal(l_concatenetedArray);
        return l_hmac;
    }


    private static byte[] encryptWithAES128(Cipher aesCipher, byte[] newPasswordHash) throws InvalidKeyException, IllegalBlockSizeException,
                                                                                     BadPaddingException, NoSuchAlgorithmException,
                                                                                     NoSuchPaddingException
    {
        // One-shot encryption. The cipher keeps its IV afterwards, so changePassword can still
        // read it through getIV().
        byte[] l_encryptedNewPassword = aesCipher.doFinal(newPasswordHash);
        return l_encryptedNewPassword;
    }


    /**
     * In encrypt mode, init gets no IV, so the provider generates a random one and each call
     * encrypts differently. In decrypt mode, ivParams must carry the sender's IV; for CBC a null
     * value makes init throw InvalidAlgorithmParameterException.
     */
    private static Cipher configureAESCipher(byte[] key, int mode, IvParameterSpec ivParams) throws NoSuchAlgorithmException,
                                                                                            NoSuchPaddingException,
                                                                                            InvalidKeyException,
                                                                                            InvalidAlgorithmParameterException
    {
        // The key is cut to 16 bytes, which selects AES-128.
        byte[] l_aesKey128bit = reduceTo128Bit(key);

        SecretKeySpec l_secretKeySpec = new SecretKeySpec(l_aesKey128bit, AES_ALGORITHM);

        //Now AES is selected, but if other algos are used in the future this has to be changed, 
        // because there is probably only one mode without the security flaw: GCM/NoPadding --> IV Length?
        
        Cipher l_cipher = Cipher.getInstance(AES_CBC_PKCS5_PADDING);
        if(mode == Cipher.ENCRYPT_MODE)
        {
            l_cipher.init(mode, l_secretKeySpec);
        }
        else if(mode == Cipher.DECRYPT_MODE)
        {
            l_cipher.init(mode, l_secretKeySpec, ivParams);
        }
        else
        {
            throw new IllegalArgumentException("No mode: " + mode + " available");
        }
        return l_cipher;
    }


    /**
     * Keeps the first 16 bytes of a hash. Input shorter than 16 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    private static byte[] reduceTo128Bit(byte[] hash)
    {
        byte[] l_reducedKey = new byte[16];
        System.arraycopy(hash, 0, l_reducedKey, 0, 16);
        return l_reducedKey;
    }


    /**
     * Hashes the data first and the salt second; changePassword uses the same order for both
     * passwords, so equal inputs give equal hashes.
     */
    private static byte[] calcSHA256Hash(byte[] salt, byte[] bytesToHash) throws NoSuchAlgorithmException
    {
        MessageDigest l_messageDigest = MessageDigest.getInstance(SHA_256_ALGORITHM );
        l_messageDigest.update(bytesToHash);
        l_messageDigest.update(salt);
        byte[] l_calculatedHash = l_messageDigest.digest();
        return l_calculatedHash;
    }


    /**
     * Runs the card commands in sequence on the card found by pollSmartcard. It checks the
     * verification need, resets the PIN, reads the tries and install parameters, verifies PIN
     * "1234", reads the name and tries, then checks the verification need again now and after five
     * seconds.
     */
    public static void main(String[] args) throws InvalidAlgorithmParameterException, SmartcardException, InterruptedException
    {
        Card l_pollSmartcard = pollSmartcard();
        CardChannel l_basicChannel = l_pollSmartcard.getBasicChannel();

        boolean l_smartcardNeedVerification = smartcardNeedPINVerification(l_basicChannel);
        System.out.println("Need verification: " + l_smartcardNeedVerification);
        
        smartcardResetPIN(l_basicChannel, new byte[] {'u','n', 'b', 'l', 'o', 'c', 'k'});
       
        System.out.println("Unlock complete. New TryCount: " + smartcardGetRemainingPINTries(l_basicChannel));
       
        byte[] l_installParams = getInstallParams(l_basicChannel);
        String l_string = new String(l_installParams);
        System.out.println("Install Parameters: " + l_string);
        System.out.println("Install Parameters: " + Arrays.toString(l_installParams));

        l_smartcardNeedVerification = smartcardNeedPINVerification(l_basicChannel);
        System.out.println("Need verification: " + l_smartcardNeedVerification);
        
        byte[] l_pin = "1234".getBytes();
        boolean l_suc = smartcardVerifyPIN(l_basicChannel, l_pin);
        if(l_suc)
        {
            System.out.println("PIN accepted!");
        }
        else
        {
            System.out.println("Wrong PIN!");
        }
        
        // The returned name is discarded; only its exceptions would show.
        smartcardGetName(l_basicChannel);
        
        short l_smartcardGetRemainingPINTries = (short) smartcardGetRemainingPINTries(l_basicChannel);
        System.out.println("Remaining PIN tries: " + l_smartcardGetRemainingPINTries);
        
        l_smartcardNeedVerification = smartcardNeedPINVerification(l_basicChannel);
        System.out.println("Need verification: " + l_smartcardNeedVerification);
        
        // The five-second pause lets the last check show whether the verification state changes
        // over time.
        Thread.sleep(5000);
        l_smartcardNeedVerification = smartcardNeedPINVerification(l_basicChannel);
        System.out.println("Need verification: " + l_smartcardNeedVerification);
    }

    
    /**
     * Reads pairs of hex digits, high digit first; for example, "0aFF" gives {0x0A, (byte)0xFF}.
     * An odd length throws StringIndexOutOfBoundsException on the last pair. A non-hex character
     * makes Character.digit return -1, which feeds into the byte without any error.
     */
    public static byte[] hexStringToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for(int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                  + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
    
    
    /**
     * Keeps the low 8 bits of each short. For values 0..255 this reverses convertByteToShort;
     * larger values lose their high byte.
     */
    public static byte[] convertShortToByte(short[] response)
    {
        byte[] l_unsignedResponse = new byte[response.length];
        for (int i = 0; i < response.length; i++)
        {
            l_unsignedResponse[i] = (byte) response[i];
        }
        return l_unsignedResponse;
    }
    
    /**
     * Masking with 0xFF stops sign extension, so byte -16 (0xF0) becomes 240 rather than -16, and
     * each result lies in 0..255.
     */
    public static short[] convertByteToShort(byte[] response)
    {
        short[] l_unsignedResponse = new short[response.length];
        for (int i = 0; i < response.length; i++)
        {
            l_unsignedResponse[i] = (short) (response[i] & 0xFF);
        }
        return l_unsignedResponse;
    }

}
