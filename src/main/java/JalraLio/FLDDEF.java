/*
 * Plain holder for one field's SQL type, size, decimal digits, nullability, DB2 type and lengths.
 */
package JalraLio;

class FLDDEF
{

    // Class Variables
    short  fld_datatype       = 0;
    int    fld_columnsize     = 0;
    short  fld_decimaldigits  = 0;
    short  fld_nullable       = 0;
    short  fld_DB2_type       = 0;
    int    fld_db2_len        = 0;

    int    fld_tot_len        = 0;

    // Class Methods Constructors

    public FLDDEF()
    {
    }
}
