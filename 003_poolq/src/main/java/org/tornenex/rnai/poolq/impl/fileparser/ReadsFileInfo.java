/*
 * Derives a reads file's format and gzip flag from its dot-separated name. A final gz part marks
 * compression and moves the format check to the part before it.
 */
package org.tornenex.rnai.poolq.impl.fileparser;

import java.util.regex.Pattern;

import org.tornenex.rnai.poolq.api.ReadsFileType;

class ReadsFileInfo {

    private static final Pattern FILENAME_SPLIT = Pattern.compile("\\.");

    private final ReadsFileType readsFileType;
    private final boolean isGzFile;

    public static ReadsFileInfo forName(String fileName) {
        return new ReadsFileInfo(fileName);
    }

    ReadsFileInfo(String fileName) {
        String[] parts = FILENAME_SPLIT.split(fileName);
        if (parts.length < 2)
            throw new ReadsFileParserException("Unable to determine file type for reads file " + fileName);
        // For sample.fastq.gz the parts are sample, fastq and gz, so isGzFile is true and the
        // extension is fastq, giving FASTQ. reads.gz has only two parts and is rejected.
        isGzFile = parts[parts.length - 1].equalsIgnoreCase("gz");
        String extension;
        if (isGzFile) {
            if (parts.length < 3)
                throw new ReadsFileParserException("Unable to determine file type for reads file " + fileName);
            extension = parts[parts.length - 2].toLowerCase();
        } else
            extension = parts[parts.length - 1].toLowerCase();

        // txt is treated the same as fastq; any other extension throws.
        if (extension.equals("fastq") || extension.equals("txt"))
            readsFileType = ReadsFileType.FASTQ;
        else if (extension.equals("bam"))
            readsFileType = ReadsFileType.BAM;
        else if (extension.equals("raw"))
            readsFileType = ReadsFileType.RAW;
        else
            throw new ReadsFileParserException("Unsupported reads file type " + extension);
    }

    public ReadsFileType getReadsFileType() {
        return readsFileType;
    }

    public boolean isGzFile() {
        return isGzFile;
    }
}
