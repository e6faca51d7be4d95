/*
 * Holds a Juzu application descriptor built once and shared through a getter.
 */
package org.welvelix.task.management;

import juzu.impl.plugin.application.descriptor.ApplicationDescriptor;

public class Application {

    private final ApplicationDescriptor descriptor;

    public Application() throws Exception {
        // Built by reading this class; any failure aborts construction.
        descriptor = ApplicationDescriptor.create(getClass());
    }

    public ApplicationDescriptor getDescriptor() {
        return descriptor;
    }
}
