package com.ixteza.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.WordUtils;
import org.apache.xerces.util.XMLChar;

/**
 * This class provides a set of convenience methods useful for operating on
 * strings of data.
 */
public final class StringUtils {

    /**
     * Conversion names are compared with equals, so they are case-sensitive; any other value makes
     * convertCase or convertWhitespace return the input unchanged.
     */
    public static final String CASE_CONVERSION_UPPER = "upper";

    public static final String CASE_CONVERSION_LOWER = "lower";

    public static final String CASE_CONVERSION_TITLE = "title";

    public static final String CASE_CONVERSION_SENTENCE = "sentence";

    public static final String WHITESPACE_CONVERSION_REMOVE = "remove";

    public static final String WHITESPACE_CONVERSION_COLLAPSE = "collapse";

    private static final String SENTENCE_TERMINATORS = ".!?";

    /**
     * String for representing xml schema date formats
     */
    private static final String XML_SCHEMA_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * String for representing xml schema date and time formats
     */
    private static final String XML_SCHEMA_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private StringUtils() {
    }

    /**
     * This method allows you to split a string with values separated by a
     * particular character into separate values into a List
     * 
     * @param values A string containing a list of values separated by
     * <code>separator</code>
     * @param separator A string which delimits the values in
     * <code>values</code>
     * @return A List of the values in <code>values</code>. Note that if
     * <code>value</code> or <code>separator</code> is null, or if they are "",
     * the returned list is empty.
     */
    public static List splitValues(String values, String separator) {
        int index;
        int newIndex;

        List result = new ArrayList();

        if (values == null || separator == null || values.equals("")
                || separator.equals("")) {
            return result;
        }

        // Each separator ends one value, so empty values between adjacent separators are kept. For
        // example, "a,,b," split on "," gives ["a", "", "b"], and ",a" gives ["", "a"].
        for (index = 0; values.indexOf(separator, index) != -1;
                index = newIndex + separator.length()) {
            newIndex = values.indexOf(separator, index);
            result.add(values.substring(index, newIndex));
        }
        // Text after the last separator is added only if non-empty, so a trailing separator adds
        // no empty value.
        if (!values.substring(index).equals("")) {
            result.add(values.substring(index));
        }

        return result;
    }

