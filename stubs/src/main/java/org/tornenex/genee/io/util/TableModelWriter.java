// Stand-in for the heat-map host's org.tornenex.genee.io.util.TableModelWriter: writes a table
// model as tab-separated text, a header line of column names and then one line a row.
package org.tornenex.genee.io.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.table.TableModel;

public class TableModelWriter {

    public void write(TableModel model, OutputStream os) throws IOException {
        Writer out = new OutputStreamWriter(os, "UTF-8");
        for (int j = 0; j < model.getColumnCount(); ++j) {
            if (j > 0) {
                out.write('\t');
            }
            out.write(model.getColumnName(j));
        }
        out.write('\n');
        for (int i = 0; i < model.getRowCount(); ++i) {
            for (int j = 0; j < model.getColumnCount(); ++j) {
                if (j > 0) {
                    out.write('\t');
                }
                Object value = model.getValueAt(i, j);
                if (value != null) {
                    out.write(value.toString());
                }
            }
            out.write('\n');
        }
        out.flush();
    }
}
