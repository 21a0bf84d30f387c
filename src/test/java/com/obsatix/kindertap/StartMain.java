package com.obsatix.kindertap;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README): runs StartApp through JUnitCore, which is the host's part: Robolectric
 * creates App from the manifest and AppTestRunner starts the server replacement. Argument: the
 * folder for the screen's PNG.
 */
public class StartMain {

    public static void main(String[] args) {
        System.setProperty("start.out", args.length > 0 ? args[0] : "target/start");
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        AppTestRunner.SERVER.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
