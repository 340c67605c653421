// Stand-in for the heat-map host's org.tornenex.genee.application.History: the operation and
// parameters a result came from.
package org.tornenex.genee.application;

import java.util.HashMap;
import java.util.Map;

public class History {
    private final Map<String, Object> parameters;

    public History(Map<String, Object> parameters) {
        this.parameters = new HashMap<String, Object>(parameters);
    }

    public String getOperation() {
        return String.valueOf(parameters.get("Operation"));
    }
}
