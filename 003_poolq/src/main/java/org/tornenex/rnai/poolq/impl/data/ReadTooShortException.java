/*
 * Signals that a read is too short to hold the barcode and the truncated hairpin; the message
 * includes the full read, its length and the required length.
 */
package org.tornenex.rnai.poolq.impl.data;

import org.tornenex.rnai.poolq.api.PoolQException;

public class ReadTooShortException extends PoolQException
{
    public ReadTooShortException( String read, int requiredLength )
    {
        super(
                "Read '" + read + "'\n" +
                "is too short to capture barcode and hairpin. Read length is " +
                read.length() + ", required length is " + requiredLength + "."
        );
    }

}
