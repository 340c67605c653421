// Stand-in for the heat-map host's org.tornenex.genee.application.Application: the current
// project, view windows, showing results, and an example start that loads a data file and offers
// one plug-in action on it.
package org.tornenex.genee.application;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.HeatMapToolBar;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.Vector;

public class Application {
    private static Project project;
    private static int windowCount;

    public static Project getProject() {
        return project;
    }

    public static GENEEWindow createViewWindow(String title) {
        GENEEWindow window = new GENEEWindow(title);
        window.setLocation(40 + 30 * (windowCount % 10), 40 + 30 * (windowCount % 10));
        ++windowCount;
        return window;
    }

    /**
     * Opens a window for each project result in node: its heat map, set up by the node's
     * customizer, and a button for each of its actions.
     */
    public static void show(TreeNode node) {
        if (node instanceof ProjectGENEEResultTreeNode) {
            ProjectGENEEResultTreeNode result = (ProjectGENEEResultTreeNode) node;
            HeatMapPanel panel = new HeatMapPanel(result.getProject());
            if (result.getCustomizer() != null) {
                result.getCustomizer().customize(panel);
            }
            showWindow(result.toString(), panel, result.getPopupActions());
        }
        for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
            show((TreeNode) e.nextElement());
        }
    }

    private static GENEEWindow showWindow(String title, HeatMapPanel panel, List<Action> actions) {
        GENEEWindow window = createViewWindow(title);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        for (Action action : actions) {
            toolBar.add(HeatMapToolBar.createButton(action));
        }
        window.getContentPane().add(toolBar, BorderLayout.NORTH);
        window.getContentPane().add(panel);
        window.pack();
        window.setVisible(true);
        return window;
    }

    /**
     * Reads a tab-separated file: a header line, then a row a line with two row-metadata fields
     * named by their headers and a number for each sample column. Empty or unreadable numbers are
     * NaN. classLabels gives each sample column's class, comma-separated.
     */
    private static Dataset readDataset(File file, String classLabels) throws IOException {
        List<String[]> lines = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    lines.add(line.split("\t", -1));
                }
            }
        } finally {
            reader.close();
        }
        String[] header = lines.get(0);
        String[] classes = classLabels.split(",");
        int columns = header.length - 2;
        if (classes.length != columns) {
            throw new IOException(classes.length + " class labels given for " + columns + " sample columns.");
        }
        Dataset dataset = new Dataset(lines.size() - 1, columns);
        Vector[] rowVectors = {dataset.getRowMetadata().add(header[0], String.class),
                dataset.getRowMetadata().add(header[1], String.class)};
        Vector names = dataset.getColumnMetadata().add("Name", String.class);
        Vector classVector = dataset.getColumnMetadata().add("Class", String.class);
        for (int j = 0; j < columns; ++j) {
            names.setValue(j, header[j + 2]);
            classVector.setValue(j, classes[j].trim());
        }
        for (int i = 1; i < lines.size(); ++i) {
            String[] tokens = lines.get(i);
            rowVectors[0].setValue(i - 1, tokens[0]);
            rowVectors[1].setValue(i - 1, tokens[1]);
            for (int j = 0; j < columns; ++j) {
                float value = Float.NaN;
                try {
                    value = Float.parseFloat(tokens[j + 2].trim());
                } catch (NumberFormatException x) {
                }
                dataset.setValue(i - 1, j, value);
            }
        }
        return dataset;
    }

    /**
     * Example start: args are the data file, the class labels and the class name of the action.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: Application <data file> <class labels, comma-separated> <action class name>");
            System.exit(1);
        }
        final File file = new File(args[0]);
        project = new DefaultProject(readDataset(file, args[1]));
        final Action action = (Action) Class.forName(args[2]).newInstance();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                GENEEWindow window = showWindow(file.getName(), new HeatMapPanel(project), Arrays.asList(action));
                window.setDefaultCloseOperation(GENEEWindow.EXIT_ON_CLOSE);
            }
        });
    }
}
