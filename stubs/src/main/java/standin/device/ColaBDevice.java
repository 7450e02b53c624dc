/*
 * Part of the device stand-in (a device is not rebuilt here; see ColaDevice): the CoLa B side of
 * ColaDevice, on the same port and from the same table. ColaDevice hands over a connection whose
 * first bytes are the CoLa B start field. Framing as the project's CoLaUtil and
 * CoLaBFilterInputStream have it: four STX, the payload length (4 bytes, big endian), the payload,
 * one checksum byte (XOR of the payload). The payload is "s", the command, then by index the
 * 2-byte index (sRI, sWI, sMI, sEI) or by name " name " (sRN, sWN, sMN, sEN), then the data.
 * Each request is turned into the CoLa A text that ColaDevice answers (data, method arguments too,
 * through the types of ColaTypes), and the answer back into CoLa B; a variable without a known type gets sFA 3.
 * GetDescription (the description upload, see DescriptionUpload) is handed on with its arguments.
 */
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Answers CoLa B telegrams for a ColaDevice. */
final class ColaBDevice {

    private final ColaDevice m_device;
    private final ColaTypes m_types;

    /** @param description the plain device description, or null */
    ColaBDevice(ColaDevice device, File description) throws IOException {
        m_device = device;
        m_types = new ColaTypes(description);
    }

    /** Serves one connection until the client closes it. */
    void serve(InputStream in, OutputStream out) throws IOException {
        DataInputStream l_in = new DataInputStream(in);
        for (byte[] l_request = readFrame(l_in, 0); l_request != null; l_request = readFrame(l_in, 0)) {
            if (l_in.read() != checksum(l_request)) {
                System.out.println("-> (CoLa B, wrong checksum) " + show(l_request));
                continue;
            }
            byte[] l_answer = answer(l_request);
            System.out.println("-> " + show(l_request) + "\n<- " + show(l_answer));
            writeFrame(out, l_answer, (byte) checksum(l_answer));
        }
    }

    /**
     * Reads the next frame of four STX and a 4-byte length (CoLa B, CoLa 2) and returns its payload, or null at the end
     * of the stream. A length outside minLength..1 MiB is passed over and the next start field looked for.
     */
    static byte[] readFrame(DataInputStream in, int minLength) throws IOException {
        while (true) {
            int l_stx = 0;
            while (l_stx < 4) {
                int l_byte = in.read();
                if (l_byte < 0) {
                    return null;
                }
                l_stx = l_byte == 2 ? l_stx + 1 : 0;
            }
            int l_length = in.readInt();
            if (l_length >= minLength && l_length <= (1 << 20)) {
                byte[] l_payload = new byte[l_length];
                in.readFully(l_payload);
                return l_payload;
            }
        }
    }

    /** Writes four STX, the payload's length, the payload and the trailer in one write, so that the frame arrives in one piece. */
    static void writeFrame(OutputStream out, byte[] payload, byte... trailer) throws IOException {
        ByteBuffer l_frame = ByteBuffer.allocate(8 + payload.length + trailer.length);
        l_frame.put(new byte[] { 2, 2, 2, 2 }).putInt(payload.length).put(payload).put(trailer);
        out.write(l_frame.array());
        out.flush();
    }

    private static int checksum(byte[] data) {
        int l_sum = 0;
        for (byte l_byte : data) {
            l_sum ^= l_byte;
        }
        return l_sum & 0xFF;
    }

    private static String show(byte[] data) {
        return "[CoLa B] " + printable(data, 0);
    }

    /** @return the bytes from index from on as text, bytes outside printable ASCII as hex in angle brackets */
    static String printable(byte[] data, int from) {
        StringBuilder l_text = new StringBuilder();
        for (int i = from; i < data.length; i++) {
            byte l_byte = data[i];
            l_text.append(l_byte >= 0x20 && l_byte < 0x7F ? String.valueOf((char) l_byte) : String.format("<%02X>", l_byte));
        }
        return l_text.toString();
    }

