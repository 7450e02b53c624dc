/*
 * Collects static helpers for byte arrays, number parsing and file or stream IO. convertToLong and
 * convertToDouble look the string up in a per-type Cache built with size 32, whose strategy's
 * createEntry does the parsing; each strategy compiles its regex into a shared static field on
 * first use. LongStrategy tries a quoted character first and hands its body to getQuotedCharValue,
 * then falls back to an octal, hex or decimal prefix. The stream readers leave their stream open,
 * while readBytes, loadFile and saveFile close what they open.
 */
package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.LifecycleException;
import de.galrivio.sopas.utils.cache.LifecycleStrategyAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Provides simple, common utilities. */
public final class Util {

    private static final Logger LOG = Logger.getLogger(Util.class.getName());
    /**
     * Chunk size for each read in loadStringFromStream (chars) and readBytesFromStream (bytes).
     */
    private static final int BUFZSIZE = 1024;
    /**
     * Size handed to each of the two conversion caches.
     */
    private static final int CACHESIZE = 32;
    private static final Cache<Object, Object> CONVERT_TO_LONG_CACHE = new Cache<Object, Object>(CACHESIZE, new LongStrategy());
    private static final Cache<Object, Object> CONVERT_TO_DOUBLE_CACHE = new Cache<Object, Object>(CACHESIZE, new DoubleStrategy());

    /**
     * Compiled lazily by the strategies on first use and reused by every later conversion.
     */
    private static Pattern ms_decHexOctPattern;
    private static Pattern ms_quotedCharPattern;
    private static Pattern ms_numberPattern;

