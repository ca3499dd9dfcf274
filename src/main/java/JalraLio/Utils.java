package JalraLio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;

/**
 * Conversions between the PC and the host format: EBCDIC text, IBM hexadecimal floating point,
 * packed decimal and the byte order of halfwords and fullwords. One byte is held per char.
 */
class Utils
{

    /**
     * Code page of CCSID 0, the default EBCDIC.
     */
    static final String DEFAULT_CODEPAGE = "IBM037";

    Utils()
    {
    }

    /**
     * "IBM" followed by the CCSID where the JRE has that charset, else the default EBCDIC.
     */
    static Charset GetCharset(int nCcsId)
    {
        String szName = "IBM".concat(Integer.toString(nCcsId));

        if ( nCcsId != 0 && Charset.isSupported(szName) )
            return Charset.forName(szName);

        return Charset.forName(DEFAULT_CODEPAGE);
    }

    /**
     * Converts the first nLength byte values of cArray from EBCDIC in place.
     */
    static void ebcdic2ascii(char cArray[], int nLength, int nCcsId)
    {
        byte bArray[] = new byte[nLength];

        for ( int i=0; i < nLength; i++ )
            bArray[i] = (byte) cArray[i];

        new String(bArray, GetCharset(nCcsId)).getChars(0, nLength, cArray, 0);
    }

    /**
     * Converts the first nLength chars of cArray to EBCDIC byte values in place. A char that the
     * code page lacks becomes its substitute byte.
     */
    static void ascii2ebcdic(char cArray[], int nLength, int nCcsId)
    {
        byte bArray[] = new String(cArray, 0, nLength).getBytes(GetCharset(nCcsId));

        for ( int i=0; i < nLength; i++ )
            cArray[i] = (char) (bArray[i] & 0xFF);
    }

    /**
     * 8-byte IBM hexadecimal floating point: sign bit, 7-bit excess-64 exponent of 16 and a
     * 56-bit fraction, high byte first.
     */
    static char[] Double2HostDouble(double dValue)
    {
        char cArray[] = new char[8];

        if ( dValue == 0.0 )
            return cArray;

        // |dValue| = 1.xxx * 2^nExp = fraction * 16^nHexExp with the fraction in [1/16, 1)
        int  nExp     = Math.getExponent(dValue);
        int  nHexExp  = Math.floorDiv(nExp, 4) + 1;
        long lMantissa = (Double.doubleToLongBits(dValue) & 0x000FFFFFFFFFFFFFL) | 0x0010000000000000L;
        long lFraction = lMantissa << (nExp + 4 - 4 * nHexExp);

        cArray[0] = (char) (((dValue < 0) ? 0x80 : 0) | ((nHexExp + 64) & 0x7F));

        for ( int i=7; i > 0; i-- )
        {
            cArray[i] = (char) (lFraction & 0xFF);
            lFraction >>= 8;
        }

        return cArray;
    }

    /**
     * Packed decimal of nPrecision/2+1 bytes: szValue rounded half-up to sScale decimals, the
     * digits right-aligned, the last nibble C for plus and D for minus.
     */
    static char[] Double2Packed(String szValue, int nPrecision, short sScale)
    {
        char cArray[] = new char[nPrecision / 2 + 1];

        BigDecimal bdValue = new BigDecimal(szValue).setScale(sScale, RoundingMode.HALF_UP);
        String szDigits = bdValue.unscaledValue().abs().toString();

        // digits right-aligned and padded with zeros, the sign nibble behind them
        int nDigits = cArray.length * 2 - 1;

        while ( szDigits.length() < nDigits )
            szDigits = "0".concat(szDigits);

        szDigits = szDigits.substring(szDigits.length() - nDigits).concat((bdValue.signum() < 0) ? "D" : "C");

        for ( int i=0; i < cArray.length; i++ )
            cArray[i] = (char) Integer.parseInt(szDigits.substring(2*i, 2*i+2), 16);

        return cArray;
    }

    static short Halfword2Short(short sValue)
    {
        return Short.reverseBytes(sValue);
    }

    static int Fullword2Int(int nValue)
    {
        return Integer.reverseBytes(nValue);
    }
}
