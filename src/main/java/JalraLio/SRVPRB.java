/*
 * Holds a 64-byte protocol header as separate fields and converts it to and from a byte buffer
 * laid out at the offsets in the table below. PrbToBuffer goes through CreateCharArray and
 * FillCharArray, which byte-swap each number and then store it low byte first, so every multi-byte
 * value ends up big-endian. PrbFromBuffer uses GetFromCharArray, which reads low byte first and
 * swaps afterwards. The two 8-character names pass through a Utils conversion routine picked by
 * the HOST_2_PC or PC_2_HOST flag, and InitPrb resets the object and fills in a reply header.
 */
package JalraLio;

class SRVPRB 
{
    // Information about the structure given from the SRV documentation
    /*
     * Name        Offset    Type     Description
     *------------------------------------------------------------------
     * PrbLenhead   0         F       Header length (SIZEOF(srvprb))
     *                                always set to SIZEOF(srvprb) (64)
     * 
     * PrbLenPkt    4         F       Packet length (SIZEOF(srvpkt))
     * 
     * PrbPktid     8         H       Packet ID (unused)
     * 
     * PrbFmti     10         C       packet format input (unused)
     * PrbFmto     11         C       packet format output (unused)
     * 
     * PrbCksum    12         F       Packet checksum (unused)
     * 
     * PrbProtoid  16         C       Protocol ID
     * PrbRlsid    17         B       Release ID
     * PrbVslid    18         B       Version Level ID
     * PrbCommand  19         B       High Level Protocol Command
     * 
     * PrbRc       20         F       SRV return code
     * PrbHandle   24         c       Communication vehicle handle
     * 
     * PrbSys      28         C*8     Calling system name (in EBCDIC for SRV)
     * PrbCaller   36         C*8     Calling tp/process name (EBCDIC for SRV)
     *       
     * PrbTime     44         F       Time (in 1/1000 seconds) until this
     *                                returns to SRV
     * 
     * PrbsrvRc    48         F       SRV return code
     * PrbFunc     52         H       TX function (high-level protocol only)
     * 
     * PrbDatRqstLen 54       H       Data request packet length
     * PrbDatRplyLen 56       H       Data reply packet length
     * PrbPrmRqstLen 58       H       Header parameter length
     * PrbPrmRplyLen 60       H       Reply parameter length
     * 
     * Prbdummy      62       H       Reserved
     */

    // Structure length
    long HeaderLen; 
    /**
     * Offset 4, with HeaderLen just above at offset 0; both travel as 4 big-endian bytes, so only
     * their low 32 bits survive serialization.
     */
    long PacketLen;

    // Unused fields
    short PacketId;
    char PacketFmtIn;
    char PacketFmtOut;
    long CheckSum;

    // Character fields
    char ProtocolId;
    char CHVersionId;
    char CHReleaseId; 
    char CHCommand; 

    // 4-byte fields
    long CHRc;              
    long ComHandle;

    /**
     * Eight characters at offset 28, with SrvName at offset 36; the arrays are allocated once in
     * the constructor, and every copy and conversion assumes their length of 8.
     */
    char SrvSystem[];
    char SrvName[];
    
    long SrvTimeOut; 

    long SrvRc;

    // More fields
    short SrvFunction;
    /**
     * The four length fields are kept as int but occupy 2 bytes each at offsets 54 to 60. On write
     * a value is cast to short, so 70000 (0x11170) is sent as 0x1170, and on read the result is
     * always 0..65535.
     */
    int RqstDataLen; 
    int RplyDataLen;
    int RqstPrmLen;
    int RplyPrmLen;
    
    short HeaderFiller;
    
    // Constants
    final static int HOST_2_PC = 1;
    final static int PC_2_HOST = 2;

