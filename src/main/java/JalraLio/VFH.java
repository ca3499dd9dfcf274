package JalraLio;

/**
 * Variable field header in front of every column value. Flag 0x80 means NULL and nothing follows.
 * Flag 0x40 means trailing characters were suppressed: then come the kept data length, as wide as
 * the low two bits of the flags say (0 one byte, 1 two bytes, 3 four bytes), and the trailing
 * character, so that header is 3, 4 or 6 bytes. Without 0x40 the header is the flag byte alone.
 * The length is written high byte first, in host format, because the values are too.
 */
class VFH
{

    //////////////////////////////////////////////////////////////////
    //                     class variables
    //////////////////////////////////////////////////////////////////

    short sOwnOffset;
    byte  byteFlags;
    byte  byteDataLength;        // if the low bits of byteFlags are 0
    short sDataLength;           // if the low bits of byteFlags are 1
    int   nDataLength;           // if the low bits of byteFlags are 3
    char  cTrailingCharacter;

    //////////////////////////////////////////////////////////////////
    //                     class constructors
    //////////////////////////////////////////////////////////////////

    VFH()
    {
    }

    //////////////////////////////////////////////////////////////////
    //                     class methods
    //////////////////////////////////////////////////////////////////

    char[] ConvertToCharArray(char cArray[], int nOffset)
    {
        cArray[nOffset++] = (char) (byteFlags & 0xFF);

        if ( (byteFlags & 0x80) != 0 || (byteFlags & 0x40) == 0 )
            return cArray;

        if ( (byteFlags & 0x03) == 0 )
        {
            cArray[nOffset++] = (char) (byteDataLength & 0xFF);
        }
        else if ( (byteFlags & 0x03) == 1 )
        {
            cArray[nOffset++] = (char) ((sDataLength & 0xFF00) >> 8 );
            cArray[nOffset++] = (char) (sDataLength & 0xFF);
        }
        else
        {
            cArray[nOffset++] = (char) ((nDataLength >> 24) & 0xFF);
            cArray[nOffset++] = (char) ((nDataLength & 0xFF0000) >> 16 );
            cArray[nOffset++] = (char) ((nDataLength & 0xFF00) >> 8 );
            cArray[nOffset++] = (char) (nDataLength & 0xFF);
        }

        cArray[nOffset] = cTrailingCharacter;

        return cArray;
    }
}
