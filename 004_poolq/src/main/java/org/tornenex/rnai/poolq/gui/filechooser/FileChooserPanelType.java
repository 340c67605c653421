/*
 * Lists each file the GUI asks for. Each entry pairs the label shown beside its field, the file
 * chooser title and the default filename used when no file has been picked.
 */
package org.tornenex.rnai.poolq.gui.filechooser;

public enum FileChooserPanelType {
    READS("Reads file:", "Select Reads File", "reads.tar.gz"),
    REFERENCE("Reference file:", "Select Reference File", "reference.csv"),
    CONDITIONS("Conditions file:", "Select Conditions File", "conditions.csv"),
    SCORES("Scores file:", "Select Scores File", "scores.txt"),
    QUALITY("Quality report:", "Select Quality Report File", "quality.txt"),
    LOGNORM("Log normalized scores file:", "Select Log Normalized Scores File", "lognorm.txt"),
    BARCODE("Per-barcode scores file:", "Select Per-Barcode Scores File", "barcode-scores.txt"),
    UNEXPECTED("Unexpected sequence report:", "Select Unexpected Sequence Report File",
            "unexpected-sequence.txt"),
    PLATFORM_REFERENCE("Platform reference file:", "Select Platform Reference File", "platform-reference.csv");

    private final String labelText;
    private final String dialogTitle;
    /**
     * A bare name that FileSelectionPanel resolves against a directory; for SCORES with directory
     * /data it becomes /data/scores.txt.
     */
    private final String defaultFilename;

    FileChooserPanelType(String labelText, String dialogTitle, String defaultFilename) {
        this.labelText = labelText;
        this.dialogTitle = dialogTitle;
        this.defaultFilename = defaultFilename;
    }

    /**
     * Package-private getters, so only classes in this package read these strings.
     */
    String getLabelText() {
        return labelText;
    }

    String getDialogTitle() {
        return dialogTitle;
    }

    String getDefaultFileName() {
        return defaultFilename;
    }
}
