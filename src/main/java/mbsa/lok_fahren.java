/*
 * Driving window for one locomotive. Slider moves and direction clicks are first written into the
 * lokklasse, then sent as an XLok message that mainstart.by builds from it, and then the label is
 * refreshed. The slider range comes from the locomotive's speed step mode. Closing the window
 * clears the locomotive's fenster reference.
 */
package mbsa;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Fahrfenster einer Lok: Fahrstufe über die Stufen ihres Fahrstufenmodus und Richtung. Jede
 * Änderung geht als XLok an die Zentrale und über com_schreiben an die Clients.
 */
public class lok_fahren extends JFrame {

	private static final long serialVersionUID = 1L;
	private lokklasse lok;
	private JSlider slFahrstufe;
	private JLabel lblFahrstufe;
	private JButton btnRichtung;

	public lok_fahren(lokklasse xlok) {
		lok = xlok;
		setTitle("Lok " + lok.getAdresse() + " " + lok.getName());
		setBounds(150, 150, 320, 160);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// Clearing fenster means the lokklasse no longer refers to this window after it is
				// disposed.
				lok.fenster = null;
			}
		});
		getContentPane().setLayout(new BorderLayout());
		// A non-numeric stored step throws NumberFormatException. A stored step above the mode's
		// maximum makes JSlider throw IllegalArgumentException.
		slFahrstufe = new JSlider(0, maxFahrstufe(), Integer.parseInt(lok.getFS()));
		slFahrstufe.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// This fires for every intermediate value while dragging, so each step along the
				// way is sent.
				lok.setFS(String.valueOf(slFahrstufe.getValue()));
				senden();
			}
		});
		getContentPane().add(slFahrstufe, BorderLayout.CENTER);
		lblFahrstufe = new JLabel();
		getContentPane().add(lblFahrstufe, BorderLayout.NORTH);
		btnRichtung = new JButton("Richtung");
		btnRichtung.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// "1" becomes "0", and any other value, including "0", becomes "1".
				lok.setRichtung(lok.getRichtung().equals("1") ? "0" : "1");
				senden();
			}
		});
		getContentPane().add(btnRichtung, BorderLayout.SOUTH);
		anzeigen();
	}

	/** Höchste Fahrstufe, wie byteklasse.get_XLok sie für den Fahrstufenmodus liest. */
	private int maxFahrstufe() {
		switch (lok.getFahrstufenmode()) {
		// A list of n entries gives a top step of n - 1. An unknown mode gives a range of 0 to 0.
		case "14": return mainstart.by.listfs14.length - 1;
		case "28": return mainstart.by.listfs28.length - 1;
		case "126": return 126;
		case "27": case "27a": case "27A": case "27b": case "27B": return mainstart.by.listfs27.length - 1;
		default: return 0;
		}
	}

	/**
	 * The locomotive's fields are updated before this is called, so get_XLok reads the new step
	 * and direction.
	 */
	private void senden() {
		mainstart.Senden_system_byte(mainstart.by.get_XLok(lok), mainstart.by.XLok, new String[] { "lok", lok.getAdresse(), "0" });
		anzeigen();
	}

	private void anzeigen() {
		lblFahrstufe.setText("Fahrstufe " + lok.getFS() + " / Richtung " + lok.getRichtung());
	}
}
