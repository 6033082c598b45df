/*
 * Entry point that hands this package's name and the command-line arguments to TesterLauncher.
 */
package io.zucchini.hw4tester;

import io.zucchini.circuitsimtester.launcher.TesterLauncher;

public class Tester
{
    public static void main(final String[] args)
    {
        TesterLauncher.launch(Tester.class.getPackage().getName(), args);
    }
}
