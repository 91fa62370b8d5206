// The start command (README): brings up the replacement server, launches the app's launcher activity
// with its Application under Robolectric, in AppRunner's sandbox (the host in which all of its jobs
// run), runs it until the screen settles, then prints the activity reached with the texts on screen
// and writes a screenshot (target/start.png).
package apphost;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		AppHost host = AppHost.launch();
		Activity first = host.top();
		host.runUntil(() -> host.top() != first, 5000);
		host.run(Long.getLong("settle", 2000));
		System.out.println("Activity: " + host.top().getClass().getName());
		System.out.println("Screen: " + host.screenText());
		File png = new File("target/start.png");
		host.screenshot(png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
		StubServer.stop();
	}
}
