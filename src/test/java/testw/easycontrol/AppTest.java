/*
 * Starts the main activity under Robolectric against a local ServerSocket that plays the server,
 * and checks the line protocol between them. Before each test the socket's port is written into
 * the "einstellungen" preferences. appStarten checks the greeting and "getlok" lines, sends two
 * loco lines and runs the main looper until the app lists both locos. The tests check that touches
 * on the seek bar and on the halt and direction regions send LOK lines, and that an incoming LOK
 * line moves the bar without an echo. The remaining tests need no server: they check how vseekbar
 * turns touches into values and where cl_stwfeld and cl_regler put their regions.
 */
package testw.easycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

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
import anywheresoftware.b4a.BA;

/** The app started through its main against a plain ServerSocket playing the server; then its rules. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	ServerSocket server;
	Socket socket;
	/**
	 * ein reads the lines the app sends; aus writes the server's lines and flushes after each
	 * print.
	 */
	BufferedReader ein;
	PrintStream aus;

	@Before
	public void starten() throws Exception {
		server = new ServerSocket(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("einstellungen", 0).edit()
				.putString("server", "127.0.0.1").putInt("port", server.getLocalPort()).commit();
	}

	@After
	public void beenden() throws Exception {
		// socket stays null in tests that never call appStarten.
		if (socket != null) socket.close();
		server.close();
	}

	main appStarten() throws Exception {
		main app = Robolectric.buildActivity(main.class).setup().get();
		// accept waits at most 10 s for the app and each read at most 5 s, so a silent app fails
		// the test instead of hanging it.
		server.setSoTimeout(10000);
		socket = server.accept();
		socket.setSoTimeout(5000);
		ein = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		aus = new PrintStream(socket.getOutputStream(), true);
		assertTrue(ein.readLine().startsWith("easycontrol;"));
		assertEquals("getlok", ein.readLine());
		// The first loco (address 3, 28 steps, "Testlok") is the one the regler shows afterwards.
		aus.print("NL;3;DCC;28;Testlok;?\nNL;4;MM;14;Zweite;?\n");
		long ende = System.currentTimeMillis() + 5000;
		// The app handles the reply on the main looper, which Robolectric runs only when idled;
		// the loop polls every 20 ms for up to 5 s, and the callers' assertions catch a timeout.
		while (app._loks.size() < 2 && System.currentTimeMillis() < ende) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return app;
	}

	static void beruehren(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is dispatched, at view-local coordinates.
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
		// Half of the bar width maps to half of 28 steps, so step 14 is sent for address 3 in
		// direction 0.
		beruehren((View) seek._cover.getObject(), seek._w / 2f, 5);
		assertEquals("LOK;3;14;0", ein.readLine());
		Region halt = (Region) app._regler._halt._abr.getObject();
		beruehren((View) app._regler._pnl.getObject(), halt.getBounds().centerX(), halt.getBounds().centerY());
		// Halt drops the step to 0 and keeps direction 0; the direction touch then sends direction
		// 1 at step 0.
		assertEquals("LOK;3;0;0", ein.readLine());
		Region richtung = (Region) app._regler._richtung._abr.getObject();
		beruehren((View) app._regler._pnl.getObject(), richtung.getBounds().centerX(), richtung.getBounds().centerY());
		assertEquals("LOK;3;0;1", ein.readLine());
	}

	@Test
	public void lokZeileBewegtLeisteOhneEcho() throws Exception {
		main app = appStarten();
		aus.print("LOK;3;7;1\n");
		long ende = System.currentTimeMillis() + 5000;
		while (app._regler._lok._v != 7 && System.currentTimeMillis() < ende) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, app._regler._lok._richtung);
		// The slider width is proportional to the step, w * 7 / 28; a 280 px bar, for example,
		// would give 70 px.
		assertEquals(app._regler._seek._w * 7 / 28, app._regler._seek._slider.getWidth());
		// Nothing may come back: readLine must time out after 500 ms, and any line it returns
		// fails the test through fail.
		socket.setSoTimeout(500);
		try {
			fail(ein.readLine());
		} catch (SocketTimeoutException e) {
		}
	}

	static void fail(String zeile) {
		throw new AssertionError("gesendet: " + zeile);
	}

	/** Receives a seek bar's ValueChanged event. */
	public static class Empfaenger {
		public final ArrayList<String> werte = new ArrayList<>();

		public void _leiste_valuechanged(int wert, boolean benutzer) {
			// The last field shows whether the Sender, set by the stub BA before it invokes the
			// sub, is the seek bar.
			werte.add(wert + "," + benutzer + "," + (BA.senderHolder.get() instanceof vseekbar));
		}
	}

	BA ba() {
		// The class name's package lets the stub Common resolve module names given as strings to
		// classes in testw.easycontrol.
		return new BA(null, RuntimeEnvironment.getApplication(), null, "testw.easycontrol.main");
	}

	@Test
	public void leisteBildetBeruehrungAufWertAbUndBegrenzt() throws Exception {
		Empfaenger e = new Empfaenger();
		vseekbar waagrecht = new vseekbar();
		waagrecht._initialize(ba(), e, "leiste", 280, 40, 28, false);
		// Action 0 at x 140 of 280 gives 140 px and value 14; the moves (action 2) to -50 and 1000
		// are clamped to 0 and 280 px, that is, values 0 and 28. Each of the three is reported as
		// a user change.
		waagrecht._cover_touch(0, 140, 5);
		assertEquals(140, waagrecht._slider.getWidth());
		waagrecht._cover_touch(2, -50, 5);
		assertEquals(0, waagrecht._slider.getWidth());
		waagrecht._cover_touch(2, 1000, 5);
		assertEquals(280, waagrecht._slider.getWidth());
		assertEquals(28, waagrecht._getvalue());
		assertEquals("[14,true,true, 0,true,true, 28,true,true]", e.werte.toString());
		vseekbar senkrecht = new vseekbar();
		senkrecht._initialize(ba(), e, "leiste", 40, 200, 100, true);
		// A vertical bar fills from the bottom: a touch at y 50 of 200 leaves a 150 px slider
		// starting at top 50. A touch above the bar fills it, and one below it empties it.
		senkrecht._cover_touch(0, 5, 50);
		assertEquals(150, senkrecht._slider.getHeight());
		assertEquals(50, senkrecht._slider.getTop());
		senkrecht._cover_touch(2, 5, -10);
		assertEquals(200, senkrecht._slider.getHeight());
		senkrecht._cover_touch(2, 5, 500);
		assertEquals(0, senkrecht._slider.getHeight());
		e.werte.clear();
		// setvalue(25) of 100 on 200 px gives 50 px and reports the change with benutzer false.
		senkrecht._setvalue(25);
		assertEquals(25, senkrecht._getvalue());
		assertEquals(50, senkrecht._slider.getHeight());
		assertEquals("[25,false,true]", e.werte.toString());
	}

	@Test
	public void reglerUndFeldRegionen() throws Exception {
		BA ba = ba();
		cl_stwfeld feld = new cl_stwfeld();
		feld._initialize(ba, 0, 0, 12, 1, 5, 5, 10, 0, "", 0, 500, 0, 0);
		Region r = (Region) feld._abr.getObject();
		assertTrue(r.contains(24, 14));
		assertFalse(r.contains(26, 10));
		assertFalse(r.contains(20, 16));
		cl_regler regler = new cl_regler();
		regler._initialize(ba);
		regler._pnl.Initialize(ba, "");
		regler._erstellen(100, feld);
		assertSame(regler, regler._pnl.getTag());
		assertSame(regler, regler._seek._clregler);
		assertNull(regler._lok);
		Region halt = (Region) regler._halt._abr.getObject(), richtung = (Region) regler._richtung._abr.getObject(),
				anzeige = (Region) regler._anzeige._abr.getObject();
		assertTrue(halt.contains(150, 150) && !halt.contains(350, 150) && !halt.contains(150, 50));
		assertTrue(richtung.contains(450, 150) && !richtung.contains(250, 150));
		assertTrue(anzeige.contains(550, 250) && !anzeige.contains(550, 150));
		assertEquals(598, regler._seek._w);
	}
}
