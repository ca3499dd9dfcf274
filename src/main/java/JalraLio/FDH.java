/*
 * Holds one field descriptor that is read from and written to a char array of bytes. The layout is
 * a size, a next offset, an SQL data type and a field length, each two chars low byte first, then
 * a one-char name length, the name chars and an optional two-char CCSID. The CCSID is present only
 * when the size is exactly the name length plus 11.
 */
package JalraLio;

class FDH
{

    //////////////////////////////////////////////////////////////////
    //                     class variables
    //////////////////////////////////////////////////////////////////

    static final int  SIZE = 9 ;  // without CCSID, because of the variably last 2 bytes !

    int    nOwnOffset;
    /**
     * With a name of length 5, the size is 14 without a CCSID and 16 with one.
     */
    int    nSize;                // increases by 2 if CCSID is present
    int    nOffsetNext;
    short  sSqlDataType;
    int    nSqlFieldLength;
    byte   byteFieldNameLength;
    char   szFieldName[];
    short  sCcsId;               // if nSize is 11 bytes more than byteFieldNameLength
                                 // CCSID is present and read, else it is set to 0

    //////////////////////////////////////////////////////////////////
    //                     class constructors
    //////////////////////////////////////////////////////////////////

    FDH()
    {
    }

    FDH(char cArray[], int nOffset)
    {
        nOwnOffset = nOffset;

        nSize           = cArray[nOffset+0] + (cArray[nOffset+1] << 8);
        nOffsetNext     = cArray[nOffset+2] + (cArray[nOffset+3] << 8);
        sSqlDataType    = (short) (cArray[nOffset+4] + (cArray[nOffset+5] << 8));
        nSqlFieldLength = cArray[nOffset+6] + (cArray[nOffset+7] << 8);
        // Narrowed to a signed byte, so only name lengths up to 127 keep their value.
        byteFieldNameLength = (byte) cArray[nOffset+8];

        szFieldName = new char [byteFieldNameLength];

        int i;

        for ( i=0; i < byteFieldNameLength; i++ )
        {
            // After the loop, i equals the name length, and the CCSID check reuses it to find the
            // two chars that follow the name.
            szFieldName[i] = cArray[nOffset+i+9];
        }

        // With name length 5 and nSize 16, the CCSID comes from offsets 14 and 15; with nSize 14
        // it is set to 0.
        if ( nSize == byteFieldNameLength+9+2 )       // if CCSID present
            sCcsId = (short) (cArray[nOffset+i+9] + (cArray[nOffset+i+9+1] << 8));
        else
            sCcsId = 0;

    }

    //////////////////////////////////////////////////////////////////
    //                     class methods
    //////////////////////////////////////////////////////////////////

    char[] ConvertToCharArray(char cArray[], int nOffset)
    {
        cArray[nOffset+0] = (char) (nSize & 0xFF);
        cArray[nOffset+1] = (char) ((nSize & 0xFF00) >> 8 );

        cArray[nOffset+2] = (char) (nOffsetNext & 0xFF);
        cArray[nOffset+3] = (char) ((nOffsetNext & 0xFF00) >> 8 );

        cArray[nOffset+4] = (char) (sSqlDataType & 0xFF);
        cArray[nOffset+5] = (char) ((sSqlDataType & 0xFF00) >> 8 );

        cArray[nOffset+6] = (char) (nSqlFieldLength & 0xFF);
        cArray[nOffset+7] = (char) ((nSqlFieldLength & 0xFF00) >> 8 );

        cArray[nOffset+8] = (char) byteFieldNameLength;

        for ( int i=0; i < byteFieldNameLength; i++ )
        {
            cArray[nOffset+i+9] = szFieldName[i];
        }

        // A zero CCSID is written as absent, and nSize is written as stored, so the caller keeps
        // the size consistent.
        if ( sCcsId != 0 )                                                                          // CCSID present
        {
            cArray[nOffset + 9 + byteFieldNameLength    ] = (char) ( sCcsId & 0x00FF );
            cArray[nOffset + 9 + byteFieldNameLength + 1] = (char) ((sCcsId & 0xFF00) >> 8);
        }

        return cArray;
    }
}
