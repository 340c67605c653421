// Stand-in for the heat-map host's org.tornenex.genee.heatmap.ProjectListener.
package org.tornenex.genee.heatmap;

public interface ProjectListener {

    void projectChanged(ProjectEvent e);
}
