// Stand-in for the heat-map host's
// org.tornenex.genee.gui.parameters.TwoClassComparisonInputParameter: a choice among the
// comparisons "a vs b" of the column metadata field "Class"; the value is the chosen comparison as
// a one-element array (empty when there is none).
package org.tornenex.genee.gui.parameters;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class TwoClassComparisonInputParameter extends JComboBox<TwoClassComparison> implements InputParameter {

    /**
     * One comparison for each ordered pair of distinct labels, labels in first-seen order; the
     * choice of the same name is kept.
     */
    public void init(Project project) {
        Object selected = getSelectedItem();
        removeAllItems();
        Vector classes = project.getOriginalDataset().getColumnMetadata().get("Class");
        if (classes == null) {
            return;
        }
        List<Object> labels = new ArrayList<Object>(new LinkedHashSet<Object>(VectorUtil.asList(classes)));
        for (Object a : labels) {
            for (Object b : labels) {
                if (!a.equals(b)) {
                    TwoClassComparison comparison = new TwoClassComparison(a + " vs " + b, indices(classes, a), indices(classes, b));
                    addItem(comparison);
                    if (selected != null && selected.toString().equals(comparison.getComparisonName())) {
                        setSelectedItem(comparison);
                    }
                }
            }
        }
    }

    private static Set<Integer> indices(Vector classes, Object label) {
        Set<Integer> indices = new LinkedHashSet<Integer>();
        for (int j = 0; j < classes.size(); ++j) {
            if (label.equals(classes.getValue(j))) {
                indices.add(j);
            }
        }
        return indices;
    }

    public Object getValue() {
        TwoClassComparison selected = (TwoClassComparison) getSelectedItem();
        return selected == null ? new TwoClassComparison[0] : new TwoClassComparison[]{selected};
    }
}
