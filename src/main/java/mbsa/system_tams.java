/*
 * Shows the MasterControl controller's version and serial number in read-only fields and lets the
 * user edit five numeric settings, which are kept in mbsa.properties. The constructor builds every
 * component at absolute positions. anzeigen then loads the file into the shared props and fills
 * each field whose tmc_ key exists. The save button writes the fields back and stores the full
 * property set. The Intellibox dialog stores the same props object to the same file, so a save
 * from either dialog also rewrites the other's keys as they stand in memory.
 */
package mbsa;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Settings dialog for MasterControl; same layout as the Intellibox dialog, reaching the shared
 * props through mainstart.props with tmc_ keys.
 */
public class system_tams extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtVersion;
	private JTextField txtHw;
	private JTextField textField_2;
	private JTextField txtSeriennummer;
	private JTextField textkurz;
	private JTextField txt_s88;
	private JTextField txt_minmagnet;
	private JTextField txt_maxmagnet;
	private JTextField txtWeichenabfrage;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			system_tams dialog = new system_tams();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	
	public system_tams() {
		setTitle("MasterControl");
		setBounds(100, 100, 361, 391);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, positions come only from each setBounds call. The 361 by 391 bounds
		// set above must leave room for the lowest button at y 293.
		contentPanel.setLayout(null);
		
		txtVersion = new JTextField();
		// This placeholder stays until Version is called. The Hardware and MCU fields have no
		// setter and keep theirs.
		txtVersion.setText("???");
		txtVersion.setEditable(false);
		txtVersion.setColumns(10);
		txtVersion.setBounds(162, 11, 165, 20);
		contentPanel.add(txtVersion);
		
		JLabel label = new JLabel("Version");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(10, 11, 142, 14);
		contentPanel.add(label);
		
		JLabel label_1 = new JLabel("Hardware");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(10, 39, 142, 14);
		contentPanel.add(label_1);
		
		txtHw = new JTextField();
		txtHw.setText("???");
		txtHw.setEditable(false);
		txtHw.setColumns(10);
		txtHw.setBounds(162, 36, 165, 20);
		contentPanel.add(txtHw);
		
		textField_2 = new JTextField();
		textField_2.setText("???");
		textField_2.setEditable(false);
		textField_2.setColumns(10);
		textField_2.setBounds(162, 61, 165, 20);
		contentPanel.add(textField_2);
		
		JLabel label_2 = new JLabel("MCU");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(10, 64, 142, 14);
		contentPanel.add(label_2);
		
		txtSeriennummer = new JTextField();
		txtSeriennummer.setText("???");
		txtSeriennummer.setEditable(false);
		txtSeriennummer.setColumns(10);
		txtSeriennummer.setBounds(162, 86, 165, 20);
		contentPanel.add(txtSeriennummer);
		
		JLabel label_3 = new JLabel("Seriennummer");
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(10, 89, 142, 14);
		contentPanel.add(label_3);
		
		JLabel label_4 = new JLabel("Kurzschlussempfindlichkeit");
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setBounds(10, 148, 142, 14);
		contentPanel.add(label_4);
		
		textkurz = new JTextField();
		// These integer_document objects are built with the same two numbers as in the Intellibox
		// dialog; changing a pair here leaves the other dialog's field unchanged.
		textkurz.setDocument(new integer_document(100,1000));
		textkurz.setColumns(10);
		textkurz.setBounds(162, 145, 165, 20);
		contentPanel.add(textkurz);
		
		txt_s88 = new JTextField();
		txt_s88.setDocument(new integer_document(0,52));
		txt_s88.setColumns(10);
		txt_s88.setBounds(162, 170, 165, 20);
		contentPanel.add(txt_s88);
		
		JLabel label_5 = new JLabel("S88 Module");
		label_5.setHorizontalAlignment(SwingConstants.RIGHT);
		label_5.setBounds(10, 173, 142, 14);
		contentPanel.add(label_5);
		
		txt_minmagnet = new JTextField();
		txt_minmagnet.setDocument(new integer_document(0,20));
		txt_minmagnet.setColumns(10);
		txt_minmagnet.setBounds(162, 195, 165, 20);
		contentPanel.add(txt_minmagnet);
		
		JLabel label_6 = new JLabel("Minimale Magnetschaltzeit");
		label_6.setHorizontalAlignment(SwingConstants.RIGHT);
		label_6.setBounds(10, 198, 142, 14);
		contentPanel.add(label_6);
		
		txt_maxmagnet = new JTextField();
		txt_maxmagnet.setDocument(new integer_document(2,510));
		txt_maxmagnet.setColumns(10);
		txt_maxmagnet.setBounds(162, 220, 165, 20);
		contentPanel.add(txt_maxmagnet);
		
		JLabel label_7 = new JLabel("Maximale Magnetschaltzeit");
		label_7.setHorizontalAlignment(SwingConstants.RIGHT);
		label_7.setBounds(10, 223, 142, 14);
		contentPanel.add(label_7);
		
		// Both buttons are created disabled, with no action listener attached.
		JButton button = new JButton("Lesen");
		button.setEnabled(false);
		button.setBounds(27, 264, 125, 23);
		contentPanel.add(button);
		
		JButton button_1 = new JButton("Schreiben");
		button_1.setEnabled(false);
		button_1.setBounds(162, 264, 125, 23);
		contentPanel.add(button_1);
		
		JLabel lblWeichenabfrage = new JLabel("Weichenabfrage");
		lblWeichenabfrage.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWeichenabfrage.setBounds(20, 123, 132, 14);
		contentPanel.add(lblWeichenabfrage);
		
		txtWeichenabfrage = new JTextField();
		txtWeichenabfrage.setDocument(new integer_document(0,2041));
		txtWeichenabfrage.setBounds(162, 120, 165, 20);
		contentPanel.add(txtWeichenabfrage);
		txtWeichenabfrage.setColumns(10);
		
		JButton btnNewButton = new JButton("Einstellungen speichern");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// The tmc_ prefix keeps these entries apart from the ib_ ones in the shared props.
				// Each key must match the one anzeigen reads.
				mainstart.props.put("tmc_weichenanfrage",txtWeichenabfrage.getText());
				mainstart.props.put("tmc_kurzschluss",textkurz.getText());
				mainstart.props.put("tmc_s88",txt_s88.getText());
				mainstart.props.put("tmc_min_magnet",txt_minmagnet.getText());
				mainstart.props.put("tmc_max_magnet",txt_maxmagnet.getText());
				
				// FileWriter replaces the file's contents, and try-with-resources closes the
				// writer even if store throws; the IOException branch then reports the failure.
				try (Writer writer = new FileWriter("mbsa.properties")) {
					mainstart.props.store(writer, "MBSA");
					writer.close();
					// The success message appears only after store returns without an exception.
					JOptionPane.showMessageDialog(null, "Erfolgreich gespeichert...","Speichern",JOptionPane.WARNING_MESSAGE);	
				} catch (IOException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, "Speichern fehlgeschlagen...","Speichern",JOptionPane.WARNING_MESSAGE);
				}
				// Runs after either outcome and lists every property currently held, whichever
				// dialog put it there, on standard output.
				mainstart.props.list(System.out);
				
				
			}
		});
		btnNewButton.setBounds(27, 293, 260, 23);
		contentPanel.add(btnNewButton);

	}
	/**
	 * Reloads the file on each call and merges it into mainstart.props, so file values override
	 * in-memory ones with the same key. It then copies each tmc_ value found into its field and
	 * leaves fields with no stored key as they were. A missing or unreadable file throws before
	 * any field is set, and the catch at the end swallows it.
	 */
	public void anzeigen() {
		try {
		Reader reader = new FileReader("mbsa.properties");
		mainstart.props.load(reader);
		reader.close();
		if (mainstart.props.containsKey("tmc_weichenanfrage")) {
			String cc = mainstart.props.getProperty("tmc_weichenanfrage");
			txtWeichenabfrage.setText(cc);
		}
		if (mainstart.props.containsKey("tmc_kurzschluss")) {
			String cc = mainstart.props.getProperty("tmc_kurzschluss");
			textkurz.setText(cc);
		}
		if (mainstart.props.containsKey("tmc_s88")) {
			String cc = mainstart.props.getProperty("tmc_s88");
			txt_s88.setText(cc);
		}
		if (mainstart.props.containsKey("tmc_min_magnet")) {
			String cc = mainstart.props.getProperty("tmc_min_magnet");
			txt_minmagnet.setText(cc);
		}
		if (mainstart.props.containsKey("tmc_max_magnet")) {
			String cc = mainstart.props.getProperty("tmc_max_magnet");
			txt_maxmagnet.setText(cc);			
		}
	}catch (Exception e) {}			
	}
	/**
	 * These setters only change what is displayed; nothing here reaches mainstart.props or the
	 * file.
	 */
	public void Version (String t) {txtVersion.setText(t);}
	public void Seriennummer (String t) {txtSeriennummer.setText(t);}
}