    /**
     * Header size in bytes.
     */
    final static int SIZEOF = 64;
    
    
    // constructor
    public SRVPRB()
    {
        SrvSystem = new char[8];  // allocating memory 
        SrvName = new char[8];

        Clear();
    }

    
    void Clear()
    {
        HeaderLen = 0;
        PacketLen = 0;
        PacketId = 0;
        PacketFmtIn = 0;
        PacketFmtOut = 0;
        CheckSum = 0;
        ProtocolId = 0;
        CHVersionId = 0;
        CHReleaseId = 0;
        CHCommand = 0;
        CHRc = 0;
        ComHandle = 0;
        SrvTimeOut = 0;
        SrvRc = 0;
        SrvFunction = 0;
        RqstDataLen = 0;
        RplyDataLen = 0;
        RqstPrmLen = 0;
        RplyPrmLen = 0;
        HeaderFiller = 0;
        for (int i=0; i<8; i++)
            SrvSystem[i] = 0;
        for (int i=0; i<8; i++)
            SrvName[i] = 0;
        
    }
    
    
    // Initialise the header
    void InitPrb(int nSrvRc, short nReplyParameter, short nReplyData)
    {
        Clear();
        HeaderLen = SIZEOF;
        // Both shorts are masked so they count as unsigned before adding: 10 parameter bytes and
        // 200 data bytes give 210, and a parameter length of (short)-1 counts as 65535, giving
        // 65735 with the same 200 data bytes.
        PacketLen = (nReplyParameter & 0xFFFF) + (nReplyData & 0xFFFF);
        CHVersionId = (char) 8;  
        SrvRc = nSrvRc;
        // Sign-extended here, so a short of -1 is stored as -1; FillCharArray casts it back to
        // short and masks it, which still writes 0xFFFF at offset 56.
        RplyDataLen = nReplyData;
        RplyPrmLen = nReplyParameter;
        
    }


    char[] CreateCharArray(int nDirection)
    {
    char[] CharArray = new char[SIZEOF];
    
        FillCharArray(CharArray, nDirection);
    
    return CharArray;
    }
    

    /**
     * The array must hold at least 64 elements, and offsets 0 to 63 are all overwritten. Each
     * 4-byte field is byte-swapped and then stored low byte first, which leaves it big-endian:
     * HeaderLen 64 becomes 0x40000000 after ChangeBytes and lands as 00 00 00 40 at offsets 0 to
     * 3.
     */
    void FillCharArray(char[] CharArray, int nDirection)
    {

        InsertLongInCharArray(ChangeBytes(HeaderLen),CharArray,0);
        InsertLongInCharArray(ChangeBytes(PacketLen),CharArray,4);

        InsertShortInCharArray((short)(ChangeBytesOfShort(PacketId) & 0xFFFF),CharArray,8);

        CharArray[10] = PacketFmtIn;
        CharArray[11] = PacketFmtOut;

        InsertLongInCharArray(ChangeBytes(CheckSum),CharArray,12);
        CharArray[16] = ProtocolId;
        CharArray[17] = CHVersionId;
        CharArray[18] = CHReleaseId;
        CharArray[19] = CHCommand;

        InsertLongInCharArray(ChangeBytes(CHRc),CharArray,20);
        InsertLongInCharArray(ChangeBytes(ComHandle),CharArray,24);

        
        // The names are converted on copies, so SrvSystem and SrvName on this object are never
        // handed to the conversion routines during serialization.
        char[] cTemp1 = new char[8];
        char[] cTemp2 = new char[8];
        
        System.arraycopy(SrvSystem, 0, cTemp1, 0, 8);
        System.arraycopy(SrvName, 0, cTemp2, 0, 8);

        if (nDirection == HOST_2_PC)
        {
            Utils.ebcdic2ascii(cTemp1, 8, 0);
            Utils.ebcdic2ascii(cTemp2, 8, 0);
        }
        else if (nDirection == PC_2_HOST)
        {
            Utils.ascii2ebcdic(cTemp1, 8, 0);
            Utils.ascii2ebcdic(cTemp2, 8, 0);
        }
        
        System.arraycopy(cTemp1, 0, CharArray, 28, 8); 
        System.arraycopy(cTemp2, 0, CharArray, 36, 8);
 
        
        InsertLongInCharArray(ChangeBytes(SrvTimeOut),CharArray,44);
        InsertLongInCharArray(ChangeBytes(SrvRc),CharArray,48);
        InsertShortInCharArray((short)(ChangeBytesOfShort(SrvFunction) & 0xFFFF),CharArray,52);
        InsertIntInCharArray(ChangeBytesOfShort((short)RqstDataLen) & 0xFFFF,CharArray,54);
        InsertIntInCharArray(ChangeBytesOfShort((short)RplyDataLen) & 0xFFFF,CharArray,56);
        InsertIntInCharArray(ChangeBytesOfShort((short)RqstPrmLen) & 0xFFFF,CharArray,58);
        InsertIntInCharArray(ChangeBytesOfShort((short)RplyPrmLen) & 0xFFFF,CharArray,60);

        InsertShortInCharArray(HeaderFiller, CharArray,62);
        
    }
    

