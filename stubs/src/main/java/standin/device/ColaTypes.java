/*
 * Part of the device stand-in (a device is not rebuilt here; see ColaDevice): the types of the
 * stand-in's variables and methods, so that it can answer in CoLa B. They come from the standard
 * block that every CoLa device has and from a plain device description of the project's format
 * (a Device/CID XML such as StandinDevice.xml: Variable with SVIdx, MethodIn with SMIdx, their
 * BasicType/Struct/Array). A value is converted between the CoLa A text the table holds and
 * CoLa B bytes as the project's ColaATransformer, ColaBTransformer and Serializer read them:
 * numbers big endian in the width of their type (CoLa A: hex, signed ones as +/- decimal, Real
 * as the hex of its bits), strings and arrays of variable length after a 16 bit length (32 bit
 * with LengthWidth="32"; CoLa A: hex length, blank, characters), fixed ones without a length.
 */
package standin.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Types of the stand-in's variables and methods; CoLa A text to CoLa B bytes and back. */
final class ColaTypes {

    /** The standard block (the project's StandardBlockDescription) in the description format. */
    private static final String STANDARD_BLOCK = "<CID>"
            + "<Variable Name='DeviceIdent' SVIdx='0'><Struct><BasicType><String Length='64' FixedLength='false'/>"
            + "</BasicType><BasicType><String Length='64' FixedLength='false'/></BasicType></Struct></Variable>"
            + "<Variable Name='SOPASVersion' SVIdx='1'><Struct><BasicType><USInt/></BasicType><BasicType><USInt/>"
            + "</BasicType><BasicType><UInt/></BasicType></Struct></Variable>"
            + "<Variable Name='LocationName' SVIdx='2'><BasicType><String Length='256' FixedLength='false'/></BasicType></Variable>"
            + "<Variable Name='SerialNumber' SVIdx='3'><BasicType><String Length='32' FixedLength='false'/></BasicType></Variable>"
            + "<Variable Name='FirmwareVersion' SVIdx='4'><BasicType><String Length='64' FixedLength='false'/></BasicType></Variable>"
            // SopasInfo: a DWord of bit fields, which the project reads byte by byte, bit 0 first (CoLa A: a value per byte)
            + "<Variable Name='SopasInfo' SVIdx='6'><Array Length='4'><BasicType><Byte/></BasicType></Array></Variable>"
            + "<MethodIn Name='SetAccessMode' SMIdx='0'><Parameter><Struct><BasicType><SInt/></BasicType><BasicType><UDInt/>"
            + "</BasicType></Struct></Parameter><ReturnValue><BasicType><Bool/></BasicType></ReturnValue></MethodIn>"
            + "<MethodIn Name='GetAccessMode' SMIdx='1'><ReturnValue><BasicType><SInt/></BasicType></ReturnValue></MethodIn>"
            + "<MethodIn Name='Run' SMIdx='2'><ReturnValue><BasicType><Bool/></BasicType></ReturnValue></MethodIn>"
            + "<MethodIn Name='GetDescription' SMIdx='4'><Parameter><Struct><BasicType><Enum8/></BasicType><BasicType><UInt/>"
            + "</BasicType></Struct></Parameter><ReturnValue><Struct><BasicType><Enum8/></BasicType><BasicType><UInt/></BasicType>"
            + "<Array Length='16384' FixedLength='false'><BasicType><SInt/></BasicType></Array></Struct></ReturnValue></MethodIn>"
            + "<MethodIn Name='CheckPassword' SMIdx='5'><Parameter><Struct><BasicType><SInt/></BasicType><BasicType><UDInt/>"
            + "</BasicType></Struct></Parameter><ReturnValue><BasicType><Bool/></BasicType></ReturnValue></MethodIn>"
            + "</CID>";

    /** One type: a number (size in bytes), a string, a struct or an array. */
    static final class Type {
        final String m_kind;
        final int m_size;
        final boolean m_signed;
        final boolean m_fixed;
        final int m_length;
        final int m_lengthWidth;
        final List<Type> m_children = new ArrayList<>();

        Type(String kind, int size, boolean signed, boolean fixed, int length, int lengthWidth) {
            m_kind = kind;
            m_size = size;
            m_signed = signed;
            m_fixed = fixed;
            m_length = length;
            m_lengthWidth = lengthWidth;
        }
    }

    private final Map<String, Type> m_variables = new HashMap<>();
    private final Map<String, Type> m_parameters = new HashMap<>();
    private final Map<String, Type> m_returnValues = new HashMap<>();
    private final Map<Integer, String> m_variableIndexes = new HashMap<>();
    private final Map<Integer, String> m_methodIndexes = new HashMap<>();

