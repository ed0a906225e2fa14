/*
 * Drives the app's main activity under Robolectric against a ServerSocket on a free port, whose
 * address is committed to the "einstellungen" preferences before each test. appStarten builds the
 * activity, accepts its one connection and checks the two lines the app sends first. It then
 * answers with two loco lines and pumps the main looper until both are in _loks. The tests then
 * read what the app writes through ein and reply through aus. The socket and the server are closed
 * after each test.
 */
package lanviza.redbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Region;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** This app's jobs through its main against a plain ServerSocket playing the redbox server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Bound to port 0 so the system picks a free port; that port reaches the app only through the
	 * preferences written in starten.
	 */
	ServerSocket server;
	/**
	 * Set only by appStarten, so it stays null in a test that never calls it.
	 */
	Socket socket;
	BufferedReader ein;
	PrintStream aus;

	@Before
	public void starten() throws Exception {
		server = new ServerSocket(0);
		// Committed before any activity is built, so server and port are in place when the app
		// connects.
		RuntimeEnvironment.getApplication().getSharedPreferences("einstellungen", 0).edit()
				.putString("server", "127.0.0.1").putInt("port", server.getLocalPort()).commit();
	}

	@After
	public void beenden() throws Exception {
		// The null check covers tests in which no connection was accepted.
		if (socket != null) socket.close();
		server.close();
	}

	main appStarten() throws Exception {
		main app = Robolectric.buildActivity(main.class).setup().get();
		// accept gives up after 10 seconds with a SocketTimeoutException instead of hanging the
		// test.
		server.setSoTimeout(10000);
		socket = server.accept();
		// Every later readLine fails after 5 seconds instead of blocking, so a line the app never
		// sends fails the test.
		socket.setSoTimeout(5000);
		ein = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// With autoflush, each print whose text holds a newline is flushed at once, so the app
		// gets the lines without an explicit flush.
		aus = new PrintStream(socket.getOutputStream(), true);
		// The first line only has to begin with "redbox;", while the second must be exactly
		// "getlok"; reading them also fixes their order.
		assertTrue(ein.readLine().startsWith("redbox;"));
		assertEquals("getlok", ein.readLine());
		// The answer to getlok: loco 3, DCC, 28 steps, named Testlok, then loco 4, MM, 14 steps,
		// named Zweite.
		aus.print("NL;3;DCC;28;Testlok;?\nNL;4;MM;14;Zweite;?\n");
		// Work queued for the main thread runs only when the looper is idled, so it is idled every
		// 20 ms for up to 5 seconds; if the lines never arrive, the loop just ends and the asserts
		// fail.
		long ende = System.currentTimeMillis() + 5000;
		while (app._loks.size() < 2 && System.currentTimeMillis() < ende) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return app;
	}

	/**
	 * Sends only ACTION_DOWN at (x, y) in the view's coordinates with no matching up event, so the
	 * tests expect the app to act on the down alone.
	 */
	static void beruehren(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void startZeigtReglerUndFuelltLoks() throws Exception {
		main app = appStarten();
		assertEquals(2, app._loks.size());
		assertEquals(3, app._regler._lok._adresse);
		assertEquals("Testlok", app._regler._lok._bezeichnung);
		assertEquals(28, app._regler._seek._maxv);
		assertTrue(((View) app._regler._pnl.getObject()).isShown());
	}

	@Test
	public void leisteHaltUndRichtungFahrenDieLok() throws Exception {
		main app = appStarten();
		vseekbar seek = app._regler._seek;
		// A touch at half the cover's width sets the bar to 14, half of 28, and the app sends
		// speed 14, direction 0, for loco 3.
		beruehren((View) seek._cover.getObject(), seek._w / 2f, 5);
		assertEquals("LOK;3;14;0", ein.readLine());
		assertEquals(14, seek._getvalue());
		// Each button keeps its touch area as a Region in _abr; touching the panel at the centre
		// of that region hits that button.
		Region halt = (Region) app._regler._halt._abr.getObject();
		beruehren((View) app._regler._pnl.getObject(), halt.getBounds().centerX(), halt.getBounds().centerY());
		assertEquals("LOK;3;0;0", ein.readLine());
		Region richtung = (Region) app._regler._richtung._abr.getObject();
		beruehren((View) app._regler._pnl.getObject(), richtung.getBounds().centerX(), richtung.getBounds().centerY());
		assertEquals("LOK;3;0;1", ein.readLine());
	}

	@Test
	public void lokZeileBewegtLeisteOhneEcho() throws Exception {
		main app = appStarten();
		// A server line for loco 3: speed 7, direction 1.
		aus.print("LOK;3;7;1\n");
		long ende = System.currentTimeMillis() + 5000;
		while (app._regler._lok._v != 7 && System.currentTimeMillis() < ende) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, app._regler._lok._richtung);
		// The slider width follows _w * 7 / 28 in integer division; with _w 280 it would be 70
		// pixels.
		assertEquals(app._regler._seek._w * 7 / 28, app._regler._seek._slider.getWidth());
		// Half a second without a line counts as no echo: the timeout is caught and passes, while
		// any line read fails through fail.
		socket.setSoTimeout(500);
		try {
			fail(ein.readLine());
		} catch (SocketTimeoutException e) {
		}
	}

	/**
	 * Takes the line read, so the failure message shows what the app sent.
	 */
	static void fail(String zeile) {
		throw new AssertionError("gesendet: " + zeile);
	}
}
