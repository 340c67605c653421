package org.tornenex.rnai.poolq.impl.fileparser

import java.io.{BufferedReader, InputStream, InputStreamReader}

case class FastqRecord(seq: String)

/**
 * Reads 4-line FASTQ records (header, sequence, separator, quality) from the stream and closes it
 * at the end.
 */
class FastQIterator(inputStream: InputStream) extends Iterator[FastqRecord] {
  private val reader = new BufferedReader(new InputStreamReader(inputStream))
  private var header: String = reader.readLine()

  override def hasNext: Boolean = {
    if (header == null) reader.close()
    header != null
  }

  override def next(): FastqRecord = {
    if (!hasNext) throw new NoSuchElementException
    val seq = reader.readLine()
    reader.readLine()
    val quality = reader.readLine()
    // a record cut short makes the file invalid
    if (quality == null) throw new ReadsFileParserException.InvalidReadsFileException
    val record = FastqRecord(seq)
    header = reader.readLine()
    record
  }
}