    /** @param description a plain device description, null for the standard block only */
    ColaTypes(File description) throws IOException {
        read(new ByteArrayInputStream(STANDARD_BLOCK.getBytes(StandardCharsets.UTF_8)));
        if (description != null) {
            read(new FileInputStream(description));
        }
    }

    private void read(InputStream in) throws IOException {
        try (InputStream l_in = in) {
            Element l_root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(l_in).getDocumentElement();
            NodeList l_variables = l_root.getElementsByTagName("Variable");
            for (int i = 0; i < l_variables.getLength(); i++) {
                Element l_variable = (Element) l_variables.item(i);
                String l_name = l_variable.getAttribute("Name");
                m_variables.put(l_name, typeOf(l_variable));
                if (!l_variable.getAttribute("SVIdx").isEmpty()) {
                    m_variableIndexes.put(Integer.valueOf(l_variable.getAttribute("SVIdx")), l_name);
                }
            }
            NodeList l_methods = l_root.getElementsByTagName("MethodIn");
            for (int i = 0; i < l_methods.getLength(); i++) {
                Element l_method = (Element) l_methods.item(i);
                String l_name = l_method.getAttribute("Name");
                m_parameters.put(l_name, typeOf(child(l_method, "Parameter")));
                m_returnValues.put(l_name, typeOf(child(l_method, "ReturnValue")));
                if (!l_method.getAttribute("SMIdx").isEmpty()) {
                    m_methodIndexes.put(Integer.valueOf(l_method.getAttribute("SMIdx")), l_name);
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Can't read the device description: " + e.getMessage(), e);
        }
    }

    Type variable(String name) {
        return m_variables.get(name);
    }

    Type parameter(String method) {
        return m_parameters.get(method);
    }

    Type returnValue(String method) {
        return m_returnValues.get(method);
    }

    String variableName(int index) {
        return m_variableIndexes.get(index);
    }

    String methodName(int index) {
        return m_methodIndexes.get(index);
    }

    int methodIndex(String name) {
        for (Map.Entry<Integer, String> l_entry : m_methodIndexes.entrySet()) {
            if (l_entry.getValue().equals(name)) {
                return l_entry.getKey();
            }
        }
        return -1;
    }

    private static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node l_node = parent.getFirstChild(); l_node != null; l_node = l_node.getNextSibling()) {
            if (l_node instanceof Element && (name == null || name.equals(l_node.getNodeName()))) {
                return (Element) l_node;
            }
        }
        return null;
    }

    /** @return the type that an element (Variable, Parameter, BasicType, Struct, Array...) holds, null if none */
    private static Type typeOf(Element element) {
        if (element == null) {
            return null;
        }
        String l_tag = element.getNodeName();
        switch (l_tag) {
            case "Variable":
            case "Parameter":
            case "ReturnValue":
                for (Node l_node = element.getFirstChild(); l_node != null; l_node = l_node.getNextSibling()) {
                    String l_name = l_node.getNodeName();
                    if ("BasicType".equals(l_name) || "Struct".equals(l_name) || "Array".equals(l_name)) {
                        return typeOf((Element) l_node);
                    }
                }
                return null;
            case "BasicType":
                return typeOf(child(element, null));
            case "Struct":
                Type l_struct = new Type("struct", 0, false, true, 0, 0);
                for (Node l_node = element.getFirstChild(); l_node != null; l_node = l_node.getNextSibling()) {
                    if (l_node instanceof Element) {
                        l_struct.m_children.add(typeOf((Element) l_node));
                    }
                }
                return l_struct;
            case "Array":
            case "String":
                boolean l_fixed = !"false".equalsIgnoreCase(element.getAttribute("FixedLength"));
                int l_length = Integer.parseInt(element.getAttribute("Length"));
                int l_width = "32".equals(element.getAttribute("LengthWidth")) ? 4 : 2;
                Type l_type = new Type(l_tag, 0, false, l_fixed, l_length, l_width);
                if ("Array".equals(l_tag)) {
                    l_type.m_children.add(typeOf(child(element, null)));
                }
                return l_type;
            default:
                return new Type("number", size(l_tag), l_tag.matches("S?Int|DInt|LInt"), true, 0, 0);
        }
    }

    private static int size(String basicType) {
        switch (basicType) {
            case "Int": case "UInt": case "Word": case "Enum16": case "Cont":
                return 2;
            case "DInt": case "UDInt": case "DWord": case "Real": case "DCont":
                return 4;
            case "LInt": case "ULInt": case "LWord": case "LReal": case "LCont":
                return 8;
            default: // Bool, SInt, USInt, Byte, Enum8, SCont
                return 1;
        }
    }

