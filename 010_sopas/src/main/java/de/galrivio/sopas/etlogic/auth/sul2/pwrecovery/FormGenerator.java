package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfBorderDictionary;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.TextField;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Generator producing PDF forms with dynamic <em>text</em> and <em>radio buttons</em> on it. This
 * form generator is used to create the password recovery form for different kinds of devices in
 * exactly the same style (margins, horizontal alignments) from a single template PDF file. The
 * contents of the form are set according to the values of the properties which have to be set for
 * the generation.
 * <p>
 * To create a PDF form, some properties must be set in advance. Use the setter-methods for that
 * purpose. Then use the {@link FormGenerator#generateForm(File)} method to create your PDF file.
 */
public class FormGenerator {
    private static final Logger LOG = Logger.getLogger(FormGenerator.class.getName());

    /**
     * The first page in the PDF file has the index 1!
     */
    private static final int TEMPLATE_PAGE_IDX = 1;

    private static final int FONT_SIZE = 10;

    /**
     * All sizes and positions are millimetres converted to PDF units. Y values are distances from
     * the top edge and become PDF coordinates only through toPdfCoordinate.
     */
    private static final float TEXT_FIELD_HEIGHT = mmToUu(5);
    /**
     * Moves a value field 3.9 mm up from its row's y, so the 5 mm box spans from 3.9 mm above to
     * 1.1 mm below the caption baseline on the same row.
     */
    private static final float TEXT_FIELD_Y_OFFSET_CORRECTION = mmToUu(-3.9f);

    private static final float RADIO_BUTTON_DIAMETER = mmToUu(5);
    private static final float RADIO_BUTTON_GAP = mmToUu(1);
    /**
     * Same offset as for text fields, so a radio box lines up with its label drawn at
     * TRANSMISSION_OPTIONS_Y.
     */
    private static final float RADIO_BUTTON_Y_OFFSET_CORRECTION = mmToUu(-3.9f);

    /**
     * The issuer box spans 45 to 83 mm from the top and 20 to 110 mm from the left.
     */
    private static final float ISSUER_PROPERTIES_Y = mmToUu(45);
    private static final float ISSUER_PROPERTIES_X = mmToUu(20);
    private static final float ISSUER_PROPERTIES_WIDTH = mmToUu(90);
    private static final float ISSUER_PROPERTIES_HEIGHT = mmToUu(38);

    private static final float REQUESTER_PROPERTIES_ROW_1_Y = mmToUu(109);
    private static final float REQUESTER_PROPERTIES_ROW_OFFSET = mmToUu(6);
    private static final float REQUESTER_PROPERTIES_COL_1_X = mmToUu(20);
    /**
     * Requester values start at 20 + 33 = 53 mm and end at 105 mm, left of the device block at 110
     * mm.
     */
    private static final float REQUESTER_PROPERTIES_COL_1_WIDTH = mmToUu(33);
    private static final float REQUESTER_PROPERTIES_COL_2_WIDTH = mmToUu(52);

    private static final float DEVICE_PROPERTIES_ROW_1_Y = mmToUu(109);
    private static final float DEVICE_PROPERTIES_ROW_OFFSET = mmToUu(6);
    private static final float DEVICE_PROPERTIES_COL_1_X = mmToUu(110);
    /**
     * Short device values start at 110 + 30 = 140 mm and end at 200 mm. Long values move to the
     * next row at 115 mm and end at 205 mm.
     */
    private static final float DEVICE_PROPERTIES_COL_1_WIDTH = mmToUu(30);
    private static final float DEVICE_PROPERTIES_COL_2_WIDTH = mmToUu(60);
    private static final float DEVICE_PROPERTIES_ROW_2_INDENT = mmToUu(5);

    /** Values of at least this length are placed on their own row below the caption. */
    private static final int DEVICE_PROPERTY_LINEBREAK_THRESHOLD = 20;

    private static final float PLACE_X = mmToUu(22);
    private static final float PLACE_WIDTH = mmToUu(50);

    private static final float DATE_X = mmToUu(77);
    private static final float DATE_WIDTH = mmToUu(35);

    private static final float SIGNATURE_X = mmToUu(117);
    private static final float SIGNATURE_WIDTH = mmToUu(70);

    /**
     * Values sit 236 mm from the top and captions 5 mm lower, so captions are printed under their
     * fields.
     */
    private static final float PLACE_DATE_SIGNATURE_VALUE_Y = mmToUu(236);
    private static final float PLACE_DATE_SIGNATURE_CAPTION_Y = mmToUu(241);

    private static final String LINE_SEPARATOR = "\n";
    /**
     * Every null or blank input is normalised to this, so fields are still created, just empty.
     */
    private static final String EMPTY_VALUE = "";

    // transmission options
    private static final float TRANSMISSION_OPTIONS_Y = mmToUu(157.6f);
    /**
     * Options run left to right, 22 mm apart, from 108 mm: the third option starts at 152 mm.
     */
    private static final float TRANSMISSION_OPTIONS_COL_1_X = mmToUu(108);
    private static final float TRANSMISSION_OPTIONS_COL_WIDTH = mmToUu(22);

    private URL m_template = null;

    /**
     * Device and requester maps start empty and reject null. Issuer properties are optional and
     * stay null until set.
     */
    private Map<String, String> m_deviceProperties = Collections.emptyMap();
    private Map<String, String> m_issuerProperties = null;
    private Map<String, String> m_requesterProperties = Collections.emptyMap();
    private String m_placeCaption = null;
    private String m_placeValue = null;
    private String m_dateCaption = null;
    private String m_dateValue = null;
    private String m_signatureCaption = null;
    private String m_signatureValue = null;
    private List<String> m_transmissionOptions = Collections.emptyList();
    /**
     * Compared with equals against each option, so null or an unknown value leaves every option
     * unchecked.
     */
    private String m_selectedTransmissionOption = null;
    /**
     * Suffix counter for field names. It is never reset, so a second generateForm on the same
     * instance continues the numbering.
     */
    private int m_fieldNameCreationIdx = 0;

    /**
     * Getter for the template PDF document to use for the generation.
     *
     * @return Template PDF document to use for the generation.
     */
    public URL getTemplate() {
        return m_template;
    }

    /**
     * Setter for the template PDF document to use for the generation.
     */
    public void setTemplate(final URL template) {
        if (template == null) {
            throw new NullPointerException("Required property not set: template");
        }
        m_template = template;
    }

    /**
     * Getter for the <em>Issuer Properties</em>. Their values are shown line by line in a single
     * multi-line text field of the PDF form.
     *
     * @return Issuer properties to display on the form.
     */
    public Map<String, String> getIssuerProperties() {
        return m_issuerProperties;
    }

    /**
     * Setter for the <em>Issuer Properties</em>. Their values are shown line by line in a single
     * multi-line text field of the PDF form.
     *
     * @param issuerProperties Issuer properties to display on the form.
     */
    public void setIssuerProperties(final LinkedHashMap<String, String> issuerProperties) {
        // Null is accepted here; the issuer box is then drawn empty.
        if (issuerProperties != null) {
            m_issuerProperties = fixEmptyProperties(issuerProperties);
        } else {
            m_issuerProperties = null;
        }
    }

    /**
     * Getter for the <em>Device Properties</em> (map of key-value pairs displayed on the right side
     * of the PDF form) to display columns of name-value pairs on the form. Two columns can be
     * displayed.
     *
     * @return Device properties to display on the form.
     */
    public Map<String, String> getDeviceProperties() {
        return m_deviceProperties;
    }

    /**
     * Setter for the <em>Device Properties</em> (map of key-value pairs displayed on the right side
     * of the PDF form) to display columns of name-value pairs on the form. Two columns can be
     * displayed.
     *
     * @param deviceProperties Device properties to display on the form.
     */
    public void setDeviceProperties(final LinkedHashMap<String, String> deviceProperties) {
        if (deviceProperties != null) {
            m_deviceProperties = fixEmptyProperties(deviceProperties);
        } else {
            throw new NullPointerException("Required property not set: deviceProperties");
        }
    }

    /**
     * Getter for the <em>Requester Properties</em> (map of key-value pairs displayed on the left
     * side of the PDF form) to display name-value pairs on the form.
     *
     * @return Requester properties to display on the form.
     */
    public Map<String, String> getRequesterProperties() {
        return m_requesterProperties;
    }

    /**
     * Setter for the <em>Requester Properties</em> (map of key-value pairs displayed on the left
     * side of the PDF form) to display name-value pairs on the form.
     *
     * @param requesterProperties Requester properties to display on the form.
     */
    public void setRequesterProperties(final LinkedHashMap<String, String> requesterProperties) {
        if (requesterProperties != null) {
            m_requesterProperties = fixEmptyProperties(requesterProperties);
        } else {
            throw new NullPointerException("Required property not set: deviceProperties");
        }
    }

    /**
     * Setter for the place (name of the place) of issuing. Shown in the Place ("free text")
     * textfield
     *
     * @param caption Content of the caption
     * @param value   Content of the value
     */
    public void setPlace(final String caption, final String value) {
        if (caption == null) {
            throw new NullPointerException("Required property not set: placeCaption");
        }
        m_placeCaption = caption;
        // After this call the value is never null: blank or null input becomes the empty string.
        m_placeValue = fixEmptyProperty(value);
    }

    /**
     * Setter for the date of issuing. Shown in the Date textfield
     *
     * @param caption Content of the caption
     * @param value   Content of the value
     */
    public void setDate(final String caption, final String value) {
        if (caption == null) {
            throw new NullPointerException("Required property not set: dateCaption");
        }
        m_dateCaption = caption;
        m_dateValue = fixEmptyProperty(value);
    }

    /**
     * Setter for the signature. Shown in the Signature textfield
     *
     * @param caption Content of the caption
     * @param value   Content of the value
     */
    public void setSignature(final String caption, final String value) {
        if (caption == null) {
            throw new NullPointerException("Required property not set: signatureCaption");
        }
        m_signatureCaption = caption;
        m_signatureValue = fixEmptyProperty(value);
    }

    /**
     * Getter for the available transmission options (radio options displayed in the second column
     * of the PDF form)
     *
     * @return All transmission options to select one from.
     */
    public List<String> getTransmissionOptions() {
        return m_transmissionOptions;
    }

    /**
     * Setter for the available transmission options (radio options displayed in the second column
     * of the PDF form)
     *
     * @param transmissionOptions All transmission options to select one from.
     */
    public void setTransmissionOptions(final List<String> transmissionOptions) {
        if (transmissionOptions == null) {
            throw new NullPointerException("Required property not set: transmissionOptions");
        }
        // The list is kept as given, so later changes by the caller show up in the generated form.
        m_transmissionOptions = transmissionOptions;
    }

    /**
     * Getter for the currently selected transmission option (radio option displayed in the second
     * column of the PDF form)
     *
     * @return currently selected transmission option
     */
    public String getSelectedTransmissionOption() {
        return m_selectedTransmissionOption;
    }

    /**
     * Setter for the currently selected transmission option (radio option displayed in the second
     * column of the PDF form)
     *
     * @param selectedTransmissionOption currently selected transmission option
     */
    public void setSelectedTransmissionOption(final String selectedTransmissionOption) {
        m_selectedTransmissionOption = selectedTransmissionOption;
    }

    /**
     * Method which generates a PDF form based on the previously defined properties of this
     * {@link FormGenerator}. All the necessary properties must have been set.
     *
     * @param dstFile Path in the file system (file name including path) where the generated PDF
     *                form should be stored.
     * @throws DocumentException
     * @throws IOException
     * @throws NullPointerException If some mandatory properties are not yet set.
     */
    public void generateForm(final File dstFile) throws IOException, DocumentException {
        LOG.fine("Starting PDF form generation.");

        // Throws NullPointerException here if setTemplate was never called.
        final PdfReader reader = new PdfReader(m_template.openStream());
        LOG.fine("PdfReader created successfully. Template: " + m_template);

        try {
            // FileOutputStream overwrites an existing dstFile.
            final PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dstFile));
            LOG.fine("PdfStamper created successfully. dstFile: " + dstFile);

            // Field name suffixes follow this call order, so on a fresh instance the issuer box is
            // always named issuer-1.
            try {
                insertIssuerProperties(stamper);
                insertRequesterProperties(stamper);
                insertDeviceProperties(stamper);
                insertPlaceDateSignature(stamper);
                insertTransmissionOptions(stamper);
                LOG.fine("PDF form was filled out successfully. ");
            } finally {
                // Runs even when an insert throws, so the output stream is not left open.
                LOG.fine("Closing PdfStamper (and writing PDF's content to file)");
                stamper.close(); // important: writes the PDF's content to file!
            }
        } finally {
            // Closed last, because the stamper reads from it while writing.
            reader.close();
        }
    }

    /**
     * Helper to get rid of <code>null</code> or empty string property values.
     *
     * @param property Value to work on.
     * @return Empty string instead of <code>null</code> or empty string.
     */
    private String fixEmptyProperty(final String property) {
        // Surrounding whitespace is trimmed: "  Hall A " becomes "Hall A", and "   " becomes the
        // empty string.
        return ((property == null) || property.trim().isEmpty()) ? EMPTY_VALUE : property.trim();
    }

    /**
     * Helper to get rid of <code>null</code> or empty string property values in a map of
     * properties.
     *
     * @param properties Properties the values of which are to be fixed
     * @return Properties with non-null and non-empty values
     */
    private Map<String, String> fixEmptyProperties(final Map<String, String> properties) {
        // The copy keeps the caller's insertion order, which is the row order on the form. Later
        // changes to the caller's map do not reach the form.
        final LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();

        for (String k : properties.keySet()) {
            final String v = properties.get(k);

            result.put(k, fixEmptyProperty(v));
        }

        return result;
    }

    /**
     * Adds a all given <em>device parameters</em> in two columns to the PDF form
     *
     * @param stamper Current PDF stamping to add text fields to.
     * @throws DocumentException
     * @throws IOException
     */
    private void insertDeviceProperties(final PdfStamper stamper) throws IOException, DocumentException {
        float y = DEVICE_PROPERTIES_ROW_1_Y;

        for (Map.Entry<String, String> e : getDeviceProperties().entrySet()) {
            final String caption = e.getKey();
            final String value = e.getValue();

            // Values of 20 or more characters go on a second row, indented 5 mm and 90 mm wide,
            // and use two row heights (12 mm).
            if (value.length() >= DEVICE_PROPERTY_LINEBREAK_THRESHOLD) {
                insertTextField(stamper, caption, DEVICE_PROPERTIES_COL_1_X, y, value, DEVICE_PROPERTIES_COL_1_X
                   + DEVICE_PROPERTIES_ROW_2_INDENT, y + DEVICE_PROPERTIES_ROW_OFFSET, DEVICE_PROPERTIES_COL_1_WIDTH
                   + DEVICE_PROPERTIES_COL_2_WIDTH, false);

                y += 2.0f * DEVICE_PROPERTIES_ROW_OFFSET;
            } else {
                // Short values sit in the second column of the caption's row. Device values are
                // always read-only.
                insertTextField(stamper, caption, DEVICE_PROPERTIES_COL_1_X, y, value, DEVICE_PROPERTIES_COL_1_X
                   + DEVICE_PROPERTIES_COL_1_WIDTH, y, DEVICE_PROPERTIES_COL_2_WIDTH, false);

                y += DEVICE_PROPERTIES_ROW_OFFSET;
            }
        }
    }

    /**
     * Adds a all given <em>issuer parameters</em> in one column to PDF form
     *
     * @param stamper Current PDF stamping to add text fields to.
     * @throws DocumentException
     * @throws IOException
     */
    private void insertIssuerProperties(final PdfStamper stamper) throws IOException, DocumentException {
        // Only the values are shown, one per line, and keys are ignored: {a=x, b=y} shows x and y
        // on two lines with no trailing newline.
        final StringBuilder contents = new StringBuilder();
        if (getIssuerProperties() != null) {
            final Iterator<String> it = getIssuerProperties().values().iterator();

            while (it.hasNext()) {
                contents.append(it.next());

                if (it.hasNext()) {
                    contents.append(LINE_SEPARATOR);
                }
            }
        }
        // The top distances are 45 mm and 83 mm. On a page 842 units high these become y = 714.4
        // and 606.7.
        final TextField textField = new TextField(stamper.getWriter(), new Rectangle(ISSUER_PROPERTIES_X,
           toPdfCoordinate(stamper, ISSUER_PROPERTIES_Y), ISSUER_PROPERTIES_X + ISSUER_PROPERTIES_WIDTH,
           toPdfCoordinate(stamper, ISSUER_PROPERTIES_Y + ISSUER_PROPERTIES_HEIGHT)), "issuer");

        // Replaces the name given to the constructor with a unique one, e.g. issuer-1.
        textField.setFieldName(createUniqueFieldName("issuer"));
        // Multiline so the newline-separated values show as separate lines.
        textField.setOptions(TextField.MULTILINE);
        textField.setText(contents.toString());
        textField.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
        textField.setBorderColor(Color.BLACK);
        // The issuer box is always editable and bordered.
        textField.setBorderWidth(1);

        final PdfFormField formField = textField.getTextField();

        stamper.addAnnotation(formField, TEMPLATE_PAGE_IDX);
    }

    /**
     * Adds a all given <em>requester parameters</em> in two columns to the PDF form
     *
     * @param stamper Current PDF stamping to add text fields to.
     * @throws DocumentException
     * @throws IOException
     */
    private void insertRequesterProperties(final PdfStamper stamper) throws IOException, DocumentException {
        float y = REQUESTER_PROPERTIES_ROW_1_Y;

        for (Map.Entry<String, String> e : getRequesterProperties().entrySet()) {
            // Requester values are editable, bordered fields on the caption's row, 33 mm to the
            // right of it.
            insertTextField(stamper, e.getKey(), REQUESTER_PROPERTIES_COL_1_X, y, e.getValue(),
               REQUESTER_PROPERTIES_COL_1_X + REQUESTER_PROPERTIES_COL_1_WIDTH, y, REQUESTER_PROPERTIES_COL_2_WIDTH,
               true);

            y += REQUESTER_PROPERTIES_ROW_OFFSET;
        }
    }

    /**
     * Adds the <em>place</em>, <em>date</em> and <em>signature</em> of issuing to the bottom of the
     * PDF form
     *
     * @param stamper Current PDF stamping to add text fields to.
     * @throws DocumentException
     * @throws IOException
     */
    private void insertPlaceDateSignature(final PdfStamper stamper) throws IOException, DocumentException {
        // These values are null only when the setter was never called. The caption is then null
        // too, so no caption is drawn and the field is named field-N.
        if (m_placeValue != null) {
            insertTextField(stamper, m_placeCaption, PLACE_X, PLACE_DATE_SIGNATURE_CAPTION_Y, m_placeValue, PLACE_X,
               PLACE_DATE_SIGNATURE_VALUE_Y, PLACE_WIDTH, true);
        } else {
            insertTextField(stamper, m_placeCaption, PLACE_X, PLACE_DATE_SIGNATURE_VALUE_Y, EMPTY_VALUE, PLACE_X,
               PLACE_DATE_SIGNATURE_VALUE_Y, PLACE_WIDTH, true);
        }

        if (m_dateValue != null) {
            insertTextField(stamper, m_dateCaption, DATE_X, PLACE_DATE_SIGNATURE_CAPTION_Y, m_dateValue, DATE_X,
               PLACE_DATE_SIGNATURE_VALUE_Y, DATE_WIDTH, false);
        } else {
            insertTextField(stamper, m_dateCaption, DATE_X, PLACE_DATE_SIGNATURE_CAPTION_Y, EMPTY_VALUE, DATE_X,
               PLACE_DATE_SIGNATURE_VALUE_Y, DATE_WIDTH, true);
        }

        if (m_signatureValue != null) {
            insertTextField(stamper, m_signatureCaption, SIGNATURE_X, PLACE_DATE_SIGNATURE_CAPTION_Y, m_signatureValue,
               SIGNATURE_X, PLACE_DATE_SIGNATURE_VALUE_Y, SIGNATURE_WIDTH, true);
        } else {
            insertTextField(stamper, m_signatureCaption, SIGNATURE_X, PLACE_DATE_SIGNATURE_CAPTION_Y, EMPTY_VALUE,
               SIGNATURE_X, PLACE_DATE_SIGNATURE_VALUE_Y, SIGNATURE_WIDTH, true);
        }
    }

    /**
     * Adds the <em>transmission options</em> to the PDF form
     *
     * @param stamper Current PDF stamping to add text fields to.
     * @throws DocumentException
     * @throws IOException
     */
    private void insertTransmissionOptions(final PdfStamper stamper) throws IOException, DocumentException {
        if (getTransmissionOptions() != null) {
            // One RadioCheckField serves as the template for every option. Each option sets its
            // own box below.
            final RadioCheckField radioCheckField = new RadioCheckField(stamper.getWriter(), new Rectangle(0, 0, 0, 0),
               "transmission_options", "dontcare");

            // Must be set before getRadioGroup, which takes the name for the group.
            radioCheckField.setFieldName(createUniqueFieldName("transmissionOptions"));
            radioCheckField.setCheckType(RadioCheckField.TYPE_CHECK);
            radioCheckField.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
            radioCheckField.setBorderColor(Color.BLACK);
            radioCheckField.setBorderWidth(2);

            // true: a chosen option cannot be switched off by clicking it again. false: options
            // with equal values do not toggle together.
            final PdfFormField radioGroup = radioCheckField.getRadioGroup(true, false);
            float x = TRANSMISSION_OPTIONS_COL_1_X;

            // An empty list still adds a radio group with no options.
            for (String s : getTransmissionOptions()) {
                radioCheckField.setOnValue(s);
                radioCheckField.setBox(new Rectangle(x, toPdfCoordinate(stamper, TRANSMISSION_OPTIONS_Y
                   + RADIO_BUTTON_Y_OFFSET_CORRECTION), x + RADIO_BUTTON_DIAMETER, toPdfCoordinate(stamper,
                      TRANSMISSION_OPTIONS_Y + RADIO_BUTTON_Y_OFFSET_CORRECTION + RADIO_BUTTON_DIAMETER)));

                // Checked must be set for every option. Otherwise the shared template carries the
                // previous option's state into the next field.
                if (s.equals(getSelectedTransmissionOption())) {
                    radioCheckField.setChecked(true);
                } else {
                    radioCheckField.setChecked(false);
                }

                // Builds a new field from the template's current value, box and checked state.
                final PdfFormField optionField = radioCheckField.getRadioField();

                radioGroup.addKid(optionField);

                // Labels are drawn over the template's page content, 6 mm right of the box's left
                // edge (5 mm box plus 1 mm gap). A label wider than 16 mm reaches the next
                // option's box.
                final PdfContentByte content = stamper.getOverContent(TEMPLATE_PAGE_IDX);

                content.beginText();

                BaseFont baseFont = BaseFont.createFont();

                content.setFontAndSize(baseFont, FONT_SIZE);
                content.showTextAligned(PdfContentByte.ALIGN_LEFT, s, x + RADIO_BUTTON_DIAMETER + RADIO_BUTTON_GAP,
                   toPdfCoordinate(stamper, TRANSMISSION_OPTIONS_Y), 0.0f);
                content.endText();

                x += TRANSMISSION_OPTIONS_COL_WIDTH;
            }

            // Added once, after all options are attached as kids.
            stamper.addAnnotation(radioGroup, TEMPLATE_PAGE_IDX);
        }
    }

    /**
     * Helper method to insert and form a text field with a caption above it. Optionally the content
     * of the field (value field) can be write protected.
     *
     * @param stamper           Current PDF stamping to add text fields to.
     * @param captionContent    Some text to be included to the text field as its caption.
     * @param captionX          X-Coordinate of the caption.
     * @param captionY          Y-Coordinate of the caption.
     * @param valueContent      The value the text field initially contains.
     * @param valueX            X-Coordinate of the text field.
     * @param valueY            Y-Coordinate of the text field.
     * @param textFieldWidth    Width of the resulting text field (caution: currently the height is fixed,
     *                          so no heightparameter).
     * @param isValueEditable   <code>true</code> if the user can edit the text field (drawn with a border),
     *                          <code>false</code> if the text field is write protected.
     * @throws DocumentException
     * @throws IOException
     */
    private void insertTextField(final PdfStamper stamper, final String captionContent, final float captionX,
       final float captionY, final String valueContent, final float valueX, final float valueY,
       final float textFieldWidth, final boolean isValueEditable) throws IOException, DocumentException {
        // A null caption draws no text, but the field is still created.
        if (captionContent != null) {
            final PdfContentByte content = stamper.getOverContent(TEMPLATE_PAGE_IDX);

            content.beginText();

            BaseFont bf = BaseFont.createFont();

            content.setFontAndSize(bf, FONT_SIZE);
            content.showTextAligned(PdfContentByte.ALIGN_LEFT, captionContent, captionX,
               toPdfCoordinate(stamper, captionY), 0.0f);
            content.endText();
        }

        // The third argument is the field name, and setFieldName below replaces it.
        final TextField textField =
           new TextField(stamper.getWriter(), new Rectangle(valueX, toPdfCoordinate(stamper, valueY
              + TEXT_FIELD_Y_OFFSET_CORRECTION), valueX + textFieldWidth, toPdfCoordinate(stamper, valueY
              + TEXT_FIELD_Y_OFFSET_CORRECTION + TEXT_FIELD_HEIGHT)), valueContent);

        // The name comes from the caption, not the value, so fields with equal captions differ
        // only by suffix.
        textField.setFieldName(createUniqueFieldName(captionContent));
        textField.setText(valueContent);

        // Editable fields get a black border. Read-only fields have none and cannot be changed in
        // a viewer.
        if (isValueEditable) {
            textField.setBorderStyle(PdfBorderDictionary.STYLE_SOLID);
            textField.setBorderColor(Color.BLACK);
            textField.setBorderWidth(1);
        } else {
            textField.setOptions(TextField.READ_ONLY);
        }

        final PdfFormField formField = textField.getTextField();

        stamper.addAnnotation(formField, TEMPLATE_PAGE_IDX);
    }

    /**
     * Helper method to create a unique name for the text field in the resulting PDF.
     *
     * @param captionContent Caption for the text field from which the name can be derived.
     * @return unique name
     */
    private String createUniqueFieldName(final String captionContent) {
        // Increased first, so the first name ends in -1.
        m_fieldNameCreationIdx++;

        final StringBuilder builder = new StringBuilder();

        // Keeps only ASCII letters and digits: "Serial no.:" on the fourth call gives Serialno-4.
        // A caption with none of them gives just -4.
        builder.append((captionContent != null) ? captionContent.replaceAll("[^a-zA-Z0-9]", "") : "field");
        builder.append("-");
        builder.append(Integer.toString(m_fieldNameCreationIdx));
        return builder.toString();
    }

    /**
     * Helper method to calculate from mm to the standard unit (1/72 of an inch)
     *
     * @param valueInMm Value in mm
     * @return value in (1/72) of an inch
     */
    private static float mmToUu(final float valueInMm) {
        // One inch is 25.4 mm or 72 units: 5 mm gives 14.17 units, and 210 mm gives 595.3.
        return ((valueInMm * 72) / 25.4f);
    }

    /**
     * Helper method to set the y-coordinate of the annotation. This is specified in the PDF form's
     * coordinate system that uses the lower-left corner of the sheet as point of origin
     * <p>
     * So this method calculates heightOfTemplate - distanceFromUpperBorder and returns the
     * resulting value. This result can be set to the bottom value of the annotation rectangle.
     *
     * @param distanceFromUpperBorder Y-coordinate in PDF user units (1/72 of an inch) from the upper
     *                                border where the field should be drawn.
     * @return y-coordinate of the annotation that is calculated from
     * (heightOfTemplate-distanceFromUpperBorder).
     */
    private static float toPdfCoordinate(final PdfStamper stamper, final float distanceFromUpperBorder) {
        // PDF y grows upward from the bottom edge: on a page 842 units high, 100 units from the
        // top gives 742. Page 1's height is always used.
        return (stamper.getReader().getPageSize(TEMPLATE_PAGE_IDX).getHeight() - distanceFromUpperBorder);
    }
}
