/*
 * Runs a hairpin-to-gene ranking analysis from a parameter dialog and adds the results to the
 * application tree. The constructor registers the dialog inputs, and beforeWindowShown binds them
 * to the current project. execute reads the filled parameter map and, unless hairpins come
 * pre-scored, scores them per two-class comparison through scoreHairpins. It then ranks hairpins
 * within each comparison, groups them by gene and hands all of this to RigerAlgorithm.
 * setRowMetadata copies hairpin annotations onto the gene-level result, and ReportAction opens
 * gene and hairpin report tables that can be saved; the project field and its listener are shared
 * by the show and hide callbacks.
 */
package org.tornenex.genee.riger;

import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnGroup;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.TableModel;
import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.BasicMapEntry;
import org.tornenex.genee.gui.parameters.CheckBoxParameter;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.HiddenInputLabel;
import org.tornenex.genee.gui.parameters.IntegerInputParameter;
import org.tornenex.genee.gui.parameters.MetadataComboBoxInputParameter;
import org.tornenex.genee.gui.parameters.TwoClassComparison;
import org.tornenex.genee.gui.parameters.TwoClassComparisonInputParameter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapToolBar;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.TableModelWriter;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.math.stat.function.bivariate.AbstractTwoClassStatistic;
import org.tornenex.genee.math.stat.function.bivariate.LogFoldChange;
import org.tornenex.genee.math.stat.function.bivariate.SignalToNoise;
import org.tornenex.genee.math.stat.function.bivariate.TTest;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.stats.Sorting;

/**
 * Dialog-driven action whose parameters are declared in the constructor and read back by name in
 * execute.
 */
public class RIGERAction extends AbstractInputAction {

    /**
     * Each label below is both the text shown for a parameter and the key execute and
     * scoreHairpins use to read its value from the map, so renaming one changes both.
     */
    public static final String FLATTEN_SCORES = "Hairpin scores between -0.5 and 0 are re-adjusted to -0.5, scores at 0 are unchanged, scores between 0 and 0.5 are re-adjusted to 0.5";
    public static final String ADJUST_HAIRPIN_SET_SIZE = "Adjust gene scores to accommodate variation in hairpin set size";
    public static final String GENE_RANK_ORDER = "Gene rank order";
    public static final String METHOD_TO_CONVERT_HAIRPINS_TO_GENES = "Method to convert hairpins to genes";

    public static final String ALREADY_RANKED_PARAM = "Hairpins are pre-scored";
    /**
     * Initial value of the seed parameter; execute passes whatever seed is chosen straight to
     * RigerAlgorithm.
     */
    public static final int DEFAULT_SEED = 779948241;
    public static final String NUM_PERM = "Number of permutations";
    public static final String SEED_PARAMETER = "Random seed used to generate permutations";
    public static final String HAIRPIN_ID = "Hairpin Id";
    public static final String MAP_TO_COLUMN = "Convert hairpins to";
    public static final String CLASS_LABEL_PARAM = "Comparison";
    public static final String METRIC_PARAM = "Metric for ranking hairpins";
    /**
     * Both metadata choosers are refilled from the project on every show; the gene-symbol one also
     * gets a one-time default selection.
     */
    private MetadataComboBoxInputParameter hairpinMetadataInputParameter;
    private MetadataComboBoxInputParameter geneSymbolMetadataInputParameter;

    /**
     * Cleared after the first show that has a project, so later shows do not reset the gene-symbol
     * selection the dialog already holds.
     */
    private boolean firstTime=true;
    private TwoClassComparisonInputParameter categoryChooserParameter;
    private ComboBoxParameter scoreHairpinsByComboBox;
    /**
     * Refreshes the comparison chooser when the project's columns change, since the comparisons
     * are built from column metadata.
     */
    private ProjectListener projectListener = new ProjectListener() {
        public void projectChanged(ProjectEvent e) {
            if (e.isColumnChanged()) {
            	categoryChooserParameter.init(project);
            }
        }
    };

