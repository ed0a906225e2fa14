import static org.robolectric.Shadows.shadowOf;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.os.Looper;


/**
 * Runs an app (-Dapp=testw.easycontrol or lanviza.redbox) under Robolectric against a server
 * (-Dserver, -Dport) for -Ddauer seconds, printing what its controller shows. Skipped without -Dapp.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	@SuppressWarnings("unchecked")
	public void starten() throws Exception {
		String app = System.getProperty("app");
		Assume.assumeNotNull(app);
		ShadowLog.stream = System.out;
		RuntimeEnvironment.getApplication().getSharedPreferences("einstellungen", 0).edit()
				.putString("server", System.getProperty("server", "127.0.0.1"))
				.putInt("port", Integer.getInteger("port", 12345)).commit();
		Robolectric.buildActivity((Class<? extends Activity>) Class.forName(app + ".main")).setup();
		long ende = System.currentTimeMillis() + 1000L * Integer.getInteger("dauer", 60);
		while (System.currentTimeMillis() < ende) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
