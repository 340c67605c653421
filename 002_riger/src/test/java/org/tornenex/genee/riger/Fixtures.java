package org.tornenex.genee.riger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.tornenex.genee.gui.parameters.BasicMapEntry;
import org.tornenex.genee.gui.parameters.TwoClassComparison;
import org.tornenex.genee.math.stat.function.bivariate.SignalToNoise;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.Vector;

/**
 * A small screen and the parameter map the host builds for it, plus helpers for driving windows.
 */
final class Fixtures {
    /** Four hairpins each; PLK1 is far higher in class "a" (columns 0-2) than in "b". */
    static final String[] GENES = {"KRAS", "PLK1", "MYC", "TP53"};

    private Fixtures() {
    }

    /**
     * Rows: 4 hairpins for each of GENES, then SOLO (one hairpin) and two hairpins with an empty
     * symbol. Row metadata "Hairpin Id", "Gene Symbol" and "Plate"; columns s1-s6 of classes
     * a,a,a,b,b,b.
     */
    static Dataset screen() {
        List<String[]> rows = new ArrayList<String[]>();
        for (String gene : GENES) {
            for (int h = 0; h < 4; ++h) {
                rows.add(new String[]{gene + "_" + h, gene});
            }
        }
        rows.add(new String[]{"SOLO_0", "SOLO"});
        rows.add(new String[]{"NONE_0", ""});
        rows.add(new String[]{"NONE_1", ""});
        Dataset ds = new Dataset(rows.size(), 6);
        Vector hairpins = ds.getRowMetadata().add("Hairpin Id", String.class);
        Vector genes = ds.getRowMetadata().add("Gene Symbol", String.class);
        Vector plates = ds.getRowMetadata().add("Plate", String.class);
        Vector names = ds.getColumnMetadata().add("Name", String.class);
        Vector classes = ds.getColumnMetadata().add("Class", String.class);
        for (int j = 0; j < 6; ++j) {
            names.setValue(j, "s" + (j + 1));
            classes.setValue(j, j < 3 ? "a" : "b");
        }
        for (int r = 0; r < rows.size(); ++r) {
            hairpins.setValue(r, rows.get(r)[0]);
            genes.setValue(r, rows.get(r)[1]);
            plates.setValue(r, "P" + (r % 3));
            float shift = rows.get(r)[1].equals("PLK1") ? 3 : 0.25f * ((r * 3) % 5 - 2);
            for (int j = 0; j < 6; ++j) {
                float noise = ((r * 5 + j * 3) % 7 - 3) * 0.05f;
                ds.setValue(r, j, 6 + (r % 4) * 0.5f + noise + (j < 3 ? shift : 0));
            }
        }
        return ds;
    }

    static TwoClassComparison aVsB() {
        return new TwoClassComparison("a vs b", new LinkedHashSet<Integer>(Arrays.asList(0, 1, 2)),
                new LinkedHashSet<Integer>(Arrays.asList(3, 4, 5)));
    }

    /**
     * The map RIGERAction's dialog yields for ds (signal to noise, "a vs b", 200 permutations,
     * set-size adjustment on), with "dataset" and "Operation" as the host adds them.
     */
    static Map<String, Object> params(Dataset ds, String method, String order) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(RIGERAction.CLASS_LABEL_PARAM, new TwoClassComparison[]{aVsB()});
        map.put(RIGERAction.METRIC_PARAM, new SignalToNoise());
        map.put(RIGERAction.NUM_PERM, 200);
        map.put(RIGERAction.METHOD_TO_CONVERT_HAIRPINS_TO_GENES, new BasicMapEntry<String>(method, method));
        map.put(RIGERAction.GENE_RANK_ORDER, new BasicMapEntry<String>(order, order));
        map.put(RIGERAction.SEED_PARAMETER, RIGERAction.DEFAULT_SEED);
        map.put(RIGERAction.ADJUST_HAIRPIN_SET_SIZE, true);
        map.put(RIGERAction.FLATTEN_SCORES, false);
        map.put(RIGERAction.ALREADY_RANKED_PARAM, false);
        map.put(RIGERAction.HAIRPIN_ID, "Hairpin Id");
        map.put(RIGERAction.MAP_TO_COLUMN, "Gene Symbol");
        map.put("dataset", ds);
        map.put("Operation", "RIGER");
        return map;
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Polls (on the event thread) until the call gives a non-null value, for at most 20 s. */
    @SuppressWarnings("unchecked")
    static <T> T waitFor(Callable<T> call) throws Exception {
        for (int i = 0; i < 400; ++i) {
            Object[] result = new Object[1];
            onEdt(() -> {
                try {
                    result[0] = call.call();
                } catch (Exception x) {
                    throw new RuntimeException(x);
                }
            });
            if (result[0] != null) {
                return (T) result[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The showing window whose title (for dialogs too) equals title, or null. */
    static Window window(String title) {
        for (Window w : Window.getWindows()) {
            String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
            if (w.isShowing() && title.equals(t)) {
                return w;
            }
        }
        return null;
    }

    static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    static AbstractButton button(Window w, String text) {
        for (AbstractButton b : findAll(w, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Runs trigger on the event thread, answers the save dialog it opens with file and waits
     * until the file has been written.
     */
    static void saveVia(Runnable trigger, File file) throws Exception {
        SwingUtilities.invokeLater(trigger);
        JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !findAll(w, JFileChooser.class).isEmpty()) {
                    return findAll(w, JFileChooser.class).get(0);
                }
            }
            return null;
        });
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitFor(() -> file.length() > 0 ? true : null);
    }

    static void disposeAll() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }
}
