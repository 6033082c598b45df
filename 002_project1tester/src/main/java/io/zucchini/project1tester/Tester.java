/*
 * Hands this class's package name and the command-line arguments to TesterLauncher.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.launcher.TesterLauncher;

/**
 * CircuitSim tester entrypoint.
 */
public class Tester {

    public static void main(String[] args) {
        TesterLauncher.launch(Tester.class.getPackage().getName(), args);
    }

}