    /**
     * Reverses FillCharArray and needs at least 64 elements, each holding a byte value 0..255 as
     * PrbFromBuffer produces; a larger char would spill into neighbouring bits when shifted.
     * Numbers are first read low byte first and only swapped at the end, so until then the fields
     * hold byte-reversed values.
     */
    void GetFromCharArray(char[] CharArray, int nDirection)
    {
        
        HeaderLen = GetLongFromCharArray(CharArray, 0);
        PacketLen = GetLongFromCharArray(CharArray,4);
        PacketId = GetShortFromCharArray(CharArray,8);
        PacketFmtIn = CharArray[10];
        PacketFmtOut = CharArray[11];
        CheckSum = GetLongFromCharArray(CharArray,12);
        ProtocolId = CharArray[16];
        CHVersionId = CharArray[17];
        CHReleaseId = CharArray[18];
        CHCommand = CharArray[19];
        CHRc = GetLongFromCharArray(CharArray,20);
        ComHandle = GetLongFromCharArray(CharArray,24);

        System.arraycopy(CharArray, 28, SrvSystem, 0, 8);
        System.arraycopy(CharArray, 36, SrvName, 0, 8);

        SrvTimeOut = GetLongFromCharArray(CharArray,44);
        SrvRc = GetLongFromCharArray(CharArray,48);
        SrvFunction = GetShortFromCharArray(CharArray,52);
        RqstDataLen = GetIntFromCharArray(CharArray,54);
        RplyDataLen = GetIntFromCharArray(CharArray,56);
        RqstPrmLen = GetIntFromCharArray(CharArray,58);
        RplyPrmLen = GetIntFromCharArray(CharArray,60);
        HeaderFiller = GetShortFromCharArray(CharArray,62);
    
        if (nDirection == HOST_2_PC)
        {
            Utils.ebcdic2ascii(SrvSystem, 8, 0);
            Utils.ebcdic2ascii(SrvName, 8, 0);
        }
        else if (nDirection == PC_2_HOST)
        {
            Utils.ascii2ebcdic(SrvSystem, 8, 0);
            Utils.ascii2ebcdic(SrvName, 8, 0);
        }

        //Turn around the bytes
        HeaderLen = ChangeBytes(HeaderLen);
        PacketLen = ChangeBytes(PacketLen);
        PacketId = (short)(ChangeBytesOfShort(PacketId) & 0xFFFF);
        CheckSum = ChangeBytes(CheckSum);
        CHRc = ChangeBytes(CHRc);
        ComHandle = ChangeBytes(ComHandle);
        SrvFunction = (short)(ChangeBytesOfShort(SrvFunction) & 0xFFFF);
        SrvTimeOut = ChangeBytes(SrvTimeOut);
        SrvRc = ChangeBytes(SrvRc);
        // Offsets 54 and 55 holding 00 10 are read as 0x1000, and the swap turns that into 16.
        RqstDataLen = ChangeBytesOfShort((short)RqstDataLen) & 0xFFFF;
        RplyDataLen = ChangeBytesOfShort((short)RplyDataLen) & 0xFFFF;
        RqstPrmLen = ChangeBytesOfShort((short)RqstPrmLen) & 0xFFFF;
        RplyPrmLen = ChangeBytesOfShort((short)RplyPrmLen) & 0xFFFF;
        
    }
    

    /**
     * Widens each signed byte to a char holding 0..255 before parsing. A buffer shorter than 64
     * bytes makes GetFromCharArray throw ArrayIndexOutOfBoundsException, and bytes past 64 are
     * ignored.
     */
    static SRVPRB PrbFromBuffer(byte[] ptr, int nDirection) 
    {
        char[] cBuffer = new char[ptr.length];

        // convert to char, and strip off high-order bytes (convert to unsigned)
        for (int i = 0; i < ptr.length; i++) 
        {
             // The mask turns byte -1 into 255 instead of the char 0xFFFF a plain cast would give.
             cBuffer[i] = (char)(ptr[i] & 0xFF);
        }

        SRVPRB SrvPrb = new SRVPRB();
        SrvPrb.GetFromCharArray(cBuffer, nDirection);
        
        return SrvPrb;
    }
    
