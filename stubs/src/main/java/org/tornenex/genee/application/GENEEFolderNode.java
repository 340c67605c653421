// Stand-in for the heat-map host's org.tornenex.genee.application.GENEEFolderNode: a named result
// holding other results.
package org.tornenex.genee.application;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class GENEEFolderNode extends DefaultMutableTreeNode {

    public GENEEFolderNode(String name, History history, MutableTreeNode[] children) {
        super(name);
        for (MutableTreeNode child : children) {
            add(child);
        }
    }
}
