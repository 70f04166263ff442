/*
 * Tests the StringUtils helpers for splitting, case and whitespace conversion, date string
 * formatting and parsing, XML escaping and name checks, file name escaping, whole-string regex
 * matching, stack trace text, and round-trip string compression. Each test checks concrete inputs
 * and the exact outputs expected from them.
 */
package com.ixteza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilsTest
{
    @Test
    public void testSplitValues()
    {
        // Leading and inner empty values are kept while the trailing one is dropped, so ",a,,b,"
        // gives "", "a", "", "b".
        assertEquals(Arrays.asList("", "a", "", "b"), StringUtils.splitValues(",a,,b,", ","));
        // Empty input gives an empty list rather than a list holding one empty string.
        assertTrue(StringUtils.splitValues("", ",").isEmpty());
        // The separator may be longer than one character.
        assertEquals(Arrays.asList("a", "b", "c"), StringUtils.splitValues("a::b::c", "::"));
    }

    @Test
    public void testConvertCase()
    {
        assertEquals("ABC D", StringUtils.convertCase("abc d", StringUtils.CASE_CONVERSION_UPPER));
        assertEquals("abc d", StringUtils.convertCase("ABC D", StringUtils.CASE_CONVERSION_LOWER));
        assertEquals("Hello World",
                StringUtils.convertCase("hELLO wORLD", StringUtils.CASE_CONVERSION_TITLE));
        // Sentence case capitalises the first letter after each period and lowercases the rest.
        assertEquals("Hello. How are you?",
                StringUtils.convertCase("HELLO. how ARE you?", StringUtils.CASE_CONVERSION_SENTENCE));
        // The mode string "Upper" is expected to leave the text unchanged, so it does not select
        // the upper-case conversion.
        assertEquals("aB", StringUtils.convertCase("aB", "Upper"));
    }

    @Test
    public void testConvertWhitespace()
    {
        assertEquals("ab", StringUtils.convertWhitespace(" a \t\nb ",
                StringUtils.WHITESPACE_CONVERSION_REMOVE));
        // Collapsing trims both ends and turns the inner run of space, tab, newline and space into
        // a single space.
        assertEquals("a b", StringUtils.convertWhitespace(" a \t\n b ",
                StringUtils.WHITESPACE_CONVERSION_COLLAPSE));
    }

    @Test
    public void testDateStrings() throws Exception
    {
        assertEquals("29/02/2024",
                StringUtils.formatDateString("2024-02-29", "yyyy-MM-dd", "dd/MM/yyyy"));
        // Unparsable input gives null instead of throwing an exception.
        assertNull(StringUtils.formatDateString("not a date", "yyyy-MM-dd", "dd/MM/yyyy"));
        assertEquals("2024-02-29T13:45:10", StringUtils.getSchemaFormatDateString(
                StringUtils.parseSchemaDateString("2024-02-29T13:45:10")));
        // A date-only schema string is parsed as midnight of that day.
        assertEquals("2024-02-29T00:00:00", StringUtils.getSchemaFormatDateString(
                StringUtils.parseSchemaDateString("2024-02-29")));
    }

    @Test
    public void testEscapeXMLCharacters()
    {
        // The already-escaped &amp; is escaped again to &amp;amp;, so escaping the same text twice
        // changes it.
        assertEquals("a&amp;b&lt;c&gt;&quot;d&amp;amp;",
                StringUtils.escapeXMLCharacters("a&b<c>\"d&amp;"));
    }

    @Test
    public void testIsValidXMLName()
    {
        assertTrue(StringUtils.isValidXMLName("name_1"));
        // Names that start with "xml" in any mix of case are reserved in XML, so this one is
        // rejected.
        assertFalse(StringUtils.isValidXMLName("XmlName"));
        assertFalse(StringUtils.isValidXMLName("1name"));
    }

    @Test
    public void testEscapeForFileName()
    {
        // Spaces are removed, including the double and trailing ones, while the slash and the
        // quote each become an underscore.
        assertEquals("ab_c_d", StringUtils.escapeForFileName("a  b/c\"d "));
    }

    @Test
    public void testRegexMatch()
    {
        assertTrue(StringUtils.regexMatch("a+b", "aaab"));
        // The pattern must match the whole string; "aaabc" has a matching prefix and still fails.
        assertFalse(StringUtils.regexMatch("a+b", "aaabc"));
    }

    @Test
    public void testGetStackTrace()
    {
        String trace = StringUtils.getStackTrace(new IllegalStateException("boom"));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
        // The trace includes the stack frames, so the test method that created the exception
        // appears in it.
        assertTrue(trace.contains("testGetStackTrace"));
    }

    @Test
    public void testCompressAndExpandString() throws Exception
    {
        // The input is 1 + 300 × 2 = 601 characters, mostly multi-byte; the test checks that the
        // compressed form uses only Base64 characters and expands back to the exact text.
        StringBuilder input = new StringBuilder("x");
        for (int i = 0; i < 300; i++)
        {
            input.append("\u00e9\u20ac");
        }
        String compressed = StringUtils.compressString(input.toString());
        assertTrue(StringUtils.regexMatch("[A-Za-z0-9+/=]+", compressed));
        assertEquals(input.toString(), StringUtils.expandString(compressed));
    }
}
