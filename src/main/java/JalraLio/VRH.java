package JalraLio;

/**
 * Variable record header in front of every row: the flag byte, then the row length. The low two
 * bits of the flags give the width of that length: 0 one byte, 1 two bytes, 3 four bytes, so the
 * header is 2, 3 or 5 bytes. The length is read and written low byte first, like DSH, RSH and FDH.
 */
class VRH
{

    //////////////////////////////////////////////////////////////////
    //                     class variables
    //////////////////////////////////////////////////////////////////

    int   nOwnOffset;
    byte  byteFlags;
    byte  byteDataLength;        // if the low bits of byteFlags are 0
    short sDataLength;           // if the low bits of byteFlags are 1
    int   nDataLength;           // if the low bits of byteFlags are 3

    //////////////////////////////////////////////////////////////////
    //                     class constructors
    //////////////////////////////////////////////////////////////////

    VRH()
    {
    }

    VRH(char cArray[], int nOffset)
    {
        nOwnOffset = nOffset;

        byteFlags = (byte) cArray[nOffset+0];

        if ( (byteFlags & 0x03) == 0 )
            byteDataLength = (byte) cArray[nOffset+1];
        else if ( (byteFlags & 0x03) == 1 )
            sDataLength = (short) (cArray[nOffset+1] + (cArray[nOffset+2] << 8));
        else if ( (byteFlags & 0x03) == 3 )
            nDataLength = cArray[nOffset+1] + (cArray[nOffset+2] << 8) + (cArray[nOffset+3] << 16) + (cArray[nOffset+4] << 24);
    }

    //////////////////////////////////////////////////////////////////
    //                     class methods
    //////////////////////////////////////////////////////////////////

    /**
     * Writes the header's own 2, 3 or 5 bytes only, because the row data follows it at once.
     */
    char[] ConvertToCharArray(char cArray[], int nOffset)
    {
        cArray[nOffset+0] = (char) (byteFlags & 0xFF);

        if ( (byteFlags & 0x03) == 0 )
        {
            cArray[nOffset+1] = (char) (byteDataLength & 0xFF);
        }
        else if ( (byteFlags & 0x03) == 1 )
        {
            cArray[nOffset+1] = (char) (sDataLength & 0xFF);
            cArray[nOffset+2] = (char) ((sDataLength & 0xFF00) >> 8 );
        }
        else if ( (byteFlags & 0x03) == 3 )
        {
            cArray[nOffset+1] = (char) (nDataLength & 0xFF);
            cArray[nOffset+2] = (char) ((nDataLength & 0xFF00) >> 8 );
            cArray[nOffset+3] = (char) ((nDataLength & 0xFF0000) >> 16 );
            cArray[nOffset+4] = (char) ((nDataLength >> 24) & 0xFF);
        }

        return cArray;
    }
}