    /** Reads values from a CoLa A text, token by token. */
    private static final class Text {
        private final String m_text;
        private int m_pos;

        Text(String text) {
            m_text = text;
        }

        String token() {
            while (m_pos < m_text.length() && m_text.charAt(m_pos) == ' ') {
                m_pos++;
            }
            int l_start = m_pos;
            while (m_pos < m_text.length() && m_text.charAt(m_pos) != ' ') {
                m_pos++;
            }
            if (l_start == m_pos) {
                throw new IllegalArgumentException("value too short: " + m_text);
            }
            return m_text.substring(l_start, m_pos);
        }

        /** @return the next count characters after one blank */
        String characters(int count) {
            if (count > 0 && m_pos < m_text.length() && m_text.charAt(m_pos) == ' ') {
                m_pos++;
            }
            int l_end = Math.min(m_text.length(), m_pos + count);
            String l_ret = m_text.substring(m_pos, l_end);
            m_pos = l_end;
            return l_ret;
        }

        long number() {
            String l_token = token();
            if (l_token.startsWith("+") || l_token.startsWith("-")) {
                return Long.parseLong(l_token.startsWith("+") ? l_token.substring(1) : l_token);
            }
            return Long.parseUnsignedLong(l_token, 16);
        }
    }

    /** @return the CoLa B bytes of a value given as CoLa A text */
    static byte[] toColaB(Type type, String text) {
        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        encode(type, new Text(text), l_out);
        return l_out.toByteArray();
    }

    private static void encode(Type type, Text text, ByteArrayOutputStream out) {
        switch (type.m_kind) {
            case "number":
                write(text.number(), type.m_size, out);
                break;
            case "String":
                String l_string = type.m_fixed ? text.characters(type.m_length).trim() : text.characters((int) text.number());
                byte[] l_bytes = l_string.getBytes(StandardCharsets.ISO_8859_1);
                if (!type.m_fixed) {
                    write(l_bytes.length, type.m_lengthWidth, out);
                }
                out.write(l_bytes, 0, l_bytes.length);
                for (int i = l_bytes.length; type.m_fixed && i < type.m_length; i++) {
                    out.write(0);
                }
                break;
            case "Array":
                int l_count = type.m_fixed ? type.m_length : (int) text.number();
                if (!type.m_fixed) {
                    write(l_count, type.m_lengthWidth, out);
                }
                for (int i = 0; i < l_count; i++) {
                    encode(type.m_children.get(0), text, out);
                }
                break;
            default:
                for (Type l_child : type.m_children) {
                    encode(l_child, text, out);
                }
        }
    }

    private static void write(long value, int size, ByteArrayOutputStream out) {
        for (int i = size - 1; i >= 0; i--) {
            out.write((int) (value >> (8 * i)));
        }
    }

    /** @return the CoLa A text of a value given as CoLa B bytes (read from the buffer's position) */
    static String toColaA(Type type, ByteBuffer bytes) {
        StringBuilder l_text = new StringBuilder();
        decode(type, bytes, l_text);
        return l_text.toString();
    }

    private static void decode(Type type, ByteBuffer in, StringBuilder out) {
        switch (type.m_kind) {
            case "number":
                long l_value = read(in, type.m_size);
                if (type.m_signed) {
                    l_value = (l_value << (64 - 8 * type.m_size)) >> (64 - 8 * type.m_size);
                    append(out, (l_value < 0 ? "" : "+") + l_value);
                } else {
                    append(out, Long.toHexString(l_value).toUpperCase());
                }
                break;
            case "String":
                int l_length = type.m_fixed ? type.m_length : (int) read(in, type.m_lengthWidth);
                byte[] l_bytes = new byte[l_length];
                in.get(l_bytes);
                String l_string = new String(l_bytes, StandardCharsets.ISO_8859_1);
                append(out, type.m_fixed ? l_string.replace("\0", "") : Integer.toHexString(l_length).toUpperCase() + " " + l_string);
                break;
            case "Array":
                int l_count = type.m_fixed ? type.m_length : (int) read(in, type.m_lengthWidth);
                if (!type.m_fixed) {
                    append(out, Integer.toHexString(l_count).toUpperCase());
                }
                for (int i = 0; i < l_count; i++) {
                    decode(type.m_children.get(0), in, out);
                }
                break;
            default:
                for (Type l_child : type.m_children) {
                    decode(l_child, in, out);
                }
        }
    }

    private static long read(ByteBuffer in, int size) {
        long l_value = 0;
        for (int i = 0; i < size; i++) {
            l_value = (l_value << 8) | (in.get() & 0xFF);
        }
        return l_value;
    }

    private static void append(StringBuilder out, String token) {
        out.append(out.length() == 0 ? "" : " ").append(token);
    }
}
