// Stand-in for the heat-map host's org.tornenex.genee.application.ProjectGENEEResultTreeNode: a
// result project, the customizer of its view and the actions offered on it.
package org.tornenex.genee.application;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;

import org.tornenex.genee.heatmap.Project;

public class ProjectGENEEResultTreeNode extends DefaultMutableTreeNode {
    private final Project project;
    private final History history;
    private final ComponentCustomizer customizer;
    private final List<Action> popupActions = new ArrayList<Action>();

    public ProjectGENEEResultTreeNode(Project project, History history) {
        this(project, history, null);
    }

    public ProjectGENEEResultTreeNode(Project project, History history, ComponentCustomizer customizer) {
        this.project = project;
        this.history = history;
        this.customizer = customizer;
    }

    public void addPopupAction(Action action) {
        popupActions.add(action);
    }

    public Project getProject() {
        return project;
    }

    public ComponentCustomizer getCustomizer() {
        return customizer;
    }

    public List<Action> getPopupActions() {
        return popupActions;
    }

    @Override
    public String toString() {
        return history.getOperation() + " - " + project.getOriginalDataset().getRowMetadata().getColumnName(0);
    }
}
