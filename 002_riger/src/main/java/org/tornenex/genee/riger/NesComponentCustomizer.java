/*
 * Holds heat-map panel customizers and two actions for a table of comparisons. The outer
 * customizer sorts rows by the values in column 0 and gives the color scheme fixed limits taken
 * from the whole original dataset; the ranked-hairpin customizer applies the same limits and also
 * draws values in fixed-size cells. The save and view actions read the same sample matrix, whose
 * rows are labelled by sampleInfoFileColumnNames and whose columns are numbered comparisons: one
 * writes it as tab-separated text, the other shows it in a read-only table inside a window built
 * once.
 */
package org.tornenex.genee.riger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.ComponentCustomizer;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.TwoClassComparison;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.matrix.DatasetUtil;

public class NesComponentCustomizer implements ComponentCustomizer {
    /**
     * True sorts column 0 in ascending order, false in descending order.
     */
    private boolean ascending;

    public NesComponentCustomizer(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public void customize(Component c) {
        // Works only on a HeatMapPanel; any other component fails the cast with a
        // ClassCastException.
        HeatMapPanel heatMapPanel = (HeatMapPanel) c;
        Project p = heatMapPanel.getProject();
        // A single sort key on the values of column 0.
        List<ProjectSortKey> sortKeys = Arrays.asList(
                new SortKeys.SortByValues(p, 0,
                        ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING, true)
        );
        heatMapPanel.getProject().setRowSortOrder(sortKeys);
        // Relative coloring is turned off and the limits are set from the original dataset, so
        // they span all of its values regardless of the current sort.
        heatMapPanel.getColorScheme().setRelative(false);
        heatMapPanel.getColorScheme().setGlobalMin(DatasetUtil.min(heatMapPanel.getProject().getOriginalDataset()));
        heatMapPanel.getColorScheme().setGlobalMax(DatasetUtil.max(heatMapPanel.getProject().getOriginalDataset()));
    }

    @Override
    public boolean inherits() {
        return false;
    }

    public static class RankedHairpinHeatMapCustomizer implements ComponentCustomizer {
        @Override
        public void customize(Component c) {
            HeatMapPanel heatMapPanel = (HeatMapPanel) c;
            // Same fixed color limits as the outer customizer, plus drawn cell values and fixed
            // cell sizes of 12 and 20 passed to the panel.
            heatMapPanel.setDrawValues(true);
            heatMapPanel.getColorScheme().setRelative(false);
            heatMapPanel.getColorScheme().setGlobalMin(DatasetUtil.min(heatMapPanel.getProject().getOriginalDataset()));
            heatMapPanel.getColorScheme().setGlobalMax(DatasetUtil.max(heatMapPanel.getProject().getOriginalDataset()));
            heatMapPanel.setRowSize(12);
            heatMapPanel.setColumnSize(20);
        }

        @Override
        public boolean inherits() {
            return false;
        }
    }

    public static class SaveComparisonsAction extends AbstractAction {

        /**
         * Only its length is used, as the number of comparison columns written.
         */
        final TwoClassComparison[] categoryGroups;
        /**
         * Row labels, indexed by the same row index as sampleInfoMatrix; must hold at least as
         * many entries as the matrix has rows.
         */
        final String[] sampleInfoFileColumnNames;
        /**
         * Rows of the output; each row must hold at least categoryGroups.length entries.
         */
        final String[][] sampleInfoMatrix;

        public SaveComparisonsAction(String[][] sampleInfoMatrix,
                                     String[] sampleInfoFileColumnNames,
                                     TwoClassComparison[] categoryGroups) {
            super("Save Comparisons\u2026");
            this.sampleInfoMatrix = sampleInfoMatrix;
            this.sampleInfoFileColumnNames = sampleInfoFileColumnNames;
            this.categoryGroups = categoryGroups;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            File file = FileChooserUtil.showSaveDialog(UIUtil.getCurrentFrame());
            // A cancelled dialog returns null and nothing is written.
            if (file == null) {
                return;
            }
            PrintWriter pw = null;
            try {
                // Only opening the file can raise IOException here; PrintWriter's append methods
                // record write errors internally instead of throwing.
                pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
                // Header is "Name" then "Comparison 1" through "Comparison n", tab-separated, with
                // n = categoryGroups.length; two groups give Name, Comparison 1, Comparison 2.
                pw.append("Name");
                for (int i = 0; i < categoryGroups.length; ++i) {
                    pw.append("\t");
                    pw.append("Comparison " + (i + 1));
                }
                pw.append("\n");
                for (int i = 0; i < sampleInfoMatrix.length; ++i) {
                    pw.append(sampleInfoFileColumnNames[i]);
                    for (int j = 0; j < categoryGroups.length; ++j) {
                        pw.append("\t");
                        // A null cell is written as an empty field, so every line keeps the same
                        // number of tabs.
                        if (sampleInfoMatrix[i][j] != null) {
                            pw.append(sampleInfoMatrix[i][j]);
                        }
                    }
                    pw.append("\n");
                }
            } catch (IOException e1) {
                UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "An error occurred saving the file " +
                        file.getName() + ".");
                return;
            }
            finally {
                // Closing flushes the buffered writer; pw stays null when opening failed, hence
                // the check.
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    public static class ViewComparisonsAction extends AbstractAction {
        private GENEEWindow window;

        /**
         * The window and table are built once here; each later invocation only shows the same
         * window.
         */
        public ViewComparisonsAction(final String[][] sampleInfoMatrix, final String[] sampleInfoFileColumnNames) {
            super("Comparisons");
            this.window = Application.createViewWindow("Comparisons");

            TableModel tm = new TableModel() {
                // Listeners are not kept, as the model's data is fixed and it fires no events.
                @Override
                public void addTableModelListener(final TableModelListener listener) {

                }

                @Override
                public Class<?> getColumnClass(final int columnIndex) {
                    return String.class;
                }

                @Override
                public int getColumnCount() {
                    // The column count comes from the first row, so the matrix needs at least one
                    // row; an empty matrix throws ArrayIndexOutOfBoundsException when the table
                    // asks for it.
                    return 1 + sampleInfoMatrix[0].length;
                }

                @Override
                public String getColumnName(final int columnIndex) {
                    if (columnIndex == 0) {
                        return "Name";
                    }
                    // Column k is named "Comparison k", matching the numbering used in the saved
                    // file.
                    return "Comparison " + columnIndex;
                }

                @Override
                public int getRowCount() {
                    return sampleInfoMatrix.length;
                }

                @Override
                public Object getValueAt(final int rowIndex, final int columnIndex) {
                    if (columnIndex == 0) {
                        return sampleInfoFileColumnNames[rowIndex];
                    }
                    // Shifted by one because column 0 holds the row name.
                    return sampleInfoMatrix[rowIndex][columnIndex - 1];
                }

                @Override
                public boolean isCellEditable(final int rowIndex, final int columnIndex) {
                    return false;
                }

                @Override
                public void removeTableModelListener(final TableModelListener l) {

                }

                // Edits are ignored, consistent with isCellEditable returning false.
                @Override
                public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {

                }
            };

            JTable table = new JTable(tm);
            table.setGridColor(UIUtil.LIGHT_BLUE);
            window.getContentPane().add(UIUtil.createScrollPane(table));
            window.pack();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            window.setVisible(true);
        }
    }
}
