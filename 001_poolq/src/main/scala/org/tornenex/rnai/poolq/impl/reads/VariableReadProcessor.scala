/*
 * Pulls two barcodes out of a read. The construct barcode is found by searching its read for a
 * prefix string from a configured start index, then taking a fixed number of characters that
 * follow the prefix. Matches are rejected if the prefix starts past an optional end index or if
 * the barcode would run off the read, and each outcome is reported to the event tracker. The
 * sample barcode is read at a fixed offset, and a read too short to hold it raises
 * ReadTooShortException.
 */
package org.tornenex.rnai.poolq.impl.reads

import org.tornenex.rnai.poolq.api.ReadTooShortException
import org.tornenex.rnai.poolq.impl.EventTracker

class VariableReadProcessor (searchPrefix: String,
                constructBarcodeSearchStartIndex: Int,
                constructBarcodeSearchEndIndex: Option[Int],
                sampleBarcodeStartIndex: Int,
                sampleBarcodeLength: Int,
                constructBarcodeLength: Int,
                eventTracker: EventTracker) extends ReadProcessor {

  /**
   * Barcodes longer than constructBarcodeLength are cut to that length, and shorter ones are
   * returned unchanged; with a length of 4, "ACGTAC" becomes "ACGT".
   */
  override def truncateConstructBarcode(constructBarcode:String):String = {
    if (constructBarcode.length > constructBarcodeLength) {
      return constructBarcode.substring(0, constructBarcodeLength)
    }
    else {
      return constructBarcode
    }
  }

  lazy val searchPrefixLength = searchPrefix.length
  lazy val minDemultiplexingReadLength = sampleBarcodeLength + sampleBarcodeStartIndex

  lazy val sampleBarcodeEndIndex = sampleBarcodeStartIndex + sampleBarcodeLength

  override def getConstructBarcode(read:ReadInput):String = {

    val constructRead:String = read.getConstructBarcodeRead

    val searchPrefixIndex = constructRead.indexOf(searchPrefix, constructBarcodeSearchStartIndex)

    // Callers get null when no barcode is found, after the tracker has recorded why.
    if (searchPrefixIndex < 0) {
      eventTracker.barcodeSearchPrefixNotFound
      return null
    }

    // For example, a prefix of length 5 found at 10 with a barcode length of 20 gives a start of
    // 15 and an end of 35, so a read of length 34 is rejected below.
    val startIndex = searchPrefixIndex + searchPrefixLength
    val endIndex = startIndex + constructBarcodeLength

    // the prefix must be found no later than the search end index, when one is given
    if (constructRead.length < endIndex ||
        constructBarcodeSearchEndIndex.fold(false)(_ < searchPrefixIndex)) {
      // This single event covers both a read too short to hold the barcode and a prefix that lies
      // past the end index.
      eventTracker.barcodeSearchPrefixPastSearchRegion
      return null
    }
    else {
      eventTracker.constructBarcodeIndex(startIndex);

      return constructRead.substring(startIndex, endIndex)
    }
  }

  override def getSampleBarcode(read:ReadInput):String = {

    val dmuxRead = read.getSampleBarcodeRead

    // With a start of 0 and a length of 8, the end index is 8, so a read of length 7 throws.
    if (dmuxRead.length < sampleBarcodeEndIndex) {
      throw new ReadTooShortException("Read '" + dmuxRead + "' is too short to contain a sample barcode of length " + sampleBarcodeLength + ".")
    }

    return dmuxRead.substring(sampleBarcodeStartIndex, sampleBarcodeEndIndex)
  }
}

object VariableReadProcessor {
  def apply(searchPrefix: String, constructBarcodeSearchStartIndex: Int, constructBarcodeSearchEndIndex: Integer, sampleBarcodeStartIndex: Int, sampleBarcodeLength: Int, constructBarcodeLength: Int, eventTracker: EventTracker): VariableReadProcessor = {
    // Option(null) becomes None, so a null end index means there is no upper limit on where the
    // prefix may start.
    new VariableReadProcessor(searchPrefix, constructBarcodeSearchStartIndex, Option(constructBarcodeSearchEndIndex).map(_.toInt), sampleBarcodeStartIndex, sampleBarcodeLength, constructBarcodeLength, eventTracker)
  }
}
