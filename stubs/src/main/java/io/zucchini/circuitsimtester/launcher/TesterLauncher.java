/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.launcher;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.TestPlan;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

/** Runs a tester's suites on the circuits in the current folder and reports what failed. */
public class TesterLauncher
{
    /** Runs the tests as run() does, then exits 0 only when nothing failed. */
    public static void launch(final String packageName, final String[] args)
    {
        System.exit(run(packageName, args, System.out) == 0 ? 0 : 1);
    }

    /**
     * Runs every test class of the package, or with arguments only the classes of the package
     * they name, such as NANDTests; prints each failure and a closing count to out, and returns
     * the number of failures.
     */
    public static int run(final String packageName, final String[] args, final PrintStream out)
    {
        final List<DiscoverySelector> selectors = new ArrayList<>();
        if (args.length == 0) selectors.add(DiscoverySelectors.selectPackage(packageName));
        Arrays.stream(args).forEach(name -> selectors.add(DiscoverySelectors.selectClass(packageName + "." + name)));

        final int[] passedFailed = new int[2];
        final TestExecutionListener listener = new TestExecutionListener()
        {
            private TestPlan plan;

            @Override
            public void testPlanExecutionStarted(final TestPlan testPlan)
            {
                plan = testPlan;
            }

            @Override
            public void executionFinished(final TestIdentifier test, final TestExecutionResult result)
            {
                if (result.getStatus() == TestExecutionResult.Status.SUCCESSFUL)
                {
                    if (test.isTest()) ++passedFailed[0];
                    return;
                }
                ++passedFailed[1];
                String name = test.getDisplayName();
                for (TestIdentifier parent = plan.getParent(test).orElse(null); parent != null && parent.getParentId().isPresent();
                     parent = plan.getParent(parent).orElse(null))
                    name = parent.getDisplayName() + " > " + name;
                out.println("FAILED " + name + ": " + result.getThrowable().map(Throwable::getMessage).orElse(""));
            }
        };
        LauncherFactory.create().execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener);
        out.println(passedFailed[0] + " passed, " + passedFailed[1] + " failed");
        return passedFailed[1];
    }
}
