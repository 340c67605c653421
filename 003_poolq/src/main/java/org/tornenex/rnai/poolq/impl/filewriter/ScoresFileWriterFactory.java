/*
 * Chooses the scores writer from the output file name. A whole name ending in ".gct" in any case,
 * such as "scores.GCT", gets a GctScoresFileWriter, and any other name, such as "scores.gct.txt",
 * gets the plain ScoresFileWriter.
 */
package org.tornenex.rnai.poolq.impl.filewriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScoresFileWriterFactory {

    private static final Pattern gctScoresFilenamePattern = Pattern.compile(".*\\.gct$", Pattern.CASE_INSENSITIVE);

    public ScoresFileWriterFactory() {
    }

    public ScoresFileWriter createScoresFileWriter(String scoresFilename) {
        Matcher gctScoresFileMatcher = gctScoresFilenamePattern.matcher(scoresFilename);
        if (gctScoresFileMatcher.matches()) {
            return new GctScoresFileWriter();
        } else {
            return new ScoresFileWriter();
        }
    }

}
