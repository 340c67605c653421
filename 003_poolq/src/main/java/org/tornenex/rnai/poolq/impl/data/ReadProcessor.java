/*
 * Cuts fixed-position barcode and hairpin substrings out of reads and answers length and N-count
 * questions about them. The constructor derives one hairpin truncation length from the read length
 * and the layout. Every hairpin slice and truncation uses that length, so read variants and known
 * hairpins are compared at equal length.
 */
package org.tornenex.rnai.poolq.impl.data;

public class ReadProcessor
{
    private final int barcodeStartIndex;
    private final int barcodeLength;
    private final int hairpinStartIndex;
    private final int hairpinLength;
    private final int minHairpinLength;
    /**
     * Smallest read that covers both the barcode and the truncated hairpin; getBarcodeFromRead and
     * getHairpinFromRead go out of bounds on shorter reads.
     */
    private final int minReadLength;
    private final int hairpinTruncationLength;

    public ReadProcessor(int readLength, int barcodeStartIndex, int barcodeLength, int hairpinStartIndex, int hairpinLength, int minHairpinLength)
    {
        this.barcodeStartIndex = barcodeStartIndex;
        this.barcodeLength = barcodeLength;
        this.hairpinStartIndex = hairpinStartIndex;
        this.hairpinLength = hairpinLength;
        this.minHairpinLength = minHairpinLength;

        this.hairpinTruncationLength = computeHairpinTruncationLength(readLength);

        // A read must cover both the barcode and the truncated hairpin
        final int barcodeEndIndex = barcodeStartIndex + barcodeLength ;
        final int hairpinEndIndex = hairpinStartIndex + this.hairpinTruncationLength ;
        // Example: a barcode at 0 of length 4 and a hairpin at 15 truncated to 18 give max(4, 33)
        // = 33.
        this.minReadLength = Math.max( barcodeEndIndex, hairpinEndIndex );
    }

    public String getBarcodeFromRead( String read )
    {
        return read.substring( barcodeStartIndex, barcodeStartIndex + barcodeLength );
    }

    public String getHairpinFromRead( String read )
    {
        return read.substring( hairpinStartIndex, hairpinStartIndex + hairpinTruncationLength );
    }

    public String truncateHairpin( String hairpin )
    {
        if (hairpin.length() > hairpinTruncationLength)
        {
            return hairpin.substring(0, hairpinTruncationLength);
        }
        else
        {
            return hairpin ;
        }
    }

    public void assertReadIsLongEnough( String read )
    {
        if ( read.length() < minReadLength )
        {
            throw new ReadTooShortException( read, minReadLength ) ;
        }
    }

    public boolean isReadLongEnough( String read )
    {
        return read.length() >= minReadLength ;
    }

    public int getNCount(String sequence)
    {
        int nCount = 0;
        for ( int fromIndex = sequence.indexOf( 'N' );
              fromIndex > -1;
              fromIndex = sequence.indexOf( 'N', fromIndex + 1 ) )
        {
            nCount++;
        }
        return nCount;
    }

    /**
     * Stops scanning as soon as k Ns are found; for k of zero or less it returns true whatever the
     * sequence holds.
     */
    public boolean hasAtLeastKNs(String sequence, int k)
    {
        int nCount = 0;
        for ( int fromIndex = sequence.indexOf( 'N' );
             fromIndex > -1;
             fromIndex = sequence.indexOf( 'N', fromIndex + 1 ) )
        {
            nCount++;
            if ( nCount >= k )
            {
                return true;
            }
        }
        return nCount >= k;
    }

    public boolean hasFewerThanKNs(String sequence, int k)
    {
        return ! hasAtLeastKNs( sequence, k );
    }

    /**
     * The hairpin slice is as long as the read allows, capped at hairpinLength and never below
     * minHairpinLength. Example: read length 30, start 15, length 21, minimum 18 gives min(15, 21)
     * = 15, raised to 18, so reads need 33 bases and every 30-base read is short.
     */
    private int computeHairpinTruncationLength(int readLength)
    {
        int maximalHairpinVariantTruncationLength = readLength - hairpinStartIndex;
        return Math.max(
                Math.min(maximalHairpinVariantTruncationLength, hairpinLength),
                minHairpinLength
        );
    }
}