    /**
     * Converts input by one of the CASE_CONVERSION_* names. Unknown names return input unchanged.
     * Title case lowercases the rest of each word, so "hELLO wORLD" becomes "Hello World".
     */
    public static String convertCase(String input, String conversion) {
        if (conversion.equals(CASE_CONVERSION_UPPER)) {
            return input.toUpperCase();
        } else if (conversion.equals(CASE_CONVERSION_LOWER)) {
            return input.toLowerCase();
        } else if (conversion.equals(CASE_CONVERSION_TITLE)) {
            return WordUtils.capitalizeFully(input);
        } else if (conversion.equals(CASE_CONVERSION_SENTENCE)) {
            // Sentence case lowercases everything, then uppercases the first non-whitespace
            // character at the start and after each '.', '!' or '?'. For example, "HELLO. how ARE
            // you?" becomes "Hello. How are you?".
            String lower = input.toLowerCase();
            boolean sentenceStart = true;
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < lower.length(); i++) {
                char nextChar = lower.charAt(i);
                // Whitespace does not clear sentenceStart, so the capital lands on the first
                // visible character after the terminator.
                if (Character.isWhitespace(nextChar)) {
                    result.append(nextChar);
                } else if (isSentenceTerminator(nextChar)) {
                    result.append(nextChar);
                    sentenceStart = true;
                } else if (sentenceStart) {
                    result.append(Character.toUpperCase(nextChar));
                    sentenceStart = false;
                } else {
                    result.append(nextChar);
                    sentenceStart = false;
                }
            }
            return result.toString();
        } else {
            return input;
        }
    }

    private static boolean isSentenceTerminator(char test) {
        for (int i = 0; i < SENTENCE_TERMINATORS.length(); i++) {
            if (test == SENTENCE_TERMINATORS.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts whitespace characters in a string based on the given conversion.
     * 
     * @param input The string to convert
     * @param conversion The type of conversion to perform on
     * <code>input</code>. This can be one of the following:
     * <ul>
     * <li>{@link #WHITESPACE_CONVERSION_REMOVE}</li>
     * <li>{@link #WHITESPACE_CONVERSION_COLLAPSE}</li>
     * </ul>
     * @return The converted <code>input</code> if <code>conversion</code> is a
     * supported conversion, <code>input</code> unchanged otherwise
     */
    public static String convertWhitespace(String input, String conversion) {
        if (conversion.equals(WHITESPACE_CONVERSION_REMOVE)) {
            return removeWhitespace(input);
        } else if (conversion.equals(WHITESPACE_CONVERSION_COLLAPSE)) {
            return collapseWhitespace(input);
        } else {
            return input;
        }
    }

    private static String removeWhitespace(String input) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            if (!Character.isWhitespace(input.charAt(i))) {
                sb.append(input.charAt(i));
            }
        }

        return sb.toString();
    }

    private static String collapseWhitespace(String input) {
        // Trimming first means the result never starts or ends with a space. Every inner run of
        // whitespace, including tabs and newlines, becomes a single ' ', so "a \t\n b" becomes "a
        // b".
        String trimed = input.trim();
        StringBuffer sb = new StringBuffer();
        boolean previousSpace = false;

        for (int i = 0; i < trimed.length(); i++) {
            if (Character.isWhitespace(trimed.charAt(i))) {
                if (!previousSpace) {
                    sb.append(' ');
                    previousSpace = true;
                }
            } else {
                sb.append(trimed.charAt(i));
                previousSpace = false;
            }
        }
        return sb.toString();
    }

    /**
     * Parses a date string which is formatted in <code>inputFormat</code> and
     * converts to a date string in <code>outputFormat</code>.
     * 
     * @param input The date sting to parse
     * @param inputFormat The format to use to parse the date string
     * @param outputFormat The format to use for the output date string
     * @return The date string in <code>outputFormat</code> if
     * <code>input</code> is a valid date, or null otherwise
     */
    public static String formatDateString(String input, String inputFormat,
            String outputFormat) {
        try {
            // A new SimpleDateFormat is made on each call because the class is not thread-safe.
            // Sharing one instance would break these static methods under concurrent use.
            SimpleDateFormat inputSDF = new SimpleDateFormat(inputFormat);
            // SimpleDateFormat is lenient by default, and parse(String) reads from the start and
            // ignores trailing text. Out-of-range fields roll over instead of failing.
            Date date = inputSDF.parse(input);

            if (date == null) {
                return null;
            }

            SimpleDateFormat outputSDF = new SimpleDateFormat(outputFormat);
            return outputSDF.format(date);
        } catch (ParseException pe) {
            return null;
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    /**
     * Attempts to parse the input string into a Date object based on xml schema
     * rules (uses <code>yyyy-MM-dd</code> unless 'T' appears in the string,
     * indicating date-time. In that case,
     * <code>yyyy-MM-dd'T'HH:mm:ss</code> is used)
     * 
     * @param input the string to parse
     * @return the parsed Date
     * @throws ParseException if the String is not formatted in accordance with
     * xml schema date format standards
     */
    public static Date parseSchemaDateString(String input) throws ParseException {
        SimpleDateFormat sdf = null;
        // Any 'T' selects the date-time pattern. No zone offset is parsed, so the value is read in
        // the JVM default time zone.
        if (input.indexOf("T") >= 0) {
            sdf = new SimpleDateFormat(XML_SCHEMA_DATE_TIME_FORMAT);
        } else {
            sdf = new SimpleDateFormat(XML_SCHEMA_DATE_FORMAT);
        }
        return sdf.parse(input);
    }

    public static String getSchemaFormatDateString(Date input) {
        // Output carries no zone offset and uses the default time zone. It matches the date-time
        // branch of parseSchemaDateString.
        SimpleDateFormat sdf = new SimpleDateFormat(XML_SCHEMA_DATE_TIME_FORMAT);
        return sdf.format(input);
    }

    public static String escapeXMLCharacters(String data) {
        StringBuffer sb = new StringBuffer(data);
        escapeXMLCharacters(sb);

        return sb.toString();
    }

    public static void escapeXMLCharacters(StringBuffer data) {
        int bufferLength = data.length();
        // bufferLength grows by the entity length minus one, and i skips past the inserted entity,
        // so its own '&' is never escaped again. For example, "a&b" becomes "a&amp;b", and
        // scanning resumes at 'b'.
        for (int i = 0; i < bufferLength; i++) {
            switch (data.charAt(i)) {
            case '&':
                data.replace(i, i + 1, "&amp;");
                bufferLength += 4;
                i += 4;
                break;
            case '<':
                data.replace(i, i + 1, "&lt;");
                bufferLength += 3;
                i += 3;
                break;
            case '>':
                data.replace(i, i + 1, "&gt;");
                bufferLength += 3;
                i += 3;
                break;
            case '"':
                data.replace(i, i + 1, "&quot;");
                bufferLength += 5;
                i += 5;
                break;
            default:
                break;
            }
        }
    }

    public static boolean isValidXMLName(String name) {
        boolean valid = XMLChar.isValidName(name);
        if (valid) {
            // Names starting with "xml" in any case are reserved by the XML specification, so they
            // are rejected even when XMLChar accepts them.
            if (name.toLowerCase().startsWith("xml")) {
                valid = false;
            }
        }
        return valid;
    }

    public static String escapeForFileName(String filePart) {
        StringBuffer sb = new StringBuffer(filePart);
        escapeForFileName(sb);
        return sb.toString();
    }

    public static void escapeForFileName(StringBuffer data) {
        int bufferLength = data.length();
        for (int i = 0; i < bufferLength; i++) {
            switch (data.charAt(i)) {
            case ' ':
                // Spaces are removed, and '/' and '"' become '_', so "a b/c" becomes "ab_c".
                data.delete(i, i + 1);
                // Stepping back re-examines the character that shifted into position i after the
                // delete.
                i--;
                bufferLength--;
                break;
            case '/':
                data.replace(i, i + 1, "_");
                break;
            case '"':
                data.replace(i, i + 1, "_");
                break;
            default:
                break;
            }
        }
    }

    public static boolean regexMatch(String regex, String input) {
        return Pattern.matches(regex, input);
    }

    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }

    /**
     * Output is UTF-8 bytes, gzipped, then Base64-encoded, so the result is plain ASCII text;
     * expandString reverses it.
     */
    public static String compressString(String input) throws IOException{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(bos);
        zos.write(input.getBytes("UTF-8"));
        zos.close();
        
        byte[] encoded = Base64.encodeBase64(bos.toByteArray());
        
        return new String(encoded);
    }
    
    /**
     * Reverses compressString. Input that is not gzip data after Base64 decoding fails with
     * IOException.
     */
    public static String expandString(String compressed) throws IOException{
        byte[] decoded = Base64.decodeBase64(compressed.getBytes("UTF-8"));
        ByteArrayInputStream bis = new ByteArrayInputStream(decoded);
        GZIPInputStream zis = new GZIPInputStream(bis);
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int bytesRead = 0;
        while (true){
            bytesRead = zis.read(buffer);
            if (bytesRead == -1){
                break;
            }
            result.write(buffer, 0, bytesRead);
        }
        return result.toString("UTF-8");
    }
}
