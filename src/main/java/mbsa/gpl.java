/*
 * Modal license dialog that blocks its caller until one of two buttons is pressed, because the
 * window close button does nothing. Accepting records the gpl key in the shared mainstart.props,
 * writes all properties to the file, and closes the dialog. A failed write shows a warning, but
 * the dialog still closes. Rejecting ends the JVM.
 */
package mbsa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Lizenzdialog: zeigt die Lizenzbedingungen. Mit "Akzeptieren" wird der Schlüssel gpl in
 * mbsa.properties gespeichert, "Ablehnen" beendet das Programm.
 */
public class gpl extends JDialog {

	private static final long serialVersionUID = 1L;

	public gpl() {
		// Being modal, showing this dialog blocks the calling code until dispose runs.
		setModal(true);
		setBounds(100, 100, 520, 340);
		// Without this, closing the window would bypass both choices.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		JTextArea txtLizenz = new JTextArea();
		txtLizenz.setEditable(false);
		// Word wrapping keeps the long paragraphs inside the visible width, so only vertical
		// scrolling is needed.
		txtLizenz.setLineWrap(true);
		txtLizenz.setWrapStyleWord(true);
		txtLizenz.setText("MBSA-Server\r\n\r\n"
				+ "Dieses Programm ist freie Software. Sie können es unter den Bedingungen der GNU General Public License, "
				+ "wie von der Free Software Foundation veröffentlicht, weitergeben und/oder modifizieren, entweder gemäß "
				+ "Version 3 der Lizenz oder (nach Ihrer Wahl) jeder späteren Version.\r\n\r\n"
				+ "Die Veröffentlichung dieses Programms erfolgt in der Hoffnung, dass es Ihnen von Nutzen sein wird, aber "
				+ "OHNE IRGENDEINE GARANTIE, sogar ohne die implizite Garantie der MARKTREIFE oder der VERWENDBARKEIT FÜR "
				+ "EINEN BESTIMMTEN ZWECK. Details finden Sie in der GNU General Public License.\r\n\r\n"
				+ "Sie sollten eine Kopie der GNU General Public License zusammen mit diesem Programm erhalten haben. "
				+ "Wenn nicht, siehe <http://www.gnu.org/licenses/>.");
		getContentPane().add(new JScrollPane(txtLizenz), BorderLayout.CENTER);
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton btnAkzeptieren = new JButton("Akzeptieren");
		btnAkzeptieren.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The value is set in memory first, so it holds for this run even if saving fails.
				mainstart.props.put("gpl", "akzeptiert");
				try {
					// The relative name resolves against the working directory, and store rewrites
					// the whole file with every property, not just gpl.
					Writer writer = new FileWriter("mbsa.properties");
					mainstart.props.store(writer, "MBSA");
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, "Speichern fehlgeschlagen...", "Speichern", JOptionPane.WARNING_MESSAGE);
				}
				// This runs after success and failure alike.
				dispose();
			}
		});
		buttonPane.add(btnAkzeptieren);
		JButton btnAblehnen = new JButton("Ablehnen");
		btnAblehnen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The process exits with status 0 even though the license was refused.
				System.exit(0);
			}
		});
		buttonPane.add(btnAblehnen);
	}
}
