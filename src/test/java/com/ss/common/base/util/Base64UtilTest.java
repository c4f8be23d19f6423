/*
 * Checks Base64Util's padding for inputs of 3, 2 and 1 bytes. It also checks that decode skips a
 * CRLF inserted after the eighth character of encoded UTF-8 JSON.
 */
package com.ss.common.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64UtilTest {

    @Test
    public void encodesWithPaddingAndDecodesSkippingLineBreaks() {
        assertEquals("TWFu", Base64Util.encode("Man".getBytes()));
        assertEquals("TWE=", Base64Util.encode("Ma".getBytes()));
        assertEquals("TQ==", Base64Util.encode("M".getBytes()));

        byte[] data = "{\"productId\":\"金币\"}".getBytes(StandardCharsets.UTF_8);
        String encoded = Base64Util.encode(data);
        assertArrayEquals(data, Base64Util.decode(encoded.substring(0, 8) + "\r\n" + encoded.substring(8)));
    }
}
