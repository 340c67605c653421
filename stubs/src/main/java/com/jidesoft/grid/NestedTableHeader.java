// Small working replacement of JIDE Grids' com.jidesoft.grid.NestedTableHeader: a table header
// that shows the names of the column groups above the names of the columns they hold.
package com.jidesoft.grid;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class NestedTableHeader extends JTableHeader {
    private final Map<TableColumn, String> groupNames = new HashMap<TableColumn, String>();

    public NestedTableHeader(TableColumnModel columnModel) {
        super(columnModel);
        final TableCellRenderer renderer = getDefaultRenderer();
        setDefaultRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                                                           boolean focus, int row, int column) {
                // Every column's own header cell repeats its whole group path, joined by " / ",
                // above its name. JIDE's NestedTableHeader instead draws each group once, in a
                // cell spanning the columns it holds.
                String group = groupNames.get(getColumnModel().getColumn(column));
                if (!groupNames.isEmpty()) {
                    value = "<html><center>" + (group == null || group.length() == 0 ? "&nbsp;" : group)
                            + "<br>" + value + "</center></html>";
                }
                return renderer.getTableCellRendererComponent(table, value, selected, focus, row, column);
            }
        });
    }

    /**
     * The native look is the only one here.
     */
    public void setUseNativeHeaderRenderer(boolean useNativeHeaderRenderer) {
    }

    /**
     * Widens each column to its header's text.
     */
    public void addColumnGroup(TableColumnGroup group) {
        addColumnGroup(group, new ArrayList<String>());
        for (int j = 0; j < getColumnModel().getColumnCount(); ++j) {
            TableColumn column = getColumnModel().getColumn(j);
            int width = getDefaultRenderer().getTableCellRendererComponent(getTable(), column.getHeaderValue(),
                    false, false, -1, j).getPreferredSize().width + 8;
            column.setPreferredWidth(Math.max(column.getPreferredWidth(), width));
        }
        resizeAndRepaint();
    }

    private void addColumnGroup(TableColumnGroup group, List<String> path) {
        List<String> names = new ArrayList<String>(path);
        if (group.text.length() > 0) {
            names.add(group.text);
        }
        for (Object child : group.children) {
            if (child instanceof TableColumnGroup) {
                addColumnGroup((TableColumnGroup) child, names);
            } else {
                StringBuilder sb = new StringBuilder();
                for (String name : names) {
                    sb.append(sb.length() > 0 ? " / " : "").append(name);
                }
                groupNames.put((TableColumn) child, sb.toString());
            }
        }
    }
}
