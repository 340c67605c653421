// Stand-in for the heat-map host's org.tornenex.genee.heatmap.ProjectEvent: a change to a project.
package org.tornenex.genee.heatmap;

public class ProjectEvent {
    private final boolean columnChanged;

    public ProjectEvent(boolean columnChanged) {
        this.columnChanged = columnChanged;
    }

    public boolean isColumnChanged() {
        return columnChanged;
    }
}
