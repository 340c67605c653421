package org.tornenex.rnai.poolq.api;

/**
 * File names and settings for one run. The optional file names (platform reference,
 * log-normalized scores, barcode scores, unexpected sequence) are null when not wanted.
 */
public interface PoolQFilenameInputs {
    public String getReadsFilename();
    public String getReferenceFilename();
    public String getConditionsFilename();
    public String getScoresFilename();
    public String getQualityFilename();
    public String getLogNormalizedScoresFilename();
    public String getBarcodeScoresFilename();
    public String getPlatformReferenceFilename();
    public String getUnexpectedSequenceFilename();
    public int getUnexpectedSequenceThreshold();
    public boolean requireExactMatch();
    public boolean includeNonPfReads();
    public int getBarcodeStartIndex();
    public int getHairpinStartIndex();
    public int getMinHairpinLength();
    public boolean includeAmbiguous();
    public boolean skipShortReads();
    public ReadsFileType getReadsFileType();
}
