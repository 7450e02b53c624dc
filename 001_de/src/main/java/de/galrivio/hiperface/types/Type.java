/*
 * Decodes a product type string into encoder properties by reading fixed character positions. The
 * constructor stores the string and resolves its family once through EncoderType.fromTypeString.
 * Three getters then branch on that stored family and map either one character or a two-character
 * slice to a SupplyVoltage, MechanicalInterface or ConnectorPlug constant. Each falls back to that
 * type's UNKNOWN constant when the code is not listed. The same code can mean different things in
 * different families, so the family fixed at construction decides which table applies. Nothing is
 * validated up front: a string too short for a position throws StringIndexOutOfBoundsException
 * only when a getter reading that position is called.
 */
package de.galrivio.hiperface.types;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Both fields are final and set only in the constructor. The getters work out their answer from
 * them on each call and store nothing, so repeated calls on one instance return the same result.
 */
public class Type
{
    /**
     * Shared by all instances and used only by getMechanicalInterface, at FINE level, so its
     * messages appear only when that level is enabled for this logger.
     */
    private static final Logger LOG = Logger.getLogger(Type.class.getName());

    /**
     * The raw type string exactly as passed in. Every positional lookup indexes into it, and
     * getTypeString and toString return it unchanged.
     */
    private final String m_type;
    /**
     * Family resolved once from the type string. The decoding getters compare it by reference (==)
     * to pick the code table to use.
     */
    private final EncoderType m_encoder;

    /**
     * No length or format check happens here, so a short or malformed string is accepted and only
     * fails later in whichever getter reads past its end. A null string that gets past
     * fromTypeString is stored as is, and each getter that calls a method on m_type then throws
     * NullPointerException.
     */
    public Type(final String typeString)
    {
        m_type = typeString;
        // Computed here and never recomputed, so every later lookup in every getter uses this
        // single result.
        m_encoder = EncoderType.fromTypeString(typeString);
    }

    /**
     * Reads one character at index 9 (the tenth) and looks it up in one of two tables: one for
     * AHX36, and a shared one for every other family, DFS2X, DFS60I and DFS60R included. A letter
     * the chosen table does not list yields SupplyVoltage.UNKNOWN. A string of nine characters or
     * fewer throws StringIndexOutOfBoundsException before any table is consulted.
     */
    public SupplyVoltage getSupplyVoltage()
    {
        // Read before the family test, so every family needs at least ten characters to reach
        // either table.
        final char l_supplyVoltage = m_type.charAt(9);

        // The comparison is by reference. With a null family it raises no exception, and the else
        // table applies.
        if (EncoderType.AHX36 == m_encoder)
        {
            // Only two letters are listed for AHX36, and both give the same 4.5 to 32 range. For
            // example, 'U' returns UNKNOWN here but VOLTAGE_4_5_TO_5_5 in the other table.
            switch (l_supplyVoltage)
            {
                case 'P': // AHX36-A*P*A*
                    return SupplyVoltage.VOLTAGE_4_5_TO_32;
                case 'A': // AHX36-A*A*A*
                    return SupplyVoltage.VOLTAGE_4_5_TO_32;
                default:
                // Any AHX36 letter other than 'P' or 'A' ends here, including every letter the
                // other table knows.
                return SupplyVoltage.UNKNOWN;
            }
        }
        else
        {
            // Cases are exact char matches, so a lowercase 'u' is not 'U' and falls to UNKNOWN.
            // Each case returns directly, so nothing falls through between cases, even where
            // neighbours share a result.
            switch (l_supplyVoltage)
            {
                // In this first group only 'U' gives 4.5 to 5.5. 'M', 'T', 'S', 'R' and 'Z' all
                // give 4.5 to 32.
                case 'U': // AFS60-A*U*A*
                    return SupplyVoltage.VOLTAGE_4_5_TO_5_5;
                case 'M': // AFS60-A*M*A*
                    return SupplyVoltage.VOLTAGE_4_5_TO_32;
                case 'T': // AFS60-A*T*A*
                    return SupplyVoltage.VOLTAGE_4_5_TO_32;
                case 'S': // AFS60-A*S*A*
                    return SupplyVoltage.VOLTAGE_4_5_TO_32;
                case 'R': // AFS60-A*R*A*
                    return SupplyVoltage.VOLTAGE_4_5_TO_32;
                case 'Z': // AFS60-A*Z*A*
                    return SupplyVoltage.VOLTAGE_4_5_TO_32;

                // The AFx60-marked letters belong to the same switch as the AFS60 ones above, so
                // each letter is matched once whichever comment group lists it.
                case 'C': // AFx60-A*C*A*
                    return SupplyVoltage.VOLTAGE_10_TO_32;
                case 'E': // AFx60-A*E*A*
                    return SupplyVoltage.VOLTAGE_10_TO_32;
                case 'V': // AFx60-A*V*A*
                    return SupplyVoltage.VOLTAGE_10_TO_32;
                case 'W': // AFx60-A*W*A*
                    return SupplyVoltage.VOLTAGE_10_TO_32;
                case 'K': // AFx60-A*K*A*
                    // 'K', 'L' and 'P' return 4.5 to 32 even though they follow 'C', 'E', 'V' and
                    // 'W', which return 10 to 32.
                    return SupplyVoltage.VOLTAGE_4_5_TO_32;
                case 'L': // AFx60-A*L*A*
                    return SupplyVoltage.VOLTAGE_4_5_TO_32;
                case 'P': // AFx60-A*P*A*
                    return SupplyVoltage.VOLTAGE_4_5_TO_32;
                case 'A': // AFx60-A*A*A*
                    // 'A' therefore depends on family: AHX36 yields VOLTAGE_4_5_TO_32 while every
                    // other family yields VOLTAGE_4_5_TO_5_5 for the same character.
                    return SupplyVoltage.VOLTAGE_4_5_TO_5_5;
                default:
                // Reached for any letter not listed above, such as 'B' or a digit.
                return SupplyVoltage.UNKNOWN;
            }
        }
    }

