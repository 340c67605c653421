// Small working replacement of JIDE Grids' com.jidesoft.grid.SortableTable: a table whose rows
// sort by a click on a column header.
package com.jidesoft.grid;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class SortableTable extends JTable {

    public SortableTable(TableModel model) {
        super(model);
        setAutoCreateRowSorter(true);
        // Columns keep their widths and the view scrolls sideways.
        setAutoResizeMode(AUTO_RESIZE_OFF);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(Math.min(getPreferredSize().width, 1000), 400);
    }

    /**
     * No sort order numbers are shown here.
     */
    public void setShowSortOrderNumber(boolean showSortOrderNumber) {
    }

    public void setNestedTableHeader(boolean nested) {
        if (nested) {
            setTableHeader(new NestedTableHeader(getColumnModel()));
        }
    }
}