    /**
     * Project the listener is currently attached to; null while the dialog is hidden.
     */
    private Project project;

    /**
     * Registers parameters in display order; the boolean passed to addParameter is kept as given
     * for each input.
     */
    public RIGERAction() {
        super("RIGER");

        categoryChooserParameter = new TwoClassComparisonInputParameter();
        addParameter(CLASS_LABEL_PARAM, categoryChooserParameter, false);

        SignalToNoise s2nMedian = new SignalToNoise();
        s2nMedian.setUseMedian(true);
        // The default index 1 selects the plain SignalToNoise; the median variant is a second
        // SignalToNoise instance with setUseMedian(true).
        scoreHairpinsByComboBox = new ComboBoxParameter(
                new AbstractTwoClassStatistic[]{new LogFoldChange(), new SignalToNoise(), s2nMedian, new TTest()},
                1
        );
        addParameter(METRIC_PARAM, scoreHairpinsByComboBox, false);
        // Default of 1000 permutations, passed unchanged to RigerAlgorithm.setPermutations.
        IntegerInputParameter permutationsParameter = new IntegerInputParameter(1000);
        addParameter(NUM_PERM, permutationsParameter, true);

        // Each entry pairs display text with a short code; execute reads only the code, comparing
        // it against "WtSum" and "SecondBestRank". The default is the last entry, KSbyScore.
        BasicMapEntry<String>[] methods = new BasicMapEntry[3];
        methods[0] = new BasicMapEntry<String>("Weighted Sum - weighted sum of first two ranks of hairpins for a gene", "WtSum");
        methods[1] = new BasicMapEntry<String>("Second Best Rank - re-order by second best hairpin rank for a gene", "SecondBestRank");
        methods[2] = new BasicMapEntry<String>("Kolmogorov-Smirnov", "KSbyScore");

        ComboBoxParameter methodChooserComboBoxParameter = new ComboBoxParameter(methods, methods[methods.length - 1]);
        addParameter(METHOD_TO_CONVERT_HAIRPINS_TO_GENES, methodChooserComboBoxParameter, true);

        // execute sorts descending only for the code "Normal"; any other code gives an ascending
        // sort.
        BasicMapEntry<String>[] order = new BasicMapEntry[] {
                new BasicMapEntry<String>("Positive to negative", "Normal"),
                new BasicMapEntry<String>("Negative to positive", "Reverse")
        };

        ComboBoxParameter rankOrderComboBoxParameter = new ComboBoxParameter(order, order[0]);
        addParameter(GENE_RANK_ORDER, rankOrderComboBoxParameter, false);

        IntegerInputParameter seedParameter = new IntegerInputParameter(DEFAULT_SEED);
        addParameter(SEED_PARAMETER, seedParameter, true);

        addParameter(new HiddenInputLabel(ADJUST_HAIRPIN_SET_SIZE), new CheckBoxParameter(ADJUST_HAIRPIN_SET_SIZE, true), false );
        addParameter(new HiddenInputLabel(FLATTEN_SCORES), new CheckBoxParameter(FLATTEN_SCORES, false), false );

        // When checked, execute skips scoreHairpins and treats each data column as one
        // comparison's scores.
        final CheckBoxParameter preScoredCheckBox = new CheckBoxParameter(ALREADY_RANKED_PARAM);
        addParameter(new HiddenInputLabel(ALREADY_RANKED_PARAM), preScoredCheckBox, false);
		// The metric and comparison inputs are unused on the pre-scored path, so they are disabled
		// while the box is checked and re-enabled when it is cleared.
		preScoredCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getInputPanelBuilder().setEnabled(METRIC_PARAM, !preScoredCheckBox.isSelected());
				getInputPanelBuilder().setEnabled(CLASS_LABEL_PARAM, !preScoredCheckBox.isSelected());
			}
        });

        hairpinMetadataInputParameter = new MetadataComboBoxInputParameter(true);
        geneSymbolMetadataInputParameter = new MetadataComboBoxInputParameter(true);
        addParameter(HAIRPIN_ID, hairpinMetadataInputParameter, true);
        addParameter(MAP_TO_COLUMN, geneSymbolMetadataInputParameter, true);

    }

    /**
     * Detaches the listener and forgets the project, so a hidden dialog stops reacting to project
     * changes and the next show attaches afresh.
     */
    @Override
    public void notifyHidden() {
        super.notifyHidden();
        if (project != null) {
            project.removeProjectListener(projectListener);
            project = null;
        }
    }


    /**
     * Syncs the dialog with the current application project before it is displayed; it returns
     * true on every path.
     */
    public boolean beforeWindowShown() {
        Project currentProject = Application.getProject();
        // The listener is moved only when the project has changed, so showing the dialog again for
        // the same project does not add it a second time.
        if (currentProject != project) {
            if (project != null) {
                project.removeProjectListener(projectListener);
            }
            project = currentProject;
            if (project != null) {
                project.addProjectListener(projectListener);
            }
        }
        // Choices are reloaded on every show so they match the project's current metadata.
        if (project != null) {
        	categoryChooserParameter.init(project);
            hairpinMetadataInputParameter.init(project);
            geneSymbolMetadataInputParameter.init(project);
            // Picks a default gene-symbol column once: the first row metadata column whose name
            // equals "gene symbol" ignoring case. If none matches and there are more than one
            // column, index 1 is used, otherwise 0. Example: columns [Hairpin, Symbol, Notes] have
            // no match, so index 1 (Symbol) is selected.
            if( firstTime ) {
                int geneSymbolIndex = 0;
                boolean found = false;
                int count = project.getOriginalDataset().getRowMetadata().getMetadataCount();
                for( int i=0; i<count; ++i ) {
                    if( "gene symbol".equalsIgnoreCase(project.getOriginalDataset().getRowMetadata().getColumnName(i))) {
                        geneSymbolIndex = i;
                        found = true;
                        break;
                    }
                }
                if( !found  && project.getOriginalDataset().getRowMetadata().getMetadataCount()>1 ) {
                    geneSymbolIndex = 1;
                }
                geneSymbolMetadataInputParameter.setSelectedIndex(geneSymbolIndex);
                firstTime = false;
                return true;
            }
        }
        return true;
    }

    /**
     * Validates the chosen fields, produces hairpin scores, and converts them to per-comparison
     * ranks keyed by hairpin id. It then groups hairpins by gene and runs RigerAlgorithm. It
     * returns the gene-level node alone, or a folder holding it together with a scored-hairpin
     * node when scoring was done here.
     */
    @Override
    protected MutableTreeNode execute(Map<String, Object> map, ProgressNotifier status) throws Exception {

        boolean hairpinsArePreScored = (Boolean) map.get(ALREADY_RANKED_PARAM);
        String geneSymbolField = (String) map.get(MAP_TO_COLUMN);
        String hairpinField = (String) map.get(HAIRPIN_ID);
        Dataset hairpinLevelData = (Dataset) map.get("dataset");

        // A column index of -1 means the named row metadata field is absent, which stops the run
        // before any work is done.
        if (hairpinLevelData.getRowMetadata().getColumnIndex(geneSymbolField) == -1) {
            throw new RuntimeException(geneSymbolField + " not found.");
        }

        if (hairpinLevelData.getRowMetadata().getColumnIndex(hairpinField) == -1) {
            throw new RuntimeException(hairpinField + " not found.");
        }

        final Dataset scoredHairpinDataset;

        // scoreHairpins returns a new dataset restricted to the compared columns, with one score
        // column per comparison in its row metadata.
        if (!hairpinsArePreScored) {
            scoredHairpinDataset = scoreHairpins(hairpinLevelData, map);
        } else {
            scoredHairpinDataset = hairpinLevelData;
        }

        // compute the geneSymbolToHairpins map and the hairpinToGeneSymbol map;
        // genes with an empty symbol or only a single hairpin are dropped
        Map<Object, List<Object>> symbolToProbes = new HashMap<Object, List<Object>>();
        Map<Object, Object> hairpinToGeneSymbol = new HashMap<Object, Object>();
        // Ids and symbols come from the input dataset; row i of these vectors is matched to row i
        // of the score arrays below.
        Vector hairpinVector = hairpinLevelData.getRowMetadata().get(hairpinField);
        Vector geneSymbolVector = hairpinLevelData.getRowMetadata().get(geneSymbolField);
        {
            int nrows = hairpinLevelData.getRowCount();
            for (int i = 0; i < nrows; ++i) {
                Object symbol = geneSymbolVector.getValue(i);
                Object probe = hairpinVector.getValue(i);
                hairpinToGeneSymbol.put(probe, symbol);
                List<Object> probes = symbolToProbes.get(symbol);
                if (probes == null) {
                    probes = new ArrayList<Object>();
                    symbolToProbes.put(symbol, probes);
                }
                probes.add(probe);
            }
            // Second pass: each gene kept must have a non-null, non-empty symbol and a hairpin
            // list whose size is not 1; every other gene's hairpins are also taken out of
            // hairpinToGeneSymbol.
            List<Object> removedHairpins = new ArrayList<Object>();
            for (Iterator<Object> iterator = symbolToProbes.keySet().iterator(); iterator.hasNext();) {
                Object symbol = iterator.next();
                List<Object> hairpins = symbolToProbes.get(symbol);
                // Example: symbol "ABC" with two hairpins is kept, while "" with five hairpins or
                // "XYZ" with one hairpin is removed.
                if (symbol!=null && !symbol.equals("") && hairpins.size() != 1) continue;
                if( hairpins != null ) {
                    removedHairpins.addAll(hairpins);
                }
                // Removal goes through the iterator because the key set is being traversed.
                iterator.remove();
            }
            if( removedHairpins.size()>0 ) {
                for( Object hairpin: removedHairpins ) {
                    hairpinToGeneSymbol.remove(hairpin);
                }
            }
        }

        // comparisons stays null on the pre-scored path and is only dereferenced when hairpins are
        // scored here.
        TwoClassComparison[] comparisons = !hairpinsArePreScored ? (TwoClassComparison[]) map.get(CLASS_LABEL_PARAM) : null;

        // For pre-scored data every column counts as one comparison, so a dataset with 3 columns
        // yields 3 rank maps.
        int ncomparisons = !hairpinsArePreScored ? comparisons.length : hairpinLevelData.getColumnCount();
        if (ncomparisons == 0) {
            throw new RuntimeException("No comparisons selected.");
        }

        Map<Object, Integer>[] hairpinToRankArray = new Map[ncomparisons];

        // "Normal" gives ascending == false, a descending sort.
        String order = ((BasicMapEntry<String>) map.get(GENE_RANK_ORDER)).getValue();
        final boolean ascending = !order.equals("Normal");
        final String method = ((BasicMapEntry<String>) map.get(METHOD_TO_CONVERT_HAIRPINS_TO_GENES)).getValue();
        final List<String> comparisonNames = new ArrayList<String>();
        for (int j = 0; j < ncomparisons; j++) {
        	final float[] array;
        	// Pre-scored: the j-th data column is the score array and its column metadata gives
        	// the name. Otherwise the row metadata column named after comparison j, written by
        	// scoreHairpins, holds the scores.
        	if (hairpinsArePreScored) {
                array = DatasetUtil.getColumn(scoredHairpinDataset, j);
                comparisonNames.add(ToStringUtil.toString(scoredHairpinDataset.getColumnMetadata(), j));
            } else {
        		List<Float> list = VectorUtil.asList(scoredHairpinDataset.getRowMetadata().get(comparisons[j].getComparisonName()));
        		array = IOUtil.toFloatArray(list);
                comparisonNames.add(comparisons[j].getComparisonName());
            }

            // The code reads rank[i] as the rank of row i, so ranks follow the original row order
            // used by hairpinVector.
            int[] rank = Sorting.rank(Sorting.index(array, ascending));
            Map<Object, Integer> hairpinToRank = new HashMap<Object, Integer>();
            hairpinToRankArray[j] = hairpinToRank;

            // Ranks are computed over all rows, including hairpins whose genes were dropped above;
            // those hairpins simply have no gene in symbolToProbes.
            int nhairpins = hairpinVector.size();

            for (int i = 0; i < nhairpins; ++i) {
                Object hairpin = hairpinVector.getValue(i);
                hairpinToRank.put(hairpin, rank[i]);
            }
        }
        int seed = (Integer) map.get(SEED_PARAMETER);
        int permutations = (Integer) map.get(NUM_PERM);

        // The algorithm receives both mappings, the per-comparison rank maps and the scored
        // dataset.
        RigerAlgorithm rigerAlgorithm = new RigerAlgorithm();
        rigerAlgorithm.setHairpinToRank(hairpinToRankArray);
        rigerAlgorithm.setGeneSymbolToHairpins(symbolToProbes);
        rigerAlgorithm.setHairpinToGeneSymbol(hairpinToGeneSymbol);
        rigerAlgorithm.setPermutations(permutations);
        rigerAlgorithm.setGeneSymbolField(geneSymbolField);
        rigerAlgorithm.setHairpinFieldName(hairpinField);
        rigerAlgorithm.setFeatureSelectionDataset(scoredHairpinDataset);
        rigerAlgorithm.setSeed(seed);

        // Comparisons are only set when they exist; the count is set in both cases.
        if (comparisons != null) {
            rigerAlgorithm.setComparisons(comparisons);
        }
        rigerAlgorithm.setNcomparisons(ncomparisons);
        rigerAlgorithm.setMethod(method);
        rigerAlgorithm.setFlattenWeights((Boolean) map.get(FLATTEN_SCORES));
        rigerAlgorithm.setAdjustForHairpinSetSize((Boolean) map.get(ADJUST_HAIRPIN_SET_SIZE));

        // The gene-level result is then enriched with hairpin annotations and each gene's hairpin
        // list.
        Dataset nesDataset = rigerAlgorithm.execute(status);
        setRowMetadata(hairpinLevelData, nesDataset, hairpinField, geneSymbolField, symbolToProbes);
        // WtSum and SecondBestRank always pass true to the customizer; other methods pass the
        // ascending flag chosen by the user.
        NesComponentCustomizer nesComponentCustomizer = new NesComponentCustomizer((method.equals("WtSum") || method.equals("SecondBestRank")) ? true : ascending);

        History history = getHistory(map);
        ProjectGENEEResultTreeNode nesNode = new ProjectGENEEResultTreeNode(new DefaultProject(nesDataset), history, nesComponentCustomizer);

        // Series are looked up by name in the result, so the reports depend on RigerAlgorithm
        // producing series with these exact names.
        int geneRankSeriesIndex = DatasetUtil.getSeriesIndex(nesDataset, geneSymbolField + " rank");
        int pValueSeriesIndex = DatasetUtil.getSeriesIndex(nesDataset, "p-value");
        int pValueRankSeriesIndex = DatasetUtil.getSeriesIndex(nesDataset, "p-value rank");
        // The same two report actions, with their shared table models, are attached to both result
        // nodes, so either node opens identical reports.
        final ReportAction geneLevelReportAction = new ReportAction("Gene Report", new GeneLevelReport(symbolToProbes, hairpinToRankArray, nesDataset, geneRankSeriesIndex, pValueSeriesIndex, pValueRankSeriesIndex), ncomparisons, GeneLevelReport.NCOL);
        final ReportAction hairpinReportAction = new ReportAction("Hairpin Report", new HairpinLevelReport(symbolToProbes, hairpinToGeneSymbol, hairpinToRankArray, nesDataset, scoredHairpinDataset, comparisonNames, hairpinsArePreScored, geneRankSeriesIndex, pValueSeriesIndex, pValueRankSeriesIndex, hairpinField, geneSymbolField), ncomparisons, HairpinLevelReport.NCOL);
        nesNode.addPopupAction(geneLevelReportAction);
        nesNode.addPopupAction(hairpinReportAction);

        ProjectGENEEResultTreeNode hairpinNode = null;
        // A separate node for the scored hairpins exists only when scoring was done in this run.
        if (!hairpinsArePreScored) {
            Project scoredHairpinProject = new DefaultProject(scoredHairpinDataset);
            hairpinNode = new ProjectGENEEResultTreeNode(scoredHairpinProject, history);
            hairpinNode.addPopupAction(geneLevelReportAction);
            hairpinNode.addPopupAction(hairpinReportAction);
            // The hairpin view starts sorted descending on the first comparison's score column.
            List<ProjectSortKey> hairpinSortKeys = Arrays.asList(new SortKeys.VectorSortKey(
                    comparisons[0].getComparisonName(),
                    SortOrder.DESCENDING, true));
            scoredHairpinProject.setRowSortOrder(hairpinSortKeys);
        }

        // The folder takes its name from the "Operation" entry, which is removed from the map as
        // it is read.
        if (hairpinNode != null) {
            return new GENEEFolderNode((String) map.remove("Operation"), history,
                    new MutableTreeNode[]{hairpinNode, nesNode});
        }

        return nesNode;
    }

    /**
     * Scores each hairpin for every selected two-class comparison using the chosen metric.
     * The scores are stored as row metadata of a copy restricted to the compared columns.
     */
    public static Dataset scoreHairpins(Dataset inputDataset, Map<String, Object> map) {
        // Comparisons must be present in the map, so this is only valid when hairpins are not
        // pre-scored.
        TwoClassComparison[] comparisons = (TwoClassComparison[]) map.get(CLASS_LABEL_PARAM);
        AbstractTwoClassStatistic twoClassStatistic = (AbstractTwoClassStatistic) map.get(METRIC_PARAM);

        // A LinkedHashSet keeps the union of class columns in first-seen order without duplicates.
        // Example: {0,1} vs {2,3} and {4} vs {0} give columns [0,1,2,3,4].
        Set<Integer> allColumnIndices = new LinkedHashSet<Integer>();
        for (int j = 0; j < comparisons.length; ++j) {
            TwoClassComparison comparison = comparisons[j];

            // Adds a column metadata vector named after the comparison and labels each sample "A"
            // for class one or "B" for class two.
            Vector classLabels = MetadataUtil.addColumnVector(inputDataset.getColumnMetadata(), comparison.getComparisonName(), String.class);

            for (int index : (Set<Integer>) comparison.getClassOneIndices()) {
                classLabels.setValue(index, "A");
            }
            for (int index : (Set<Integer>) comparison.getClassTwoIndices()) {
                classLabels.setValue(index, "B");
            }
            allColumnIndices.addAll(comparison.getClassOneIndices());
            allColumnIndices.addAll(comparison.getClassTwoIndices());
        }

        // The slice passes null for rows and the union of class columns for columns, and is
        // shallow-copied into the returned dataset.
        Dataset resultDataset = DatasetUtil.shallowCopy(DatasetUtil.sliceView(inputDataset, null, IOUtil.toIntArray(allColumnIndices)));

        for (int j = 0; j < comparisons.length; ++j) {
            TwoClassComparison comparison = comparisons[j];
            // The label column is removed from the input only after the slice has been taken.
            inputDataset.getColumnMetadata().remove(inputDataset.getColumnMetadata().getColumnIndex(comparison.getComparisonName()));
            
            // Each comparison's scores go into a Float row vector on the result, named after the
            // comparison; execute later reads it by that name.
            Vector score = MetadataUtil.addRowVector(resultDataset.getRowMetadata(),
                    comparison.getComparisonName(), Float.class);

            // The row views select columns by their indices in the input dataset, so the statistic
            // sees the class values of the original columns.
            DatasetRowView classOneRow = new DatasetRowView(inputDataset, IOUtil.toIntArray(comparison.getClassOneIndices()));
            DatasetRowView classTwoRow = new DatasetRowView(inputDataset, IOUtil.toIntArray(comparison.getClassTwoIndices()));

            // The score of input row i is written to result row i, relying on the slice keeping
            // every row.
            int rows = inputDataset.getRowCount();
            for (int i = 0; i < rows; ++i) {
                classOneRow.setIndex(i);
                classTwoRow.setIndex(i);
                score.setValue(i, twoClassStatistic.evaluate(classOneRow, classTwoRow));
            }
        }

        return resultDataset;
    }

    /**
     * Copies annotation columns from the hairpin dataset onto the gene-level dataset, taking each
     * gene's values from its first hairpin. It also adds a column listing every hairpin of the
     * gene; the symbol and hairpin columns themselves are not copied.
     */
    public static void setRowMetadata(Dataset hairpinDataset, Dataset nesDataset, String hairpinField, String geneSymbolField, Map<Object, List<Object>> symbolToProbes) {
        MetadataModel destMetadata = nesDataset.getRowMetadata();

        MetadataModel originalRowMetadata = hairpinDataset.getRowMetadata();
        int metadataCount = originalRowMetadata.getMetadataCount();
        // First pass creates the destination columns with the same names and classes and copies
        // their properties.
        for (int j = 0; j < metadataCount; ++j) {
            if (originalRowMetadata.getColumnName(j).equals(geneSymbolField)) continue;
            if (originalRowMetadata.getColumnName(j).equals(hairpinField)) continue;
            Vector v = destMetadata.add(originalRowMetadata.getColumnName(j), originalRowMetadata.get(j).getColumnClass());
            MetadataUtil.copyProperties(originalRowMetadata.get(j), v);
        }

        // Maps each hairpin id to its row in the hairpin dataset, so a gene's first hairpin can be
        // found without a scan.
        Map<Object, Integer> hairpinToRowIndex = IOUtil.buildIndexMap(
                VectorUtil.asList(hairpinDataset.getRowMetadata().get(hairpinField)));

        // Second pass fills the values row by row for each copied column.
        metadataCount = originalRowMetadata.getMetadataCount();
        for (int j = 0; j < metadataCount; ++j) {
            String columnName = originalRowMetadata.getColumnName(j);
            if (originalRowMetadata.getColumnName(j).equals(geneSymbolField)) continue;
            if (originalRowMetadata.getColumnName(j).equals(hairpinField)) continue;
            int rows = nesDataset.getRowCount();
            for (int i = 0; i < rows; ++i) {
                // The gene symbol is read from the first row metadata column of the gene dataset,
                // and symbolToProbes must contain every value found there.
                Object geneSymbol = nesDataset.getRowMetadata().get(0).getValue(i);
                List<Object> probes = symbolToProbes.get(geneSymbol);
                // Lists were filled in row order, so the first hairpin is the gene's earliest row.
                // Example: a gene with hairpins at rows 3 and 7 takes its annotations from row 3.
                Integer index = hairpinToRowIndex.get(probes.get(0));
                Object value = originalRowMetadata.getValue(index, columnName);
                // Null values are skipped, leaving the destination cell at its initial value.
                if (value != null) {
                    destMetadata.setValue(i, columnName, value);
                }
            }
        }

        // Each gene row receives its full hairpin list as a List-typed value; the "Text Visible"
        // property is set to null.
        Vector hairpinVector = MetadataUtil.addRowVector(destMetadata, hairpinField, List.class);
        hairpinVector.setProperty("Text Visible", null);
        int rows = nesDataset.getRowCount();
        for (int i = 0; i < rows; ++i) {
            Object geneSymbol = nesDataset.getRowMetadata().get(0).getValue(i);
            List<Object> probes = symbolToProbes.get(geneSymbol);
            hairpinVector.setValue(i, probes);
        }
    }

    /**
     * Opens a report table model in its own window, grouping its columns under per-comparison
     * headers, and offers saving it to a file.
     */
    public static class ReportAction extends AbstractAction {

        private TableModel tableModel;
        private String name;
        private int numComparisons;
        private int tableColumnsPerComparison;

        /**
         * tableColumnsPerComparison is the width of each comparison block that follows the first
         * three columns.
         */
        private ReportAction(String name, TableModel tableModel, int numComparisons, int tableColumnsPerComparison) {
            super(name);
            this.name = name;
            this.tableModel = tableModel;
            this.numComparisons = numComparisons;
            this.tableColumnsPerComparison = tableColumnsPerComparison;
        }

        /**
         * The model must have at least 3 + numComparisons × tableColumnsPerComparison columns, or
         * getColumn fails.
         */
        public void actionPerformed(ActionEvent e) {
            SortableTable table = new SortableTable(tableModel);

            table.setShowSortOrderNumber(false);

            table.setNestedTableHeader(true);
            ((NestedTableHeader) table.getTableHeader()).setUseNativeHeaderRenderer(true);

            // Columns 0 to 2 form an unnamed group, and each comparison gets the next block.
            // Example: 2 comparisons of 4 columns give columns 3–6 under "Comparison 1" and 7–10
            // under "Comparison 2".
            TableColumnGroup all = new TableColumnGroup("");
            TableColumnGroup first = new TableColumnGroup("");
            first.add(table.getColumnModel().getColumn(0));
            first.add(table.getColumnModel().getColumn(1));
            first.add(table.getColumnModel().getColumn(2));
            all.add(first);
            int columnIndex = 3;
            for (int i = 0; i < numComparisons; i++) {
                TableColumnGroup group = new TableColumnGroup("Comparison " + (i + 1));
                for( int j=0; j<tableColumnsPerComparison; j++ ) {
                    group.add(table.getColumnModel().getColumn(columnIndex++));
                }
                all.add(group);
            }

            ((NestedTableHeader) table.getTableHeader()).addColumnGroup(all);

            // A new window is created on each invocation, so several copies of a report can be
            // open at once.
            GENEEWindow window = Application.createViewWindow(name);
            window.getContentPane().add(new JScrollPane(table));

            JToolBar toolBar = new JToolBar();
            toolBar.setBorderPainted(false);
            toolBar.setFloatable(false);
            toolBar.add(HeatMapToolBar.createButton(getSaveAction()));
            window.getContentPane().add(toolBar, BorderLayout.NORTH);

            window.pack();
            window.setVisible(true);
        }

        /**
         * Builds a fresh save action bound to this report's table model and name.
         */
        public Action getSaveAction() {
            AbstractAction saveAction = new AbstractAction("Save " + name + "\u2026") {

                public void actionPerformed(ActionEvent e) {
                    // A null file means the dialog was cancelled, and nothing is written.
                    File file = FileChooserUtil.showSaveDialog(UIUtil.getCurrentFrame());
                    if (file != null) {
                        FileOutputStream os = null;
                        try {
                            // Write errors are shown to the user, and a failure on close is ignored.
                            os = new FileOutputStream(file);
                            new TableModelWriter().write(tableModel, os);
                        } catch (IOException e1) {
                            UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "An error occurred saving the file " +
                                    file.getName() + ".");
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException x) {
                                }
                            }
                        }
                    }
                }
            };
            // Icon and tooltip are shown by the toolbar button created from this action.
            saveAction.putValue(SMALL_ICON, IconManager.loadIcon("16x16/43215.sc_savebasicas.png"));
            saveAction.putValue(SHORT_DESCRIPTION, "Save Report");
            return saveAction;
        }
    }

}
