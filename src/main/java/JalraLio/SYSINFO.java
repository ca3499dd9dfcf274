package JalraLio;

/**
 * Fixed 14-byte multi-system record, laid out as in the table below: 2 + 1 + 1 + 1 + 1 + 8 bytes.
 */
class SYSINFO 
{
    // Information about the structure given from the SRV documentation
    /*
     * Name       Offset    Type     Description
     *--------------------------------------------------------------
     * Tsylen      0         H       Length of the multi-system record
     * Tsytyp      2         B       Local system type
     * Tsystyp     3         C       Target system type
     * Tsycrc      4         B       Cyclic redundancy check indicator
     * Tsylzw      5         B       LZW compression indicator
     * Tsyname     6         C*8     System name
     */
    
    final static int SIZEOF = 14;  // don't change!
    
    // Structure length
    short TSYLEN;
    char TSYTYP;
    char TSYSTYP;
    char TSYCRC;
    char TSYLZW;
    /**
     * Must stay 8 long: ToBuffer copies every entry starting at offset 6, and the buffer ends at
     * 13.
     */
    char TSYNAME[];
    
    public SYSINFO()
    {
        TSYNAME = new char[8];  // allocating memory 
        
        Clear();
    }
    
    void Clear()
    {
        TSYLEN = 0;
        TSYTYP = 0;
        TSYSTYP = 0;
        TSYCRC = 0;
        TSYLZW = 0;
        for (int i=0; i<8; i++)
            TSYNAME[i] = 0;
    }


    // Serialize this structure into a byte array
    byte[] ToBuffer() 
    {
        byte[] bArray = new byte[SIZEOF];
        // TSYLEN goes high byte first; the char fields and the name keep only their low 8 bits.
        bArray[0] = (byte)((TSYLEN & 0xFF00) >> 8);
        bArray[1] = (byte)(TSYLEN & 0xFF);
        bArray[2] = (byte)TSYTYP;
        bArray[3] = (byte)TSYSTYP;
        bArray[4] = (byte)TSYCRC;
        bArray[5] = (byte)TSYLZW;
        for (int i=0; i < TSYNAME.length; i++)
                bArray[6 + i] = (byte)(TSYNAME[i] & 0xFF);
        
        return bArray;
    }

}
