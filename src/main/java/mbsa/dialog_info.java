/*
 * Shows a read-only list of release notes in a scrolling text area inside a dialog titled "Info".
 * The constructor builds the whole layout, and main opens the dialog on its own.
 */
package mbsa;

import java.awt.BorderLayout;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class dialog_info extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JPanel contentPanel = new JPanel();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			dialog_info dialog = new dialog_info();
			// DISPOSE_ON_CLOSE releases the dialog's resources when it closes, rather than only
			// hiding it.
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public dialog_info() {
		setTitle("Info");
		setBounds(100, 100, 660, 399);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		JScrollPane scrollPane = new JScrollPane();
		// Each group holds only the scroll pane, with a preferred size of 424 by 252 and
		// Short.MAX_VALUE as its maximum, so it grows to fill the panel.
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 424, Short.MAX_VALUE)
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
		);
		
		JTextArea txtrVersionTesteintrag = new JTextArea();
		// The text is set once and cannot be edited. Its lines are separated by \r\n.
		txtrVersionTesteintrag.setEditable(false);
		txtrVersionTesteintrag.setText("V2.20\r\nSystemeinstellungen hinzugefügt\r\nMaximale Adresse der Weichenabfrage,Magnetschaltdauer und S88-Module einstellbar\r\nSynchronisierung der Lokfunktionsicons\r\n\r\nV2.17\r\nStellwerk, Benutzerkommunikation und Fehlerbehebung.\r\n\r\nV2.02\r\nFahrstufen und Funktionen werden an die MasterControl per Bytes übertragen.\r\nAbfrage der Weichenlage zur MC geändert.\r\n\r\nV2.00\r\nErstes Release (Testversion)");
		scrollPane.setViewportView(txtrVersionTesteintrag);
		// The GroupLayout was built for contentPanel, so it must be installed on that same panel.
		contentPanel.setLayout(gl_contentPanel);
	}

}
