/*
 * Holds one result-set header and converts it between fields and a char array in which each char
 * carries one byte, with multi-byte values stored low byte first. The array constructor reads a
 * header at a given offset, and the version it is given decides the layout: below 2 only the first
 * 12 bytes are read, while from 2 on the full 26-byte block is read plus any error text right
 * after it. ConvertToCharArray writes the same layout back, using the header's own nVersion.
 */
package JalraLio;

/*
 * Klasse zum Speichern der Resultset-Header Informationen
 */

class RSH {

	/**
	 * Length of the fixed version-2 header; the error text begins at this offset from the header
	 * start.
	 */
	static final int SIZE = 26;
	
	int nOwnOffset;
	int nSize;
	int nOffsetNext;
	int nNumberFDH;
	int nOffsetFirstFDH;
	int nOffsetFirstVRH;
	int nNumberVRH;

	int nNumberOfAffectedRows;
	int nRc;
	int nResultsetId;
	int nFlag1;
	int nFlag2;
	
	int nErrorMessageLength;
	String szErrorMessage;
	
	int nVersion;
		
	/**
	 * A default header has nVersion 0, so ConvertToCharArray writes only its first 12 bytes.
	 */
	RSH() {
		nVersion = 0;
	}

	RSH(char[] cArray, int nOffset, int nDshVersion) {
		nOwnOffset = nOffset;
		
		nVersion = nDshVersion;
		
		// Example: bytes 0x1A, 0x00 give 26. Chars are added without masking, so each must hold 0
		// to 255, or it spills into the next byte's bits.
		nSize =			(cArray[nOffset+0] + (cArray[nOffset+1]<<8));
		nOffsetNext =	(cArray[nOffset+2] + (cArray[nOffset+3]<<8));
		nNumberFDH =	(cArray[nOffset+4] + (cArray[nOffset+5]<<8));
		nOffsetFirstFDH =	(cArray[nOffset+6] + (cArray[nOffset+7]<<8));
		nOffsetFirstVRH =	(cArray[nOffset+8] + (cArray[nOffset+9]<<8));
		nNumberVRH =	(cArray[nOffset+10] + (cArray[nOffset+11]<<8));
		
		if (nVersion>=2) {
			// A top byte of 0x80 or more makes this int negative.
			nNumberOfAffectedRows = (cArray[nOffset+12] + (cArray[nOffset+13]<<8) + (cArray[nOffset+14]<<16) + (cArray[nOffset+15]<<24));
			nRc =	(cArray[nOffset+16] + (cArray[nOffset+17]<<8) + (cArray[nOffset+18]<<16) + (cArray[nOffset+19]<<24));
			nResultsetId =	(cArray[nOffset+20] + (cArray[nOffset+21]<<8) );
			nFlag1 =	(cArray[nOffset+22]);
			nFlag2 =	(cArray[nOffset+23]);
			nErrorMessageLength =	(cArray[nOffset+24] + (cArray[nOffset+25]<<8));
				
			// With no error text, szErrorMessage stays null.
			if (nErrorMessageLength == 0)
				return;
			szErrorMessage = new String(cArray, (nOffset+26), nErrorMessageLength);
		}
		
	}

	// konvertiert RSH-Object in ein RSH Char-Array
	char[] ConvertToCharArray(char[] cArray, int nOffset) {

		// The array needs room for 26 bytes plus the error text after nOffset, or 12 bytes when
		// nVersion is below 2. The same array is returned.
		cArray[nOffset+0] = (char)(nSize&0xFF);
		cArray[nOffset+1] = (char)((nSize&0xFF00)>>8);

		cArray[nOffset+2] = (char)(nOffsetNext&0xFF);
		cArray[nOffset+3] = (char)((nOffsetNext&0xFF00)>>8);

		cArray[nOffset+4] = (char)(nNumberFDH&0xFF);
		cArray[nOffset+5] = (char)((nNumberFDH&0xFF00)>>8);
		
		cArray[nOffset+6] = (char)(nOffsetFirstFDH&0xFF);
		cArray[nOffset+7] = (char)((nOffsetFirstFDH&0xFF00)>>8);

		cArray[nOffset+8] = (char)(nOffsetFirstVRH&0xFF);
		cArray[nOffset+9] = (char)((nOffsetFirstVRH&0xFF00)>>8);

		cArray[nOffset+10] = (char)(nNumberVRH&0xFF);
		cArray[nOffset+11] = (char)((nNumberVRH&0xFF00)>>8);
		
		if (nVersion>=2) {
			cArray[nOffset+12] = (char)(nNumberOfAffectedRows&0xFF);
			cArray[nOffset+13] = (char)((nNumberOfAffectedRows&0xFF00) >> 8);
			cArray[nOffset+14] = (char)((nNumberOfAffectedRows&0xFF0000) >> 16);
			cArray[nOffset+15] = (char)((nNumberOfAffectedRows&0xFF000000) >> 24);
			
			cArray[nOffset+16] = (char)(nRc&0xFF);
			cArray[nOffset+17] = (char)((nRc&0xFF00) >> 8);
			cArray[nOffset+18] = (char)((nRc&0xFF0000) >> 16);
			cArray[nOffset+19] = (char)((nRc&0xFF000000) >> 24);

			cArray[nOffset+20] = (char)(nResultsetId&0xFF);
			cArray[nOffset+21] = (char)((nResultsetId&0xFF00) >> 8);

			cArray[nOffset+22] = (char)(nFlag1&0xFF);
			cArray[nOffset+23] = (char)(nFlag2&0xFF);
			
			cArray[nOffset+24] = (char)(nErrorMessageLength&0xFF);
			cArray[nOffset+25] = (char)((nErrorMessageLength&0xFF00) >> 8);
			
			// Copies exactly nErrorMessageLength chars, so szErrorMessage must be at least that
			// long.
			if ( (nErrorMessageLength>0) && (szErrorMessage!=null) ) {
				char[] cTemp = szErrorMessage.toCharArray();
				
				System.arraycopy(cTemp, 0, cArray, nOffset+26, nErrorMessageLength);
			}
		}
		
		return (cArray);
	}

}