    byte[] PrbToBuffer(int nDirection) 
    {

        char[] cArray = CreateCharArray(nDirection);

        byte[] bArray = new byte[cArray.length];
        for (int i = 0; i < cArray.length; i++) 
        {
            // convert to signed byte (as opposed to larger unsigned char)
            bArray[i] = (byte) (cArray[i] & 0xFF);       
        }
        return bArray;
    }
       
    
    /**
     * Stores the low 32 bits of l low byte first at nPos..nPos+3 and drops any higher bits;
     * callers pass values already swapped by ChangeBytes.
     */
    char[] InsertLongInCharArray(long l, char[] CharArray, int nPos)
    {
        CharArray[nPos+3] = (char)((l & 0xFF000000L) >> 24);
        CharArray[nPos+2] = (char)((l & 0xFF0000L) >> 16);
        CharArray[nPos+1] = (char)((l & 0xFF00L) >> 8);
        CharArray[nPos] = (char)((l & 0xFFL));
        return CharArray;
    }
    
    char[] InsertShortInCharArray(short s, char[] CharArray, int nPos)
    {
        CharArray[nPos+1] = (char)((s & 0xFF00) >> 8);
        CharArray[nPos] = (char)((s & 0xFF));
        return CharArray;
    }
    
    char[] InsertIntInCharArray(int i, char[] CharArray, int nPos)
    {
        CharArray[nPos+1] = (char)((i & 0xFF00) >> 8);
        CharArray[nPos] = (char)((i & 0xFF));
        return CharArray;
    }
    
    /**
     * Java evaluates operands left to right, so the post-increments read nOffset to nOffset+3 in
     * order. The shifts are done in int, so a byte of 0x80 or more at nOffset+3 gives a negative
     * value that sign-extends to long: bytes 00 00 00 FF give 0xFFFFFFFFFF000000, which
     * ChangeBytes later turns into 255.
     */
    long GetLongFromCharArray(char[] CharArray, int nOffset)
    {
        return CharArray[nOffset++] | (CharArray[nOffset++] << 8) | (CharArray[nOffset++] << 16) | (CharArray[nOffset] << 24);
    }
    
    int GetIntFromCharArray(char[] CharArray, int nOffset)
    {
        return ((CharArray[nOffset++] | (CharArray[nOffset++] << 8)));
    }

    short GetShortFromCharArray(char[] CharArray, int nOffset)
    {
        return (short)((CharArray[nOffset++] | (CharArray[nOffset++] << 8)));
    }

    
    /**
     * Reverses the four bytes of the low 32 bits and drops everything above, so 0x12345678 becomes
     * 0x78563412 and a sign-extended input still yields a non-negative value.
     */
    long ChangeBytes(long lToChange)
    {
        long lChanged = 0;
        lChanged = (lToChange & 0xFF000000L) >> 24;
        lChanged += ((lToChange & 0xFF0000L) >> 16) << 8;
        lChanged += ((lToChange & 0xFF00L) >> 8) << 16;
        lChanged += (lToChange & 0xFFL) << 24;

        return lChanged;
    }
    
    /**
     * Swaps the two bytes of a short: 0x1234 becomes 0x3412, and 0x0080 becomes (short)0x8000,
     * which is negative, hence the 0xFFFF masks at the call sites.
     */
    short ChangeBytesOfShort(short sToChange)
    {
        short sChanged = 0;
        sChanged = (short)((sToChange & 0xFF00) >> 8);
        sChanged += (short)((sToChange & 0xFF) << 8);

        return sChanged;
    }
    
    /**
     * Swaps the bytes of the low 16 bits of an int and discards the rest, so 0x00AB1234 becomes
     * 0x3412.
     */
    int ChangeBytesOfInt(int nToChange)
    {
        int nChanged = 0;
        nChanged = (nToChange & 0xFF00) >> 8;
        nChanged += (nToChange & 0xFF) << 8;

        return nChanged;
    }
    
}
