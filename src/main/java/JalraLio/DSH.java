/*
 * Holds a 16-character block header that is read from and written back to a char array in which
 * each char carries one byte. The array layout is four 16-bit values stored low byte first, four
 * eye-catcher chars, a 16-bit version and two single-char flags. Both constructors call Init first
 * so the eye-catcher buffer exists before anything writes into it.
 */
package JalraLio;

class DSH
{

    //////////////////////////////////////////////////////////////////
    //                     class variables
    //////////////////////////////////////////////////////////////////

    int  nOwnOffset;
    int  nSize;
    int  nOffsetNext;
    int  nNumberRSH;
    int  nOffsetFirstRSH;

    char szEyeCatcher[];
    int  nVersion;
    int  nFlag1;
    int  nFlag2;

    /**
     * Matches the span that the parsing constructor reads and ConvertToCharArray writes, offsets 0
     * through 15.
     */
    static final int SIZE = 16;

    //////////////////////////////////////////////////////////////////
    //                     class constructors
    //////////////////////////////////////////////////////////////////

    DSH()
    {
        Init();
    }

    DSH(char cArray[], int nOffset)
    {
        Init();

        // Kept only by this constructor; ConvertToCharArray takes its own target offset and does
        // not use this value.
        nOwnOffset = nOffset;

        // Each pair is combined low byte first, so chars 0x10 and 0x00 give nSize 16.
        nSize           = cArray[nOffset+0] + (cArray[nOffset+1] << 8);
        nOffsetNext     = cArray[nOffset+2] + (cArray[nOffset+3] << 8);
        nNumberRSH      = cArray[nOffset+4] + (cArray[nOffset+5] << 8);
        nOffsetFirstRSH = cArray[nOffset+6] + (cArray[nOffset+7] << 8);

        szEyeCatcher[0] = cArray[nOffset+8];
        szEyeCatcher[1] = cArray[nOffset+9];
        szEyeCatcher[2] = cArray[nOffset+10];
        szEyeCatcher[3] = cArray[nOffset+11];

        nVersion        = cArray[nOffset+12] + (cArray[nOffset+13] << 8);
        nFlag1          = cArray[nOffset+14];
        nFlag2          = cArray[nOffset+15];

    }

    //////////////////////////////////////////////////////////////////
    //                     class methods
    //////////////////////////////////////////////////////////////////

    void Init()
    {
        // Allocates a fresh four-char eye catcher, so any earlier contents are replaced with zero
        // chars.
        szEyeCatcher = new char[4];
    }

    char[] ConvertToCharArray(char cArray[], int nOffset)
    {
        // Only the low 16 bits of each value are written, split into low byte then high byte to
        // mirror the parsing constructor.
        cArray[nOffset+0]  = (char) (nSize & 0x00FF);
        cArray[nOffset+1]  = (char) ((nSize & 0xFF00) >> 8 );

        cArray[nOffset+2]  = (char) (nOffsetNext & 0xFF);
        cArray[nOffset+3]  = (char) (( nOffsetNext & 0xFF00) >> 8 );

        cArray[nOffset+4]  = (char) (nNumberRSH & 0xFF);
        cArray[nOffset+5]  = (char) (( nNumberRSH & 0xFF00) >> 8 );

        cArray[nOffset+6]  = (char) (nOffsetFirstRSH & 0xFF);
        cArray[nOffset+7]  = (char) (( nOffsetFirstRSH & 0xFF00) >> 8 );

        cArray[nOffset+8]  = szEyeCatcher[0];
        cArray[nOffset+9]  = szEyeCatcher[1];
        cArray[nOffset+10] = szEyeCatcher[2];
        cArray[nOffset+11] = szEyeCatcher[3];

        cArray[nOffset+12] = (char) (nVersion & 0xFF);
        cArray[nOffset+13] = (char) ((nVersion & 0xFF00) >> 8 );

        cArray[nOffset+14] = (char) (nFlag1 & 0xFF);
        cArray[nOffset+15] = (char) (nFlag2 & 0xFF);

        // Fills the caller's array in place and returns that same array; it needs at least
        // nOffset+16 elements.
        return cArray;
    }

    void SetEyeCatcher(String szEyeCatcherToSet)
    {
        // A string of any other length is ignored and leaves the current eye catcher unchanged.
        if ( szEyeCatcherToSet.length() == 4 )
        {
            szEyeCatcher[0] = szEyeCatcherToSet.charAt(0);
            szEyeCatcher[1] = szEyeCatcherToSet.charAt(1);
            szEyeCatcher[2] = szEyeCatcherToSet.charAt(2);
            szEyeCatcher[3] = szEyeCatcherToSet.charAt(3);
        }
    }

}
