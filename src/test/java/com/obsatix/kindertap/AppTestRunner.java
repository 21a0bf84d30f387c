package com.obsatix.kindertap;

import javax.net.ssl.HttpsURLConnection;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric's runner with the server replacement running on this machine: started once per JVM,
 * before any app class loads, and the app pointed at it (app.api.url, app.sync.url, app.ws.url, verificaC19.keys.url).
 * Bound services are created for real. The server stays outside Robolectric's sandbox, so tests and the app share its one instance.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static final StubServer SERVER = new StubServer();

    /** The data every test starts from. */
    public static final String DATA = System.getProperty("stubserver.data", "stubs/stubserver/example-data.json");

    static {
        // The host binds real services, as Android does (App binds WSService).
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            SERVER.start(0, DATA);
            SERVER.setSystemProperties();
            // The device trusts the server's certificate (upload part URLs are https).
            HttpsURLConnection.setDefaultSSLSocketFactory(SERVER.clientSslContext().getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("server replacement did not start", e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Each test starts from the server's starting data. */
    @Override
    protected Statement methodBlock(FrameworkMethod method) {
        Statement test = super.methodBlock(method);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                SERVER.reset(DATA);
                test.evaluate();
            }
        };
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
