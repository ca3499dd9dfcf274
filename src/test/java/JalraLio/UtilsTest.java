/*
 * Checks the Utils conversions between Java values and host formats: in-place EBCDIC translation
 * under a CCSID, hexadecimal floating point, packed decimal and byte-order swaps. Bytes builds the
 * expected arrays because Utils works on char arrays that hold one byte value per char.
 */
package JalraLio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilsTest
{
    /**
     * Narrows each int to a char so the expected values compare directly with the byte-per-char
     * arrays that Utils returns.
     */
    static char[] Bytes(int... nBytes)
    {
        char[] cArray = new char[nBytes.length];
        for (int i = 0; i < nBytes.length; i++)
            cArray[i] = (char) nBytes[i];
        return cArray;
    }

    @Test
    void EbcdicRoundTrip()
    {
        char[] cText = "Hello, World 1!".toCharArray();
        // Converts in place over the given length, and the round trip must give the text back
        // unchanged.
        Utils.ascii2ebcdic(cText, cText.length, 0);
        assertArrayEquals(Bytes(0xC8, 0x85, 0x93, 0x93, 0x96), java.util.Arrays.copyOf(cText, 5));
        Utils.ebcdic2ascii(cText, cText.length, 0);
        assertEquals("Hello, World 1!", new String(cText));

        // CCSID 273 (German) puts the brackets elsewhere than the default code page 037
        char[] cGerman = "[\u00e4]".toCharArray();
        Utils.ascii2ebcdic(cGerman, 3, 273);
        assertArrayEquals(Bytes(0x63, 0xC0, 0xFC), cGerman);
        Utils.ebcdic2ascii(cGerman, 3, 273);
        assertEquals("[\u00e4]", new String(cGerman));

        // a CCSID that the JRE lacks falls back to the default code page
        char[] cOther = "A".toCharArray();
        Utils.ascii2ebcdic(cOther, 1, 99999);
        assertEquals(0xC1, cOther[0]);
    }

    @Test
    void HostFloatingPoint()
    {
        // Host doubles hold a sign bit, an excess-64 base-16 exponent and a 56-bit fraction. 1.0
        // is 0x10/256 × 16^1, giving the exponent byte 0x41. -2.5 is 0x28/256 × 16^1 with the sign
        // bit set, giving 0xC1. 0.5 is 0x80/256 × 16^0, giving 0x40.
        assertArrayEquals(Bytes(0x41, 0x10, 0, 0, 0, 0, 0, 0), Utils.Double2HostDouble(1.0));
        assertArrayEquals(Bytes(0xC1, 0x28, 0, 0, 0, 0, 0, 0), Utils.Double2HostDouble(-2.5));
        assertArrayEquals(Bytes(0, 0, 0, 0, 0, 0, 0, 0), Utils.Double2HostDouble(0.0));
        assertArrayEquals(Bytes(0x40, 0x80, 0, 0, 0, 0, 0, 0), Utils.Double2HostDouble(0.5));
    }

    @Test
    void PackedDecimal()
    {
        // Precision 7 means 7 digits plus a sign nibble, so 4 bytes: 123.45 at scale 2 is 0012345
        // then C for plus. -5.0 at precision 3 is 005 then D for minus. 0.015 becomes 002, that is
        // 0.02. 1.0E10 at scale 1 fills all 12 digits as 100000000000.
        assertArrayEquals(Bytes(0x00, 0x12, 0x34, 0x5C), Utils.Double2Packed("123.45", 7, (short) 2));
        assertArrayEquals(Bytes(0x00, 0x5D), Utils.Double2Packed("-5.0", 3, (short) 0));
        assertArrayEquals(Bytes(0x00, 0x00, 0x00, 0x2C), Utils.Double2Packed("0.015", 7, (short) 2));
        assertArrayEquals(Bytes(0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0C), Utils.Double2Packed("1.0E10", 12, (short) 1));
    }

    @Test
    void ByteSwaps()
    {
        // Each call reverses the byte order, of a halfword and of a fullword.
        assertEquals((short) 0x3412, Utils.Halfword2Short((short) 0x1234));
        assertEquals(0x78563412, Utils.Fullword2Int(0x12345678));
    }
}
