package de.galrivio.sopas.device.integration.print;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.framework.common.xml.XmlPullCopier;
import de.galrivio.sopas.framework.common.xml.XmlPullParserPool;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.XmlSerializerPool;
import de.galrivio.sopas.framework.frontend.util.ImageUtil;

import java.awt.Image;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class processes FO output from a DAControl, takes the images from the Control
 * and inserts them in the FO.
 * A Control will have to produce the FO with placeholders such as {0}, {1} that
 * will be replaced with corresponding images on output.
 *
 */
public class DAControlPrintProcessor {

    private static final Logger LOG = Logger.getLogger(DAControlPrintProcessor.class.getName());

    /** 
     * This class copies FO output to another stream. If it encounters a fo:external-graphic
     * element it will replace the src attribute with an actual image. 
     * @see XmlPullCopier
     */
    private static class ImagePatcher extends XmlPullCopier {

        private static final String NODE_FOCONTRIB = "FO-Contrib";

        /**
         * Pattern used to parse the placeholder
         */
        private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{(\\d+)\\}");
        
        private final List<Image> m_images;

        /**
         * Creates an ImagePatcher copying from a parser to a serializer
         * @param src
         * @param dst
         * @param images list of images to be used
         */
        public ImagePatcher(XmlPullParser src, XmlSerializer dst, List<Image> images) {
            super(src, dst);
            m_images = images;
        }

        /* writes the FO namespace prefix and opens the FO-Contrib root element */
        protected void copyStartDocument(XmlPullParser parser, XmlSerializer serializer) throws IOException {
            // The fo prefix is bound before the root start tag so it is declared on FO-Contrib and
            // covers all copied fo elements.
            serializer.setPrefix("fo", "http://www.w3.org/1999/XSL/Format");
            serializer.startTag(null, NODE_FOCONTRIB);
        }

        /* closes the FO-Contrib root element */
        protected void copyEndDocument(XmlSerializer serializer) throws IOException {
            serializer.endTag(null, NODE_FOCONTRIB);
        }

        /* @see de.galrivio.sopas.framework.common.xml.XmlPullCopier#copyStartTag(org.xmlpull.v1.XmlPullParser, org.xmlpull.v1.XmlSerializer) */
        @Override
        protected void copyStartTag(XmlPullParser parser, XmlSerializer serializer) throws XmlPullParserException, IOException {
            // Only fo:external-graphic start tags are rewritten here; all other start tags go
            // through the base class unchanged.
            if (XmlPullUtils.matchesStartTag(parser, "fo:external-graphic")) {
                copyNamespaces(parser, serializer);
                serializer.startTag(parser.getNamespace(), parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String l_attributeName = parser.getAttributeName(i);
                    String l_attributeValue = parser.getAttributeValue(i);
                    if (l_attributeName.equals("src")) {
                        l_attributeValue = processPlaceHolder(l_attributeValue);
                    }
                    serializer.attribute(parser.getAttributeNamespace(i), l_attributeName, l_attributeValue);
                }
                // Returning here skips super.copyStartTag, which would otherwise write the same
                // tag a second time.
                return;
            }

            super.copyStartTag(parser, serializer);
        }

        /**
         * Parses the placeHolder and returns the path of a saved image or the original placeholder if no image is available
         * @param placeHolder
         * @return path of the image
         * @throws IOException 
         */
        private String processPlaceHolder(String placeHolder) throws IOException {

            int l_index = getIndexFromPlaceHolder(placeHolder);
            // An index of -1 (unparsable) or one beyond the list keeps the placeholder text. With
            // two images, "{2}" stays "{2}".
            if (l_index >= 0 && l_index < m_images.size()) {
                Image l_image = m_images.get(l_index);
                if (l_image != null) {
                    // Called once for each matching src attribute, so an image referenced twice is
                    // saved twice.
                    String l_path = ImageUtil.saveTempImage(l_image);
                    return l_path;
                } else {
                    LOG.log(Level.SEVERE, "No image specified for Index");
                }
            }
            return placeHolder;
        }

        /**
         * Parses the numerical index from the placeHolder and returns it.
         * Returns -1 if the placeHolder cannot be parsed or the index is not valid.
         * @param placeHolder
         * @return index of placeHolder
         */
        private int getIndexFromPlaceHolder(String placeHolder) {
            int l_index = -1;
            Matcher l_matcher = PLACEHOLDER_PATTERN.matcher(placeHolder);
            if (l_matcher.matches() && l_matcher.groupCount() == 1) {
                String l_imageRef = l_matcher.group(1);
                try {
                    // Can still fail although the pattern only allows digits, when the number
                    // exceeds the int range, e.g. "{99999999999}".
                    l_index = Integer.parseInt(l_imageRef);
                } catch (NumberFormatException e) {
                    LOG.log(Level.SEVERE, "'" + placeHolder + "' does not contain a valid image index");
                }
            } else {
                LOG.log(Level.SEVERE, "'" + placeHolder + "' was not a valid placeholder!");
            }
            return l_index;
        }

    }

    /**
     * Produces FO output from a given DAControl
     * @param control
     * @return String containing FO output
     */
    public String process(DAControl control) {
        // The control fills both the FO text and this list; the image at list index n replaces
        // placeholder {n}.
        List<Image> l_imageList = new ArrayList<Image>();
        StringBuffer l_foBuffer = new StringBuffer();
        try {
            control.buildPrintOutput(l_foBuffer, l_imageList);
            XmlPullParser l_parser = XmlPullParserPool.getInstance().getXmlPullParser();
            XmlSerializer l_serializer = XmlSerializerPool.getInstance().getXmlSerializer();

            String l_foString = l_foBuffer.toString();
            // Empty output returns null before the parser is given any input.
            if (l_foString.length() <= 0) {
                return null;
            }
            l_parser.setInput(new StringReader(l_foString));
            // Initial capacity only; the writer grows when image paths are longer than their
            // placeholders.
            StringWriter l_patchedFOString = new StringWriter(l_foString.length());
            l_serializer.setOutput(l_patchedFOString);
            new ImagePatcher(l_parser, l_serializer, l_imageList).copy();

            return l_patchedFOString.toString();
        } catch (Exception e) {
            // Any failure ends here and returns null, including malformed FO and image saving
            // errors. Callers cannot tell a failure from empty output.
            LOG.log(Level.WARNING, "Error processing control " + control, e);
        }
        return null;
    }
}
