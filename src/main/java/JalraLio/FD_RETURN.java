package JalraLio;

/**
 * Result of a fetch, with return code, end-of-data flag and number of rows fetched.
 */
class FD_RETURN
{
    // Class Variables

    int nRc = 0;
    boolean bEOF = false;
    int nRecordsFetched = 0;

    // Class Methods Constructors

    public FD_RETURN()
    {
    }
}
