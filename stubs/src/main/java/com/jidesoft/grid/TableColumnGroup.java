// Small working replacement of JIDE Grids' com.jidesoft.grid.TableColumnGroup: a named group of
// table columns and other groups.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

public class TableColumnGroup {
    final String text;
    final List<Object> children = new ArrayList<Object>();

    public TableColumnGroup(String text) {
        this.text = text;
    }

    public void add(TableColumn column) {
        children.add(column);
    }

    public void add(TableColumnGroup group) {
        children.add(group);
    }
}