    /**
     * This method concats several byte arrays into one array. If the array of byte arrays is
     * empty, a new array with size zero is created.
     */
    public static byte[] concatByteArrays(byte[][] data) {
        // Works in two passes: the first sums the lengths so the result is allocated once, and the
        // second copies. Null entries are skipped in both, so {{1,2}, null, {3}} gives {1,2,3}.
        int l_bytesNeeded = 0;

        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                l_bytesNeeded += data[i].length;
            }
        }

        int l_resultPos = 0;
        byte[] l_resultArray = new byte[l_bytesNeeded];
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                System.arraycopy(data[i], 0, l_resultArray, l_resultPos, data[i].length);
                l_resultPos += data[i].length;
            }
        }
        return l_resultArray;
    }

    public static Object defaultIfNull(Object value, Object defValue) {
        return (value != null) ? value : defValue;
    }

    /** This method converts a byte array to a readable string. */
    public static String byteArrayToString(byte[] data) {
        String l_result = "Data";
        if (data != null) {
            l_result += "[" + data.length + "] = {";
            for (int i = 0; i < data.length; i++) {
                int value = data[i];
                // The byte widens to a sign-extended int, so -1 becomes "ffffffff"; prefixing "00"
                // and keeping the last two chars gives exactly two hex digits for every value,
                // e.g. {1, -1} prints as Data[2] = {01, ff}.
                String l_hex = "00" + Integer.toHexString(value);
                l_result += l_hex.substring((l_hex.length() - 2), l_hex.length());
                l_result += ((i < (data.length - 1)) ? ", " : "");
            }
            l_result += "}";

        } else {
            l_result += " = null";
        }

        return l_result;
    }

    public static double convertToDouble(String string) throws NumberFormatException {
        try {
            // The cast expects the cache to hold the Double built by DoubleStrategy.createEntry
            // for this string.
            return (Double) CONVERT_TO_DOUBLE_CACHE.get(string);
        } catch (LifecycleException e) {
            throw new RuntimeException(e); //never should happen.
        }
    }

    private static final class DoubleStrategy extends LifecycleStrategyAdapter<Object, Object> {

        @Override
        public Object createEntry(Object key) {
            if (Util.ms_numberPattern == null) {
                // Anchored at both ends, so the whole string must be a number apart from
                // surrounding whitespace: an optional sign, digits with an optional point and
                // fraction, an optional exponent and an optional f, d or l suffix. ".5" has no
                // leading digit and "1.5abc" has trailing text, so both are rejected.
                String l_regexp = "^\\s*((\\+|-)?(\\d+[.]?\\d*)(e(\\+|-)?\\d+)?(f|d|l)?)\\s*$";
                Util.ms_numberPattern = Pattern.compile(l_regexp, Pattern.CASE_INSENSITIVE);
            }

            Matcher m = ms_numberPattern.matcher((String) key);
            if (m.lookingAt()) {
                String l_tmpVal = m.group();
                // Double parsing accepts f and d suffixes and surrounding whitespace but not l, so
                // an l suffix is rewritten: "12L" becomes "12d" and yields 12.0. The matched text
                // can hold no other letter l.
                l_tmpVal = l_tmpVal.replaceAll("(l|L)", "d");
                return new Double(l_tmpVal);
            }

            throw new NumberFormatException("\"" + key + "\" contains no Double value.");
        }
    }

    public static long convertToLong(String string) throws NumberFormatException {
        try {
            return (Long) CONVERT_TO_LONG_CACHE.get(string);
        } catch (LifecycleException e) {
            throw new RuntimeException(e); //never should happen.
        }
    }

    private static final class LongStrategy extends LifecycleStrategyAdapter<Object, Object> {

        @Override
        public Object createEntry(Object key) {
            if (Util.ms_quotedCharPattern == null) {
                // Matches a quote, an optional backslash, one character and a closing quote;
                // lookingAt anchors only the start, so any text after the closing quote is
                // ignored.
                String l_regexp = "'(\\\\?.)'";
                Util.ms_quotedCharPattern = Pattern.compile(l_regexp, Pattern.CASE_INSENSITIVE);
            }
            Matcher m = ms_quotedCharPattern.matcher((String) key);
            if (m.lookingAt()) {
                // Group 1 is the body without its quotes, e.g. a for the input 'a', which gives
                // 97.
                return new Long(Util.getQuotedCharValue(m.group(1)));
            }

            if (Util.ms_decHexOctPattern == null) {
                // The branches are tried left to right from the start of the string: a 0 followed
                // by octal digits, then 0x hex, then signed decimal. Long.decode then reads the
                // matched prefix, so "017" gives 15, "0x1F" gives 31 and "42px" gives 42. "0"
                // fails the octal branch, which needs a digit after the 0, and falls through to
                // decimal.
                String l_regexp = "((0[0-7]+)|0x[0-9a-f]+|(\\+|-)?\\d+)";
                ms_decHexOctPattern = Pattern.compile(l_regexp, Pattern.CASE_INSENSITIVE);
            }

            m = ms_decHexOctPattern.matcher((String) key);
            if (m.lookingAt()) {
                return Long.decode(m.group());
            }

            throw new NumberFormatException("\"" + key + "\" contains no Long value.");
        }
    }

    /**
     * Accepts either one plain character other than a quote or backslash, giving its code (a gives
     * 97), or a backslash plus one of t, r, f, b, n, ', " or \, giving the escaped character (\n
     * gives 10). Every other input, null and empty included, is logged and throws
     * NumberFormatException.
     */
    public static long getQuotedCharValue(String string) throws NumberFormatException {
        if (string == null || string.length() == 0) {
            LOG.log(Level.SEVERE, "The given quote is empty.");
            throw new NumberFormatException();

        } else {
            // Check if there is a non-escaped character in the string. This character
            // should not be a single quote (') or a backslash (\)
            long l_result;
            char firstChar = string.charAt(0);
            if (string.length() == 1 && firstChar != '\'' && firstChar != '\\') {
                l_result = (long) firstChar;

            } else if (string.length() == 2) {
                char secondChar = string.charAt(1);

                // The first character should be a backslash, because this escapes every
                // other character.
                if (firstChar == '\\') {
                    switch (secondChar) {
                        case 't':
                            l_result = (long) '\t';
                            break;
                        case 'r':
                            l_result = (long) '\r';
                            break;
                        case 'f':
                            l_result = (long) '\f';
                            break;
                        case 'b':
                            l_result = (long) '\b';
                            break;
                        case 'n':
                            l_result = (long) '\n';
                            break;
                        case '\'':
                            l_result = (long) '\'';
                            break;
                        case '\"':
                            l_result = (long) '\"';
                            break;
                        case '\\':
                            l_result = (long) '\\';
                            break;
                        default:
                            LOG.log(Level.SEVERE, "Invalid escape sequence ''\\{0}'' (valid ones are \\b, \\t, \\n, \\f, \\r, \\\", \\', \\\\)", new Character(secondChar));
                            throw new NumberFormatException();
                    }
                } else {
                    LOG.log(Level.SEVERE, "''{0}'' is not a valid quoted char.", string);
                    throw new NumberFormatException();
                }
            } else {
                LOG.log(Level.SEVERE, "''{0}'' is not a valid quoted char.", string);
                throw new NumberFormatException();
            }
            return l_result;
        }
    }

    public static void saveStringIntoFile(File file, String fileContent) {
        FileOutputStream l_fso = null;
        try {
            l_fso = new FileOutputStream(file);
            // Uses the platform default charset. IO errors are logged and rethrown unchecked, so
            // callers can tell that the write failed.
            l_fso.write(fileContent.getBytes());
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Cannot write file " + file, e);
            throw new RuntimeException(e);
        } finally {
            // Closing happens in finally, so it also runs after a failed write.
            Safely.close(l_fso);
        }
    }

    /** Read content from an input stream.
     *
     * @param is input stream
     * @return file content
     * @throws IOException if an IO exception occurs
     */
    public static String loadStringFromStream(InputStream is) throws IOException {
        // Decodes with the platform default charset and reads to the end of the stream without
        // closing it, so the caller still owns the stream.
        InputStreamReader l_streamReader = new InputStreamReader(new BufferedInputStream(is));
        StringWriter l_stringWriter = new StringWriter();
        int i;
        char l_buf[] = new char[BUFZSIZE];

        while ((i = l_streamReader.read(l_buf)) != -1) {
            l_stringWriter.write(l_buf, 0, i);
        }
        return l_stringWriter.toString();
    }

    /** Read bytes from an input stream. */
    public static byte[] readBytesFromStream(InputStream inputStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; like loadStringFromStream, it leaves
        // the stream open.
        ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
        byte l_buffer[] = new byte[BUFZSIZE];

        int c;
        c = inputStream.read(l_buffer);
        while (c != -1) {
            l_bytes.write(l_buffer, 0, c);
            c = inputStream.read(l_buffer);
        }
        return l_bytes.toByteArray();
    }

    /** Read the content of the given URL.
     * @param resource URL to read from
     * @return content of URL
     * @throws IOException if an IO exception occurs
     */
    public static byte[] readBytes(URL resource) throws IOException {
        // Unlike the stream readers, this method closes the stream it opened, in finally, even
        // when reading fails.
        InputStream l_stream = resource.openStream();
        try {
            return readBytesFromStream(l_stream);
        } finally {
            l_stream.close();
        }
    }

    /** Loads a file into memory */
    public static byte[] loadFile(String fileName) throws IOException {
        File l_inputFile = new File(fileName);
        // Rejects directories and missing or unreadable files up front with a
        // FileNotFoundException that carries no message.
        if (!l_inputFile.isFile() || !l_inputFile.canRead()) {
            throw new FileNotFoundException();
        }

        FileInputStream is = new FileInputStream(l_inputFile);

        try {
            return readBytesFromStream(is);
        } finally {
            is.close();
        }
    }

    /** Saves the given bytes to a file */
    public static void saveFile(String fileName, byte data[], boolean overwrite) throws IOException {
        File l_outputFile = new File(fileName);

        // An existing path is replaced only when overwrite is true and the path is a writable
        // regular file, so an existing directory fails even with overwrite. A missing file is
        // created by FileOutputStream.
        if (l_outputFile.exists() && !(overwrite && l_outputFile.isFile() && l_outputFile.canWrite())) {
            LOG.log(Level.SEVERE, "Cannot overwrite existing file {0}", l_outputFile.getAbsolutePath());

            throw new FileNotFoundException();
        }

        FileOutputStream os = new FileOutputStream(l_outputFile);
        try {
            os.write(data);
            LOG.log(Level.INFO, "{0} bytes written to {1}.", new Object[]{new Integer(data.length), fileName});

        } finally {
            os.close();
        }
    }

    public static String resolveLibName(String libName) {
        // mapLibraryName adds the platform prefix and suffix, so foo becomes foo.dll on Windows or
        // libfoo.so on Linux. The name is joined to the directory from the Path/DLLs system
        // setting; if that setting is null, File uses the name alone, resolved against the working
        // directory.
        String l_mappedLibName = System.mapLibraryName(libName);
        String l_libPath = ETPrefs.getSystemSetting("Path/DLLs");
        File l_libFile = new File(l_libPath, l_mappedLibName);
        String l_libFileName = l_libFile.getAbsolutePath();
        LOG.log(Level.INFO, "Resolved library name for {0}: {1}", new Object[]{libName, l_libFileName});
        return l_libFileName;
    }
}
