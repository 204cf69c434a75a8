/*
 * Round-trips simple values through text. The TypeDelegateRegistry delegate for a Java and XML
 * type pair writes the value as a string, and the deserializer from getHandler for that XML type
 * reads it back. The cases cover infinities and NaN, a decimal, a dateTime in a +02:00 zone, and
 * base64 and hex binary.
 */
package com.obnefen.jaxrpc.a.c;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import junit.framework.TestCase;

import com.obnefen.jaxrpc.SoapXsdConstants;

/**
 * Simple values written by the runtime's value writers are read back as the same values by the
 * deserializers the runtime picks for their XML schema types.
 */
public class SimpleValueCodingTest extends TestCase {

    private Object roundTrip(Object value, Class javaType, QName xmlType) {
        String text = com.obnefen.jaxrpc.e.TypeDelegateRegistry.getInstance().getTypeDelegate(javaType, xmlType).getValueOf(value);
        new com.obnefen.jaxrpc.a.a.g(javaType, xmlType, false);
        com.obnefen.jaxrpc.a.a.a.a.BaseDeserializer handler = com.obnefen.jaxrpc.a.a.g.getHandler(xmlType);
        // The whole text arrives in a single characters call, as one chunk.
        handler.characters(text.toCharArray(), null);
        return handler.getDeserializedValue();
    }

    public void testSpecialFloatingPointValues() {
        assertEquals(Double.valueOf(Double.NEGATIVE_INFINITY),
            roundTrip(Double.valueOf(Double.NEGATIVE_INFINITY), Double.class, SoapXsdConstants.XSD_DOUBLE));
        // Double.equals compares bit patterns, so NaN equals NaN here even though NaN != NaN for
        // primitives.
        assertEquals(Double.valueOf(Double.NaN), roundTrip(Double.valueOf(Double.NaN), Double.class, SoapXsdConstants.XSD_DOUBLE));
        assertEquals(Float.valueOf(Float.POSITIVE_INFINITY),
            roundTrip(Float.valueOf(Float.POSITIVE_INFINITY), Float.class, SoapXsdConstants.XSD_FLOAT));
        // BigDecimal.equals also compares scale, so the value must come back with exactly two
        // decimals.
        assertEquals(new BigDecimal("1000.25"), roundTrip(new BigDecimal("1000.25"), BigDecimal.class, SoapXsdConstants.XSD_DECIMAL));
    }

    public void testDateTimeKeepsTheInstantAcrossTimeZones() {
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
        local.clear();
        local.set(2004, Calendar.MARCH, 1, 0, 30, 15);
        Calendar read = (Calendar) roundTrip(local, Calendar.class, SoapXsdConstants.XSD_DATETIME);
        // Comparing milliseconds checks the instant, not the zone: 00:30:15 at +02:00 is 22:30:15
        // UTC on the previous day, whichever zone the read calendar carries.
        assertEquals(local.getTimeInMillis(), read.getTimeInMillis());
    }

    public void testBinaryValues() {
        // The bytes straddle the sign boundary (0x7f, 0x80) and include 0xff; seven bytes leave
        // one over a multiple of three, so the base64 form needs padding.
        byte[] bytes = { 0, 1, (byte) 0x7f, (byte) 0x80, (byte) 0xff, 42, 7 };
        assertTrue(Arrays.equals(bytes, (byte[]) roundTrip(bytes, byte[].class, SoapXsdConstants.XSD_BASE64BINARY)));
        assertTrue(Arrays.equals(bytes, (byte[]) roundTrip(bytes, byte[].class, SoapXsdConstants.XSD_HEXBINARY)));
    }
}
