/*
 * Portlet entry point that runs the Juzu application named by a fixed package string.
 */
package org.welvelix.task.management;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

public class ManagementPortlet extends JuzuPortlet {

    @Override
    protected String getApplicationName(PortletConfig config) {
        return "org.welvelix.task.management";
    }
}
