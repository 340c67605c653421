package org.tornenex.rnai.poolq.api;

/**
 * AUTO takes the type from the reads file's name.
 */
public enum ReadsFileType {
    AUTO, FASTQ, BAM, RAW
}
