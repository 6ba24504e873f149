/*
 * Creates a CompositionApplication on its own thread and opens the given file arguments in it.
 */
package com.jhlabs.ie;

class StartThread extends Thread {
    private String[] args;

    public StartThread(String[] args) {
        this.args = args;
    }

    public void run() {
        CompositionApplication app = new CompositionApplication();
        app.openFiles(args);
    }
}
