// Stand-in for the heat-map host's org.tornenex.genee.application.ComponentCustomizer: sets up the
// view of a result.
package org.tornenex.genee.application;

import java.awt.Component;

public interface ComponentCustomizer {

    void customize(Component c);

    boolean inherits();
}
