// Backend stand-in (for the app's real HTTP backend): a JUnit run listener (registered with
// surefire) that starts the stand-in once before any test runs.
package backend;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // TLS sets up its curve tables once per JVM; do it now, with the JDK's own providers, before
        // Robolectric puts Conscrypt first (Conscrypt rejects the JDK's binary curves).
        SSLContext.getDefault().createSSLEngine();
        Backend.start();
    }
}