    /**
     * Returns the stored string itself, with no trimming or case folding, since the constructor
     * applied none.
     */
    public String getTypeString()
    {
        return m_type;
    }

    /**
     * Makes a Type print as its raw string, so concatenation and log output show exactly what was
     * passed to the constructor.
     */
    @Override
    public String toString()
    {
        return getTypeString();
    }

    /**
     * Exposes the family computed in the constructor, the same value the decoding getters branch
     * on.
     */
    public EncoderType getEncoder()
    {
        return m_encoder;
    }

    /**
     * Takes the two characters at index 7 and 8 and matches them against one of three tables
     * picked by family. The tables cover DFS2X, DFS60I and DFS60R together, then AHX36, then every
     * other family. Each table is a chain of case-sensitive String.equals tests that returns on
     * the first hit. A pair missing from the chosen table drops to the single UNKNOWN return at
     * the end. A string shorter than nine characters throws StringIndexOutOfBoundsException.
     */
    public MechanicalInterface getMechanicalInterface()
    {
        // The end index is exclusive, so a string whose characters at index 7 and 8 are 'C' and
        // '4' gives the slice "C4".
        final String l_mechanicalInterface = m_type.substring(7, 9);

        // Both messages are written before the lookup. At FINE level, each call records the family
        // and the slice about to be matched, which shows whether an UNKNOWN came from the family
        // or from the code.
        LOG.log(Level.FINE, "Encoder Type: " + m_encoder);
        LOG.log(Level.FINE, "Mechanical Interface Type: " + l_mechanicalInterface);

        // ------------------------------------------------------------------------
        if (   EncoderType.DFS2X == m_encoder
            || EncoderType.DFS60I == m_encoder
            || EncoderType.DFS60R == m_encoder) // DFSx0x
        {
            // ------------------------------------------------------------------------
            // Square Flange
            if (l_mechanicalInterface.equals("A0"))
            {
                // In this table every mount group (first character A to H, or Z) lists second
                // characters 0 to 9 and Z. The second character picks the same shaft variant in
                // every group. For example, '4' always adds _10MM_SOLID_W_FLAT, so "C4" gives
                // SERVO_MOUNT_METRIC_42MM_BC_10MM_SOLID_W_FLAT. A first character outside that
                // set, such as 'I', matches nothing.
                return MechanicalInterface.SQUARE_FLANGE;
            }
            else if (l_mechanicalInterface.equals("A1"))
            {
                return MechanicalInterface.SQUARE_FLANGE_1_4_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("A2"))
            {
                return MechanicalInterface.SQUARE_FLANGE_3_8_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("A3"))
            {
                return MechanicalInterface.SQUARE_FLANGE_6MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("A4"))
            {
                return MechanicalInterface.SQUARE_FLANGE_10MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("A5"))
            {
                return MechanicalInterface.SQUARE_FLANGE_1_4_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("A6"))
            {
                return MechanicalInterface.SQUARE_FLANGE_3_8_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("A7"))
            {
                return MechanicalInterface.SQUARE_FLANGE_6MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("A8"))
            {
                return MechanicalInterface.SQUARE_FLANGE_10MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("A9"))
            {
                return MechanicalInterface.SQUARE_FLANGE_3_8_INCH_SOLID_W_DOUBLE_FLAT;
            }
            else if (l_mechanicalInterface.equals("AZ"))
            {
                // A trailing 'Z' selects the special-shaft variant of the mount named by the first
                // character, and a trailing '0' the mount constant with no shaft suffix. Both
                // patterns repeat in every group of this table.
                return MechanicalInterface.SQUARE_FLANGE_SPECIAL_MECHANICAL_SHAFT;
            }
            // ------------------------------------------------------------------------
            // Servo Mount
            else if (l_mechanicalInterface.equals("B0"))
            {
                // Codes starting with B are servo mounts here, not the blind hollow shafts the
                // same strings name in the last table. "B1" gives
                // SERVO_MOUNT_1_4_INCH_SOLID_W_FLAT for a DFS family, but
                // BLIND_HOLLOW_SHAFT_PLASTIC_6MM for a family reaching the final branch.
                return MechanicalInterface.SERVO_MOUNT;
            }
            else if (l_mechanicalInterface.equals("B1"))
            {
                return MechanicalInterface.SERVO_MOUNT_1_4_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("B2"))
            {
                return MechanicalInterface.SERVO_MOUNT_3_8_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("B3"))
            {
                return MechanicalInterface.SERVO_MOUNT_6MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("B4"))
            {
                return MechanicalInterface.SERVO_MOUNT_10MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("B5"))
            {
                return MechanicalInterface.SERVO_MOUNT_1_4_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("B6"))
            {
                return MechanicalInterface.SERVO_MOUNT_3_8_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("B7"))
            {
                return MechanicalInterface.SERVO_MOUNT_6MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("B8"))
            {
                return MechanicalInterface.SERVO_MOUNT_10MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("B9"))
            {
                return MechanicalInterface.SERVO_MOUNT_3_8_INCH_SOLID_W_DOUBLE_FLAT;
            }
            else if (l_mechanicalInterface.equals("BZ"))
            {
                return MechanicalInterface.SERVO_MOUNT_SPECIAL_MECHANICAL_SHAFT;
            }
            // ------------------------------------------------------------------------
            // Servo Mount - Metric 42 mm BC
            else if (l_mechanicalInterface.equals("C0"))
            {
                // Groups C and D share the shaft digits and differ only in the bolt circle in the
                // constant name, so "D9" gives the 48 mm counterpart of what "C9" gives.
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC;
            }
            else if (l_mechanicalInterface.equals("C1"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_1_4_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("C2"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_3_8_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("C3"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_6MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("C4"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_10MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("C5"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_1_4_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("C6"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_3_8_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("C7"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_6MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("C8"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_10MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("C9"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_3_8_INCH_SOLID_W_DOUBLE_FLAT;
            }
            else if (l_mechanicalInterface.equals("CZ"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_SPECIAL_MECHANICAL_SHAFT;
            }
            // ------------------------------------------------------------------------
            // Servo Mount - Metric 48 mm BC
            else if (l_mechanicalInterface.equals("D0"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC;
            }
            else if (l_mechanicalInterface.equals("D1"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_1_4_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("D2"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_3_8_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("D3"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_6MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("D4"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_10MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("D5"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_1_4_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("D6"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_3_8_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("D7"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_6MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("D8"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_10MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("D9"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_3_8_INCH_SOLID_W_DOUBLE_FLAT;
            }
            else if (l_mechanicalInterface.equals("DZ"))
            {
                return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_SPECIAL_MECHANICAL_SHAFT;
            }
            // ------------------------------------------------------------------------
            // Servo Flange 70 mm
            else if (l_mechanicalInterface.equals("E0"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE;
            }
            else if (l_mechanicalInterface.equals("E1"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_1_4_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("E2"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_3_8_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("E3"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_6MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("E4"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_10MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("E5"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_1_4_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("E6"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_3_8_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("E7"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_6MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("E8"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_10MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("E9"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_3_8_INCH_SOLID_W_DOUBLE_FLAT;
            }
            else if (l_mechanicalInterface.equals("EZ"))
            {
                return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_SPECIAL_MECHANICAL_SHAFT;
            }
            // ------------------------------------------------------------------------
            // Servo Mount - 90 mm Flange
            else if (l_mechanicalInterface.equals("F0"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE;
            }
            else if (l_mechanicalInterface.equals("F1"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_1_4_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("F2"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_3_8_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("F3"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_6MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("F4"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_10MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("F5"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_1_4_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("F6"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_3_8_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("F7"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_6MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("F8"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_10MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("F9"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_3_8_INCH_SOLID_W_DOUBLE_FLAT;
            }
            else if (l_mechanicalInterface.equals("FZ"))
            {
                return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_SPECIAL_MECHANICAL_SHAFT;
            }
            // ------------------------------------------------------------------------
            // Servo Mount - Without face holes
            else if (l_mechanicalInterface.equals("G0"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES;
            }
            else if (l_mechanicalInterface.equals("G1"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_1_4_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("G2"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_3_8_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("G3"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_6MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("G4"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_10MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("G5"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_1_4_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("G6"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_3_8_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("G7"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_6MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("G8"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_10MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("G9"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_3_8_INCH_SOLID_W_DOUBLE_FLAT;
            }
            else if (l_mechanicalInterface.equals("GZ"))
            {
                return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_SPECIAL_MECHANICAL_SHAFT;
            }
            // ------------------------------------------------------------------------
            // PY-Tachometer Mount
            else if (l_mechanicalInterface.equals("H0"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT;
            }
            else if (l_mechanicalInterface.equals("H1"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT_1_4_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("H2"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT_3_8_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("H3"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT_6MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("H4"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT_10MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("H5"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT_1_4_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("H6"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT_3_8_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("H7"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT_6MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("H8"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT_10MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("H9"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT_3_8_INCH_SOLID_W_DOUBLE_FLAT;
            }
            else if (l_mechanicalInterface.equals("HZ"))
            {
                return MechanicalInterface.PY_TACHOMETER_MOUNT_SPECIAL_MECHANICAL_SHAFT;
            }
            // ------------------------------------------------------------------------
            // Special Mounting
            else if (l_mechanicalInterface.equals("Z0"))
            {
                // A first character 'Z' selects special mounting, combined with the same shaft
                // digits as the other groups. "ZZ", the last entry, pairs the special mount with
                // the special shaft.
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING;
            }
            else if (l_mechanicalInterface.equals("Z1"))
            {
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_1_4_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("Z2"))
            {
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_3_8_INCH_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("Z3"))
            {
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_6MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("Z4"))
            {
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_10MM_SOLID_W_FLAT;
            }
            else if (l_mechanicalInterface.equals("Z5"))
            {
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_1_4_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("Z6"))
            {
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_3_8_INCH_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("Z7"))
            {
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_6MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("Z8"))
            {
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_10MM_SOLID_NO_FLAT;
            }
            else if (l_mechanicalInterface.equals("Z9"))
            {
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_3_8_INCH_SOLID_W_DOUBLE_FLAT;
            }
            else if (l_mechanicalInterface.equals("ZZ"))
            {
                return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_SPECIAL_MECHANICAL_SHAFT;
            }
        }
        // ------------------------------------------------------------------------
        else if (EncoderType.AHX36 == m_encoder) // AHxxX
        {
            // ------------------------------------------------------------------------
            // BLIND Hollow Shaft
            if (l_mechanicalInterface.equals("BA"))
            {
                // The AHX36 table lists far fewer pairs: five metal blind hollow shafts and a set
                // of S codes. Plastic blind shafts "B1" to "B9" and all T codes are absent, so
                // those pairs return UNKNOWN for AHX36.
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_6MM;
            }
            else if (l_mechanicalInterface.equals("BB"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_8MM;
            }
            else if (l_mechanicalInterface.equals("BC"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_3_8TH_INCH;
            }
            else if (l_mechanicalInterface.equals("BD"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_10MM;
            }
            else if (l_mechanicalInterface.equals("BK"))
            {
                // "BK" appears only in this table. The final table's metal letters run BA to BJ
                // without BK, so the same pair returns UNKNOWN there, while "BE" to "BJ" return
                // UNKNOWN here.
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_1_4TH_INCH;
            }
            // ------------------------------------------------------------------------
            // Servo Flanges
            else if (l_mechanicalInterface.equals("S1"))
            {
                // "S1" means SERVO_FLANGE_6_X_12MM only for AHX36. The final table maps the same
                // pair to SERVO_FLANGE_6_X_10MM, so the family alone decides the size reported.
                return MechanicalInterface.SERVO_FLANGE_6_X_12MM;
            }
            else if (l_mechanicalInterface.equals("S9"))
            {
                // The S codes are not in digit order (S1, S9, S2, then letters). Every test
                // compares against a distinct exact string, so reordering the chain would not
                // change which constant a pair returns.
                return MechanicalInterface.SERVO_FLANGE_8_X_10MM;
            }
            else if (l_mechanicalInterface.equals("S2"))
            {
                return MechanicalInterface.SERVO_FLANGE_10_X_10MM;
            }
            else if (l_mechanicalInterface.equals("SA"))
            {
                return MechanicalInterface.SERVO_FLANGE_1_4_INCH;
            }
            else if (l_mechanicalInterface.equals("SB"))
            {
                return MechanicalInterface.SERVO_FLANGE_3_8_INCH;
            }
            // ------------------------------------------------------------------------
            // Face Mount Flanges
            else if (l_mechanicalInterface.equals("S3"))
            {
                // Face mount flanges also use S codes. "S4" yields FACE_MOUNT_FLANGE_10_X_12MM
                // here but FACE_MOUNT_FLANGE_10_X_19MM in the final table.
                return MechanicalInterface.FACE_MOUNT_FLANGE_6_X_19MM;
            }
            else if (l_mechanicalInterface.equals("S5"))
            {
                return MechanicalInterface.FACE_MOUNT_FLANGE_8_X_19MM;
            }
            else if (l_mechanicalInterface.equals("S4"))
            {
                return MechanicalInterface.FACE_MOUNT_FLANGE_10_X_12MM;
            }
            else if (l_mechanicalInterface.equals("S8"))
            {
                return MechanicalInterface.FACE_MOUNT_FLANGE_1_4_INCH;
            }
            else if (l_mechanicalInterface.equals("S7"))
            {
                return MechanicalInterface.FACE_MOUNT_FLANGE_3_8_INCH;
            }
            // ------------------------------------------------------------------------
            // Special Mounts
            else if (l_mechanicalInterface.equals("SC"))
            {
                // "SC" and "SD" close the AHX36 chain. An unlisted pair such as "S6" leaves this
                // branch and reaches the UNKNOWN return.
                return MechanicalInterface.FACE_MOUNT_FLANGE_10MM_TO_60MM_ADAPT;
            }
            else if (l_mechanicalInterface.equals("SD"))
            {
                return MechanicalInterface.SERVO_FLANGE_6MM_TO_1_25M_WIRE_ADAPT;
            }
        }
        // ------------------------------------------------------------------------
        else
        {
            // ------------------------------------------------------------------------
            // Meas wheels
            if (l_mechanicalInterface.equals("22"))
            {
                // This final table serves every family that is neither one of the three DFS values
                // nor AHX36. "22" is its only code made of two digits.
                return MechanicalInterface.MI_2_WHEELS_O_RING_NBR70;
            }
            // ------------------------------------------------------------------------
            // Blind Hollow Shafts - Plastic
            else if (l_mechanicalInterface.equals("B1"))
            {
                // In both the blind (B) and through (T) groups, digits 1 to 9 give plastic shafts
                // and letters A to J (skipping I) give metal shafts of the matching size, in the
                // same order. For example, "B5" and "BE" both name 12 mm, plastic and metal.
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_6MM;
            }
            else if (l_mechanicalInterface.equals("B2"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_8MM;
            }
            else if (l_mechanicalInterface.equals("B3"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_3_8TH_INCH;
            }
            else if (l_mechanicalInterface.equals("B4"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_10MM;
            }
            else if (l_mechanicalInterface.equals("B5"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_12MM;
            }
            else if (l_mechanicalInterface.equals("B6"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_1_2F_INCH;
            }
            else if (l_mechanicalInterface.equals("B7"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_14MM;
            }
            else if (l_mechanicalInterface.equals("B8"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_15MM;
            }
            else if (l_mechanicalInterface.equals("B9"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_5_8TH_INCH;
            }
            // ------------------------------------------------------------------------
            // Blind Hollow Shafts - Metal
            else if (l_mechanicalInterface.equals("BA"))
            {
                // These metal pairs share their constants with the AHX36 table, so "BA" to "BD"
                // return the same value for AHX36 and for the families handled here.
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_6MM;
            }
            else if (l_mechanicalInterface.equals("BB"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_8MM;
            }
            else if (l_mechanicalInterface.equals("BC"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_3_8TH_INCH;
            }
            else if (l_mechanicalInterface.equals("BD"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_10MM;
            }
            else if (l_mechanicalInterface.equals("BE"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_12MM;
            }
            else if (l_mechanicalInterface.equals("BF"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_1_2F_INCH;
            }
            else if (l_mechanicalInterface.equals("BG"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_14MM;
            }
            else if (l_mechanicalInterface.equals("BH"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_15MM;
            }
            else if (l_mechanicalInterface.equals("BJ"))
            {
                return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_5_8TH_INCH;
            }
            // ------------------------------------------------------------------------
            // Servo Flanges
            else if (l_mechanicalInterface.equals("S1"))
            {
                // Only one servo flange code and one face mount code are listed for these
                // families, so any other S pair returns UNKNOWN.
                return MechanicalInterface.SERVO_FLANGE_6_X_10MM;
            }
            // ------------------------------------------------------------------------
            // Face Mount Flanges
            else if (l_mechanicalInterface.equals("S4"))
            {
                return MechanicalInterface.FACE_MOUNT_FLANGE_10_X_19MM;
            }
            // ------------------------------------------------------------------------
            // Through Hollow Shafts - Plastic
            else if (l_mechanicalInterface.equals("T1"))
            {
                // The T groups mirror the B groups size for size: "T2" and "TB" both give 8 mm, as
                // "B2" and "BB" do for blind shafts.
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_6MM;
            }
            else if (l_mechanicalInterface.equals("T2"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_8MM;
            }
            else if (l_mechanicalInterface.equals("T3"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_3_8TH_INCH;
            }
            else if (l_mechanicalInterface.equals("T4"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_10MM;
            }
            else if (l_mechanicalInterface.equals("T5"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_12MM;
            }
            else if (l_mechanicalInterface.equals("T6"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_1_2F_INCH;
            }
            else if (l_mechanicalInterface.equals("T7"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_14MM;
            }
            else if (l_mechanicalInterface.equals("T8"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_15MM;
            }
            else if (l_mechanicalInterface.equals("T9"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_5_8TH_INCH;
            }

            // ------------------------------------------------------------------------
            // Through Hollow Shafts - Metal
            else if (l_mechanicalInterface.equals("TA"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_6MM;
            }
            else if (l_mechanicalInterface.equals("TB"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_8MM;
            }
            else if (l_mechanicalInterface.equals("TC"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_3_8TH_INCH;
            }
            else if (l_mechanicalInterface.equals("TD"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_10MM;
            }
            else if (l_mechanicalInterface.equals("TE"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_12MM;
            }
            else if (l_mechanicalInterface.equals("TF"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_1_2F_INCH;
            }
            else if (l_mechanicalInterface.equals("TG"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_14MM;
            }
            else if (l_mechanicalInterface.equals("TH"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_15MM;
            }
            else if (l_mechanicalInterface.equals("TJ"))
            {
                return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_5_8TH_INCH;
            }
        }

        // Reached whenever the chosen table has no equal pair. That covers an unlisted code, a
        // lowercase code such as "a0", or a code listed only for another family, since each branch
        // consults only its own table.
        return MechanicalInterface.UNKNOWN;
    }

    /**
     * Reads one character whose position depends on family: index 11 for DFS2X, DFS60I and DFS60R,
     * and index 10 for the rest. It is matched in a family-specific switch, and unmatched letters
     * reach the final UNKNOWN return. The DFS families need at least 12 characters and the others
     * at least 11, or StringIndexOutOfBoundsException is thrown.
     */
    public ConnectorPlug getConnectorPlug()
    {
        // The same three DFS values as in getMechanicalInterface, whereas getSupplyVoltage sends
        // them to its non-AHX36 table.
        if (   m_encoder == EncoderType.DFS2X
            || EncoderType.DFS60I == m_encoder
            || EncoderType.DFS60R == m_encoder) // DFSx0x
        {
            // One position further along than in the other branches, so an 11-character DFS string
            // throws here while an 11-character string of another family does not.
            final char l_connectorPlug = m_type.charAt(11);

            // This switch has no default. A letter not listed, such as 'A', completes the switch,
            // leaves the if chain and reaches the UNKNOWN return.
            switch (l_connectorPlug)
            {
                case 'C': // DFS*-*C*A*P*
                    return ConnectorPlug.CONNECTOR_M12_8PIN_RADIAL;

                case 'D': // DFS*-*D*A*P*
                    return ConnectorPlug.CONNECTOR_MS_10PIN_RADIAL;

                case 'E': // DFS*-*E*A*P*
                    return ConnectorPlug.CONNECTOR_MS_7PIN_RADIAL;

                case 'F': // DFS*-*F*A*P*
                    return ConnectorPlug.CONNECTOR_MS_6PIN_RADIAL;

                /*--------------------------------------------------------------------------------------------------------
                 * Universal Cables
                 *-----------------------------------------------------------------------------------------------------*/
                case 'J': // DFS*-*J*A*P*
                    // Cable letters do not follow length order: 'O' gives 10 m while 'P' gives 9
                    // m, so a length cannot be derived from the letter's position.
                    return ConnectorPlug.CABLE_0_5M_RADIAL;

                case 'K': // DFS*-*K*A*P*
                    return ConnectorPlug.CABLE_1_0M_RADIAL;

                case 'L': // DFS*-*L*A*P*
                    return ConnectorPlug.CABLE_1_5M_RADIAL;

                case 'M': // DFS*-*M*A*P*
                    return ConnectorPlug.CABLE_3M_RADIAL;

                case 'N': // DFS*-*N*A*P*
                    return ConnectorPlug.CABLE_5M_RADIAL;

                case 'O': // DFS*-*O*A*P*
                    return ConnectorPlug.CABLE_10M_RADIAL;

                case 'P': // DFS*-*P*A*P*
                    return ConnectorPlug.CABLE_9M_RADIAL;

                // ------------------------------------------------------------------------
                // Special Connector
                case 'Z': // Special Connector
                    // Only the DFS switch maps 'Z' to a special connector. The final branch maps
                    // 'Z' to a 0.5 m cable, and AHX36 returns UNKNOWN for it.
                    return ConnectorPlug.SPECIAL_CONNECTOR;
            }
        }
        else if (m_encoder == EncoderType.AHX36)
        {
            // Index 10, the same position the final branch reads.
            final char l_connectorPlug = m_type.charAt(10);

            switch (l_connectorPlug)
            {
                // ------------------------------------------------------------------------
                // Connector
                case 'C': // AHX36-A*C*A*
                    // 'C' is matched in all three switches but yields a different constant here:
                    // CONNECTOR_M12_8PIN_UNIVERSAL, against CONNECTOR_M12_8PIN_RADIAL for both DFS
                    // and the final branch.
                    return ConnectorPlug.CONNECTOR_M12_8PIN_UNIVERSAL;

                /*--------------------------------------------------------------------------------------------------------
                 * Universal Cables
                 *-----------------------------------------------------------------------------------------------------*/
                case 'J': // AHX36-A*J*A*
                    // AHX36 lists four cable codes, 'J' to 'M'. The final branch maps these four
                    // letters to the same constants and adds 'N' for 10 m.
                    return ConnectorPlug.CABLE_8_CORE_UNIVERSAL_0_5M;
                case 'K': // AHX36-A*K*A*
                    return ConnectorPlug.CABLE_8_CORE_UNIVERSAL_1_5M;
                case 'L': // AHX36-A*L*A*
                    return ConnectorPlug.CABLE_8_CORE_UNIVERSAL_3M;
                case 'M': // AHX36-A*M*A*
                    return ConnectorPlug.CABLE_8_CORE_UNIVERSAL_5M;

                // The break only ends the switch. The result comes from the UNKNOWN return after
                // the branches.
                default:
                    break;
            }
        }
        else
        {
            // Every family other than the three DFS values and AHX36 lands here.
            final char l_connectorPlug = m_type.charAt(10);

            switch (l_connectorPlug)
            {
                // ------------------------------------------------------------------------
                // Connector
                case 'A': // AFx*-*A*A*TC
                    // 'A' and 'B' give the M23 connector, radial and axial. 'C' and 'D' give the
                    // M12 connector, radial and axial.
                    return ConnectorPlug.CONNECTOR_M23_12PIN_RADIAL;

                case 'B': // AFx*-*B*A*TC
                    return ConnectorPlug.CONNECTOR_M23_12PIN_AXIAL;

                case 'C': // AFx*-*C*A*TC
                    return ConnectorPlug.CONNECTOR_M12_8PIN_RADIAL;

                case 'D': // AFx*-*D*A*TC
                    return ConnectorPlug.CONNECTOR_M12_8PIN_AXIAL;

                /*--------------------------------------------------------------------------------------------------------
                 * Universal Cables
                 *-----------------------------------------------------------------------------------------------------*/
                case 'J': // AFx*-*J*A*TC
                // 'J' has no return of its own and falls through to this case, so 'J' and 'Z' both
                // give CABLE_8_CORE_UNIVERSAL_0_5M.
                case 'Z': // AFx*-*Z*A*TC
                    return ConnectorPlug.CABLE_8_CORE_UNIVERSAL_0_5M;
                case 'K': // AFx*-*K*A*TC
                    return ConnectorPlug.CABLE_8_CORE_UNIVERSAL_1_5M;
                case 'L': // AFx*-*L*A*TC
                    return ConnectorPlug.CABLE_8_CORE_UNIVERSAL_3M;
                case 'M': // AFx*-*M*A*TC
                    return ConnectorPlug.CABLE_8_CORE_UNIVERSAL_5M;
                case 'N': // AFx*-*N*A*TC
                    return ConnectorPlug.CABLE_8_CORE_UNIVERSAL_10M;

                default:
                break;
            }
        }

        // Single fallback for all three branches. It catches a DFS letter outside its switch, a
        // letter that hits default in the other two, and any lowercase letter, since char cases
        // are case-sensitive.
        return ConnectorPlug.UNKNOWN;
    }

    /**
     * Decided only by the string's first three characters, independent of m_encoder. It returns
     * true only for strings starting with "AFM" or "AHM", case-sensitive, so a string starting
     * "AHX" or "DFS" gives false. A null string throws NullPointerException.
     */
    public boolean isMultiTurn()
    {
        // startsWith does not throw on short strings: "AF" simply gives false, unlike the
        // positional getters, which raise an index exception.
        if (m_type.startsWith("AFM") || m_type.startsWith("AHM"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The exact negation of isMultiTurn, so every string is one or the other, with no unknown
     * state. Any string not starting with "AFM" or "AHM", even a malformed one, counts as
     * single-turn.
     */
    public boolean isSingleTurn()
    {
        return !isMultiTurn();
    }
}
