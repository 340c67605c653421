package org.tornenex.rnai.poolq.impl.filewriter;

import java.io.PrintWriter;

import org.tornenex.rnai.poolq.api.PoolQScores;

/**
 * The plain scores layout as a GCT file: a version line and the row and column counts come first,
 * and the first two headers are NAME and Description.
 */
public class GctScoresFileWriter extends ScoresFileWriter {

    public static final String GCT_VERSION_STRING = "#1.2";
    public static final String GCT_ROW_IDENTIFIER_COLUMN_HEADER = "NAME";
    public static final String GCT_EXTRA_COLUMN_HEADER = "Description";

    /**
     * The counts must equal the hairpin rows and condition columns written below.
     */
    @Override
    protected void printPreamble(PoolQScores poolQScores, PrintWriter printWriter) {
        printWriter.append(GCT_VERSION_STRING).append('\n');
        printWriter.append(String.valueOf(poolQScores.getHairpins().size()));
        printWriter.append('\t');
        printWriter.append(String.valueOf(poolQScores.getConditions().size()));
        printWriter.append('\n');
    }

    @Override
    protected void printHairpinAndHairpinIdColumns(PrintWriter printWriter) {
        printWriter.append(GCT_ROW_IDENTIFIER_COLUMN_HEADER);
        printWriter.append('\t');
        printWriter.append(GCT_EXTRA_COLUMN_HEADER);
    }

}
