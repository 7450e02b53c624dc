package de.galrivio.sopas.et.compare.edit;

import de.galrivio.sopas.device.api.DAFixedPointBase;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.resources.ResourceDriver;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.util.StringConverter;

/**
 * Factory class responsible to create concrete sub class instances of {@link IDANodeEditor} depending on the given node
 * (type). The factory itself can also decide if there is an editor for the given node and can select between different
 * editor implementations (e.g. depending on the way to store and to present the values to the user).
 */
public class IDANodeEditorFactory {
    private static final Logger LOG = Logger.getLogger(IDANodeEditorFactory.class.getName());
    /**
     * The converter messages are looked up in the IDANodeTextEditor resources, so their keys must
     * exist there.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(IDANodeTextEditor.class);

    /**
     * The singleton instance.
     */
    private static IDANodeEditorFactory ms_instance;

    /**
     * Singleton accessor. Create if needed.
     *
     * @return the singleton instance of the {@link IDANodeEditorFactory}.
     */
    public static IDANodeEditorFactory getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (ms_instance == null) {
            ms_instance = new IDANodeEditorFactory();
        }
        return ms_instance;
    }

    /**
     * Creates an editor for the given node by using query methods. The type of the node will be detected and an editor
     * suitable for the following edit phases will be created and returned.
     *
     * @param node The internal node represented by this editor.
     * @param coreDevice The core device feature needed to write values to the physical device.
     * @param coreVariable The variable needed for writing back into device. Hint: There is only one / root variable
     *            which is able to write an IDANode to the device successfully.
     * @param commitCb The callback which is invoked on successful commit.
     * @param cancelCb The callback which is invoked on edit cancellation.
     * @param messageBoxHandler Handler for message boxes responsible for e.g. showing user interaction dialogs or error
     *            messages.
     * @return a newly created editor instance or null if a suitable editor could not be created.
     */
    public  IDANodeEditor createIDANodeEditor(final IDANode node, final ICoreDevice coreDevice,
                                              final ICoreVariable coreVariable,
                                              final ICommittedCallback<String> commitCb, final ICancelledCallback cancelCb,
                                              final IMessageBoxHandler messageBoxHandler) {
        IDANodeEditor l_editor = null;

        try {
            // The checks are tried in this order and the first match decides the editor.
            if (node.isBoolean()) {
                l_editor = new IDANodeBoolEditor(node, coreDevice, coreVariable, commitCb, cancelCb, messageBoxHandler);
            } else if (node.isNumber()) {
                // The node's current number is passed so the converter can pick the parse width
                // from its runtime type.
                l_editor = new IDANodeTextEditor(node, coreDevice, coreVariable, commitCb, cancelCb, messageBoxHandler,
                                                 new IDANodeNumberConverter(node.getNumber(), node.getNumberAttributes()));
            } else if (node.isString()) {
                l_editor = new IDANodeTextEditor(node, coreDevice, coreVariable, commitCb, cancelCb, messageBoxHandler,
                                                 new IDANodeStringConverter(node.getStringAttributes()));
            } else if (node.isChoice()) {
                l_editor = new IDANodeChoiceEditor(node, coreDevice, coreVariable, commitCb, cancelCb, messageBoxHandler);
            }

            if (l_editor != null) {
                // initialize can throw DAInvalidTypeException, which is caught below and leads to
                // a null result.
                return l_editor.initialize();
            } else {
                // Node types other than bool, number, string and choice get no editor, and the
                // caller receives null.
                LOG.log(Level.WARNING, new StringBuilder("No editor available for IDANode ").append(node).toString());
            }
        } catch (DAInvalidTypeException e) {
            LOG.log(Level.SEVERE, "Failed to create IDANode editor!", e);
        }

        return null;
    }

    /**
     * Serves as converter between textfield.text string and IDANode.Object and validates the entered string against
     * the maximum length given by the string attributes.
     */
    private class IDANodeStringConverter extends StringConverter<Object> {
        private IDAStringAttributes m_stringAttributes;

        /**
         * Simple constructor to store the string attributes.
         *
         * @param stringAttributes the string attributes previously read from the device.
         */
        public IDANodeStringConverter(IDAStringAttributes stringAttributes) {
            m_stringAttributes = stringAttributes;
        }

        @Override
        public String toString(Object object) {
            return object.toString();
        }

        @Override
        public Object fromString(String string) {
            // A string of exactly the maximum length is accepted. The IllegalArgumentException is
            // caught by IDANodeTextEditor, which shows the message and keeps the editor open.
            if (string.length() > m_stringAttributes.getMaxLength()) {
                throw new IllegalArgumentException(RES.getMessage("errors.valuetoolong.message",
                                                                  m_stringAttributes.getMaxLength()));
            }
            return string;
        }
    }

    /**
     * Serves as a converter between textfield.text string and IDANode Number object depending on the number type and
     * is able to convert edit values from IDA specification to implementation conform format. E.g. the entered value
     * '2.33' with 2 decimal fixed point digits will be converted to the implied fixed point value '233'. Also important
     * is to validate such values. It doesn't make any sense to allow entering values out of range (e.g. more than 255
     * for DAUint8).
     */
    private class IDANodeNumberConverter extends StringConverter<Object> {
        final Number m_number;
        final IDANumberAttributes m_numberAttributes;

        /**
         * Simple constructor to store the number type and the read number attributes
         *
         * @param number the number type
         * @param attributes the read number attributes
         */
        public IDANodeNumberConverter(final Number number, final IDANumberAttributes attributes) {
            m_number = number;
            m_numberAttributes = attributes;
        }

        @Override
        public String toString(final Object object) {
            return object.toString();
        }

        @Override
        public Object fromString(final String value) {
            Number l_number = null;
            Object l_value = value;
            boolean l_valueInRange = true;

            /*
             * Converting the formatable values with fixed point position greater zero, e.g. '44.6' with 2 decimal
             * fixed point digits will be converted to '4460'.
             */
            if (m_numberAttributes.getFixedPointPosition().intValue() > 0) {
                // A comma is accepted as decimal separator, e.g. "44,6" is read as "44.6".
                String l_strValue = value.replace(',', '.');
                Double l_doubleVal = parseDouble(l_strValue);

                // This range check uses the entered value as a double, before any scaling.
                if (l_doubleVal > m_numberAttributes.getMaxValue().doubleValue()
                    || l_doubleVal < m_numberAttributes.getMinValue().doubleValue()
                    ) {
                    throw new NumberFormatException(RES.getMessage("errors.valueoutofrange.message",
                                                                   m_numberAttributes.getMinValue(),
                                                                   m_numberAttributes.getMaxValue()));
                }

                if (m_numberAttributes.getFixedPointBase() == DAFixedPointBase.DECIMAL) {
                    // The dot is escaped because split takes a regular expression.
                    final String[] l_split = l_strValue.split("\\.");

                    // Covers both "7" and "7.", which give one element; with 2 fixed point digits
                    // both become "700".
                    if (l_split.length <= 1) {
                        // no fractional part, fill with zeros
                        StringBuffer l_buffer = new StringBuffer(l_split[0]);
                        for (int i = 0; i < m_numberAttributes.getFixedPointPosition().intValue(); i++) {
                            l_buffer.append("0");
                        }

                        l_value = l_buffer.toString();
                    } else {
                        // fraction part is given, make sure it's not more than fixed point position
                        StringBuffer l_buffer = new StringBuffer(l_split[0]);

                        // E.g. "44.6" with 2 digits becomes "44" + "6" + "0" = "4460".
                        if (l_split[1].length() <= m_numberAttributes.getFixedPointPosition().intValue()) {

                            // fraction part is useful, copy value and add zeros
                            l_buffer.append(l_split[1]);

                            for (int i = l_split[1].length(); i < m_numberAttributes.getFixedPointPosition().intValue(); i++) {
                                l_buffer.append("0");
                            }
                        } else {
                            // fraction part is too long, remove exceeding digits
                            l_split[1] = l_split[1].substring(0, m_numberAttributes.getFixedPointPosition().intValue());
                            // Extra digits are cut off, not rounded: "2.339" with 2 digits becomes
                            // "233".
                            l_buffer.append(l_split[1]);
                        }

                        l_value = l_buffer.toString();
                    }
                } else {
                    // convert binary value to scaled integer
                    l_doubleVal = l_doubleVal / (1.0 / Math.pow(2, m_numberAttributes.getFixedPointPosition().intValue()));
                    // Dividing by 1/2^n multiplies by 2^n, e.g. 1.5 with 3 binary digits gives 12.
                    // Math.round yields a long, which is parsed again below as text.
                    l_value = Math.round(l_doubleVal);
                }
            }

            /*
             * At first check type and range of the given value and return either a new number or throw the exception to
             * keep the user in edit mode. This is mandatory to keep the opportunity to correct the value, e.g. the
             * entered number is greater than Integer.MAX_VALUE. Even if the given String is a real number (parse is ok)
             * this is not enough. In this case the min/max values from the IDANodeAttributes will be taken as the range
             * borders.
             */
            if (m_number instanceof Byte) {
                // The parse width follows the runtime class of the node's number, not the
                // attributes. Parse failures surface as IllegalArgumentException.
                l_number = parseByte(l_value.toString());
                l_valueInRange = l_number.byteValue() >= m_numberAttributes.getMinValue().byteValue()
                                 && l_number.byteValue() <= m_numberAttributes.getMaxValue().byteValue();
            } else if (m_number instanceof Short) {
                l_number = parseShort(l_value.toString());
                l_valueInRange = l_number.shortValue() >= m_numberAttributes.getMinValue().shortValue()
                                 && l_number.shortValue() <= m_numberAttributes.getMaxValue().shortValue();
            } else if (m_number instanceof Integer) {
                l_number = parseInt(l_value.toString());
                l_valueInRange = l_number.intValue() >= m_numberAttributes.getMinValue().intValue()
                                 && l_number.intValue() <= m_numberAttributes.getMaxValue().intValue();
            } else if (m_number instanceof Long) {
                l_number = parseLong(l_value.toString());
                l_valueInRange = l_number.longValue() >= m_numberAttributes.getMinValue().longValue()
                                 && l_number.longValue() <= m_numberAttributes.getMaxValue().longValue();
            } else if (m_number instanceof Float) {
                l_number = parseFloat(l_value.toString());
                l_valueInRange = l_number.floatValue() >= m_numberAttributes.getMinValue().floatValue()
                                 && l_number.floatValue() <= m_numberAttributes.getMaxValue().floatValue();
            } else if (m_number instanceof Double) {
                l_number = parseDouble(l_value.toString());
                l_valueInRange = l_number.doubleValue() >= m_numberAttributes.getMinValue().doubleValue()
                                 && l_number.doubleValue() <= m_numberAttributes.getMaxValue().doubleValue();
            } else if (m_number instanceof BigInteger) {
                l_number = parseBigInt(l_value.toString());
                // Requires the min and max attributes to be BigInteger for BigInteger nodes; the
                // casts fail otherwise.
                l_valueInRange = ((BigInteger) l_number).compareTo((BigInteger) m_numberAttributes.getMinValue()) >= 0
                                 && ((BigInteger) l_number).compareTo((BigInteger) m_numberAttributes.getMaxValue()) <= 0;
            } else {
                // Any other Number subclass is rejected with a message naming its class.
                throw new NumberFormatException(RES.getMessage("errors.unsupportedtype.message", m_number.getClass()));
            }

            // NumberFormatException extends IllegalArgumentException, so the text editor catches
            // this and keeps the user in edit mode.
            if (!l_valueInRange) {
                throw new NumberFormatException(RES.getMessage("errors.valueoutofrange.message",
                                                               m_numberAttributes.getMinValue(),
                                                               m_numberAttributes.getMaxValue()));
            }

            // For fixed point nodes this is the scaled integer, e.g. 4460 for "44.6" with 2
            // decimal digits.
            return l_number;
        }

        /**
         * Common parsing strategy for a byte value.
         *
         * @param value The string value to parse as byte.
         * @return the byte value corresponding with the value.
         */
        private byte parseByte(final String value) {
            try {
                return Byte.parseByte(value);
            } catch (NumberFormatException e) {
                // The original NumberFormatException is kept as cause so the text editor can add
                // it as dialog details.
                throw new IllegalArgumentException(RES.getMessage("errors.parse.integer.message", value), e);
            }
        }

        /**
         * Common parsing strategy for a short value.
         *
         * @param value The string value to parse as short.
         * @return the short value corresponding with the value.
         */
        private short parseShort(final String value) {
            try {
                return Short.parseShort(value);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(RES.getMessage("errors.parse.integer.message", value), e);
            }
        }

        /**
         * Common parsing strategy for an integer value.
         *
         * @param value The string value to parse as integer.
         * @return the integer value corresponding with the value.
         */
        private int parseInt(final String value) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(RES.getMessage("errors.parse.integer.message", value), e);
            }
        }

        /**
         * Common parsing strategy for a long value.
         *
         * @param value The string value to parse as long.
         * @return the long value corresponding with the value.
         */
        private long parseLong(final String value) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(RES.getMessage("errors.parse.integer.message", value), e);
            }
        }

        /**
         * Common parsing strategy for a big integer value, mainly independent of concrete value range.
         *
         * @param value The string value to parse as big integer.
         * @return the big integer value corresponding with the value.
         */
        private BigInteger parseBigInt(final String value) {
            try {
                return new BigInteger(value);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(RES.getMessage("errors.parse.integer.message", value), e);
            }
        }

        /**
         * Common parsing strategy for a float value; a comma is accepted as decimal separator.
         *
         * @param value The string value to parse as float.
         * @return the float value corresponding with the value.
         */
        private float parseFloat(final String value) {
            try {
                // The comma is replaced here too, so "1,5" parses as 1.5 for float nodes.
                return Float.parseFloat(value.replace(',', '.'));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(RES.getMessage("errors.parse.floatingpoint.message", value), e);
            }
        }

        /**
         * Common parsing strategy for a double value; a comma is accepted as decimal separator.
         *
         * @param value The string value to parse as double.
         * @return the double value corresponding with the value.
         */
        private double parseDouble(final String value) {
            try {
                // The comma is replaced here too, which also covers the fixed point path that
                // passes text already converted.
                return Double.parseDouble(value.replace(',', '.'));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(RES.getMessage("errors.parse.floatingpoint.message", value), e);
            }
        }
    }
}