    /** @return the answer payload to one request payload */
    byte[] answer(byte[] request) {
        if (request.length < 3 || request[0] != 's') {
            return error(2);
        }
        String l_command = new String(request, 1, 2, StandardCharsets.ISO_8859_1);
        boolean l_byIndex = l_command.charAt(1) == 'I';
        int l_index = -1;
        String l_name;
        int l_dataStart;
        if (l_byIndex) {
            if (request.length < 5) {
                return error(2);
            }
            l_index = ((request[3] & 0xFF) << 8) | (request[4] & 0xFF);
            l_name = l_command.charAt(0) == 'M' ? methodName(l_index) : variableName(l_index);
            l_dataStart = 5;
        } else {
            int l_end = 4;
            while (l_end < request.length && request[l_end] != ' ') {
                l_end++;
            }
            l_name = new String(request, Math.min(4, request.length), Math.max(0, l_end - 4), StandardCharsets.ISO_8859_1);
            l_dataStart = l_end + 1;
        }
        ByteBuffer l_data = ByteBuffer.wrap(request, Math.min(l_dataStart, request.length),
            Math.max(0, request.length - l_dataStart));
        if (l_name == null || l_name.isEmpty()) {
            return error(3);
        }
        try {
            switch (l_command.charAt(0)) {
                case 'R':
                    return answer(m_device.answer("sRN " + l_name), "RA", l_byIndex, l_index, l_name, m_types.variable(l_name));
                case 'W':
                    ColaTypes.Type l_type = m_types.variable(l_name);
                    if (l_type == null) {
                        return error(3);
                    }
                    String l_value = ColaTypes.toColaA(l_type, l_data);
                    return answer(m_device.answer("sWN " + l_name + " " + l_value), "WA", l_byIndex, l_index, l_name, null);
                case 'M':
                    ColaTypes.Type l_args = m_types.parameter(l_name);
                    return answer(m_device.answer("sMN " + l_name + (l_args == null ? "" : " " + ColaTypes.toColaA(l_args, l_data))),
                        l_byIndex ? "AI" : "AN", l_byIndex, l_index, l_name, m_types.returnValue(l_name));
                case 'E':
                    byte[] l_event = m_device.answer("sEN " + l_name).startsWith("sEA") ? rest(l_data) : null;
                    return l_event == null ? error(3) : telegram("EA", l_byIndex, l_index, l_name, l_event);
                default:
                    return error(2);
            }
        } catch (RuntimeException e) {
            System.out.println("CoLa B: " + l_name + ": " + e);
            return error(3);
        }
    }

    private String variableName(int index) {
        String l_name = m_device.getValue("index." + Integer.toHexString(index).toUpperCase());
        return l_name != null ? l_name : m_types.variableName(index);
    }

    /** @return the name of the method of that index: "index.method.N" (N in hex) of the table, else the description's */
    String methodName(int index) {
        String l_name = m_device.getValue("index.method." + Integer.toHexString(index).toUpperCase());
        return l_name != null ? l_name : m_types.methodName(index);
    }

    private static byte[] rest(ByteBuffer data) {
        byte[] l_rest = new byte[data.remaining()];
        data.get(l_rest);
        return l_rest;
    }

    /**
     * @param colaA the CoLa A answer ("sRA name value", "sWA name", "sAN name value", "sFA n")
     * @param type the type of the value in it, null for none
     */
    private static byte[] answer(String colaA, String command, boolean byIndex, int index, String name, ColaTypes.Type type) {
        if (colaA.startsWith("sFA")) {
            return error(Integer.parseInt(colaA.substring(4).trim(), 16));
        }
        String[] l_parts = colaA.split(" ", 3);
        String l_value = l_parts.length > 2 ? l_parts[2] : "";
        if (type == null && !l_value.isEmpty()) {
            return error(3);
        }
        return telegram(command, byIndex, index, name, type == null ? new byte[0] : ColaTypes.toColaB(type, l_value));
    }

    private static byte[] telegram(String command, boolean byIndex, int index, String name, byte[] data) {
        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        l_out.write('s');
        l_out.writeBytes(command.getBytes(StandardCharsets.ISO_8859_1));
        if (byIndex) {
            l_out.write(index >> 8);
            l_out.write(index);
        } else {
            l_out.writeBytes((" " + name + " ").getBytes(StandardCharsets.ISO_8859_1));
        }
        l_out.writeBytes(data);
        return l_out.toByteArray();
    }

    private static byte[] error(int number) {
        return new byte[] { 's', 'F', 'A', (byte) (number >> 8), (byte) number };
    }
}
