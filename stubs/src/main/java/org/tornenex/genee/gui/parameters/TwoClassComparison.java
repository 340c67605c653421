// Stand-in for the heat-map host's org.tornenex.genee.gui.parameters.TwoClassComparison: a named
// comparison of two sets of column indices.
package org.tornenex.genee.gui.parameters;

import java.util.Set;

public class TwoClassComparison {
    private final String comparisonName;
    private final Set<Integer> classOneIndices;
    private final Set<Integer> classTwoIndices;

    public TwoClassComparison(String comparisonName, Set<Integer> classOneIndices, Set<Integer> classTwoIndices) {
        this.comparisonName = comparisonName;
        this.classOneIndices = classOneIndices;
        this.classTwoIndices = classTwoIndices;
    }

    public String getComparisonName() {
        return comparisonName;
    }

    public Set<Integer> getClassOneIndices() {
        return classOneIndices;
    }

    public Set<Integer> getClassTwoIndices() {
        return classTwoIndices;
    }

    @Override
    public String toString() {
        return comparisonName;
    }
}
