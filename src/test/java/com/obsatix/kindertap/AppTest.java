package com.obsatix.kindertap;

import com.obsatix.kindertap.utils.TestDatabases;

import org.junit.After;
import org.junit.runner.RunWith;

/** Base of the app's tests: the server replacement runs, and each test leaves no database open. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @After
    public void closeDatabases() throws Exception {
        TestDatabases.closeAll();
    }
}
