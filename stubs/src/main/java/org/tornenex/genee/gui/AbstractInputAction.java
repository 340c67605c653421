// Stand-in for the heat-map host's org.tornenex.genee.gui.AbstractInputAction: an action that asks
// for its parameters in a dialog, runs off the event thread and hands its result to the host.
package org.tornenex.genee.gui;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;
import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.History;
import org.tornenex.genee.gui.parameters.HiddenInputLabel;
import org.tornenex.genee.gui.parameters.InputParameter;

public abstract class AbstractInputAction extends AbstractAction {
    private final InputPanelBuilder inputPanelBuilder = new InputPanelBuilder();

    public AbstractInputAction(String name) {
        super(name);
    }

    /**
     * The last flag (whether the parameter is an advanced one) makes no difference here.
     */
    public void addParameter(String name, InputParameter parameter, boolean advanced) {
        inputPanelBuilder.add(name, parameter, true);
    }

    public void addParameter(HiddenInputLabel label, InputParameter parameter, boolean advanced) {
        inputPanelBuilder.add(label.getText(), parameter, false);
    }

    public InputPanelBuilder getInputPanelBuilder() {
        return inputPanelBuilder;
    }

    public void notifyHidden() {
    }

    public boolean beforeWindowShown() {
        return true;
    }

    protected abstract MutableTreeNode execute(Map<String, Object> map, ProgressNotifier status) throws Exception;

    public History getHistory(Map<String, Object> map) {
        return new History(map);
    }

    public void actionPerformed(ActionEvent e) {
        if (!beforeWindowShown() || !inputPanelBuilder.showDialog(UIUtil.getCurrentFrame(), (String) getValue(NAME))) {
            notifyHidden();
            return;
        }
        final Map<String, Object> map = inputPanelBuilder.getValues();
        map.put("dataset", Application.getProject().getOriginalDataset());
        map.put("Operation", getValue(NAME));
        new SwingWorker<MutableTreeNode, Void>() {
            @Override
            protected MutableTreeNode doInBackground() throws Exception {
                return AbstractInputAction.this.execute(map, new ProgressNotifier() {
                });
            }

            @Override
            protected void done() {
                notifyHidden();
                try {
                    Application.show(get());
                } catch (InterruptedException x) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException x) {
                    UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), x.getCause().getMessage());
                }
            }
        }.execute();
    }
}
