/*
 * Starts the stand-in for the shop's server (ShopServer) when a test run starts; surefire is
 * configured with this listener.
 */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		ShopServer.start();
	}
}
