// Stand-in for the heat-map host's org.tornenex.genee.heatmap.HeatMapPanel: the project's rows,
// in the order of its sort keys, as a table of the row metadata and the coloured values.
package org.tornenex.genee.heatmap;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.matrix.Dataset;

public class HeatMapPanel extends JPanel {
    private final Project project;
    private final ColorScheme colorScheme = new ColorScheme();
    private final JTable table;
    private boolean drawValues = true;
    private int[] rowOrder;

    public HeatMapPanel(Project project) {
        super(new BorderLayout());
        this.project = project;
        this.rowOrder = project.getRowOrder();
        final Dataset dataset = project.getOriginalDataset();
        final int metadataCount = dataset.getRowMetadata().getMetadataCount();
        final AbstractTableModel model = new AbstractTableModel() {
            public int getRowCount() {
                return dataset.getRowCount();
            }

            public int getColumnCount() {
                return metadataCount + dataset.getColumnCount();
            }

            @Override
            public String getColumnName(int column) {
                return column < metadataCount ? dataset.getRowMetadata().getColumnName(column)
                        : ToStringUtil.toString(dataset.getColumnMetadata(), column - metadataCount);
            }

            public Object getValueAt(int row, int column) {
                return column < metadataCount ? dataset.getRowMetadata().get(column).getValue(rowOrder[row])
                        : dataset.getValue(rowOrder[row], column - metadataCount);
            }
        };
        table = new JTable(model);
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                                                           boolean focus, int row, int column) {
                super.getTableCellRendererComponent(t, value, selected, focus, row, column);
                if (column >= metadataCount) {
                    float rowMin = Float.POSITIVE_INFINITY;
                    float rowMax = Float.NEGATIVE_INFINITY;
                    for (int j = 0; j < dataset.getColumnCount(); ++j) {
                        rowMin = Math.min(rowMin, dataset.getValue(rowOrder[row], j));
                        rowMax = Math.max(rowMax, dataset.getValue(rowOrder[row], j));
                    }
                    setBackground(colorScheme.getColor((Float) value, rowMin, rowMax));
                    setText(drawValues ? String.valueOf(value) : "");
                } else {
                    setBackground(selected ? t.getSelectionBackground() : t.getBackground());
                }
                return this;
            }
        });
        add(new JScrollPane(table));
        project.addProjectListener(new ProjectListener() {
            public void projectChanged(ProjectEvent e) {
                rowOrder = HeatMapPanel.this.project.getRowOrder();
                model.fireTableDataChanged();
            }
        });
    }

    public Project getProject() {
        return project;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
        table.repaint();
    }

    public void setRowSize(int size) {
        table.setRowHeight(size);
    }

    public void setColumnSize(int size) {
        for (int j = 0; j < table.getColumnCount(); ++j) {
            table.getColumnModel().getColumn(j).setPreferredWidth(size);
        }
    }
}
