/*
 * Keeps an in-memory list of benutzerklasse entries and shows it to Swing tables as a read-only
 * four-column model. addBenutzer and removeBenutzer change the list and then send each registered
 * listener an INSERT or DELETE event for the affected row. elemsenden turns one row into a
 * semicolon-separated record.
 */
package mbsa;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class modelbenutzer implements TableModel {
	private Vector<benutzerklasse> benutzer = new Vector<benutzerklasse>();
	private Vector<TableModelListener> listenerstable = new Vector<TableModelListener>();
	/**
	 * The new entry is always the last row, so the event covers only that index: with three
	 * entries already present, it reports row 3.
	 */
	public void addBenutzer(String n,int id,String ip) {
		benutzerklasse ben = new benutzerklasse(n,id);
		ben.setName(n);
		ben.setIP(ip);
		benutzer.add(ben);
		int index = benutzer.size()-1;
		TableModelEvent e = new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
		int n2 = listenerstable.size();
		for (int x=0;x<n2;x++) {listenerstable.get(x).tableChanged(e);}		
	}
	/**
	 * Only the first entry with a matching ID is removed; if none matches, nothing changes and no
	 * event is sent. The DELETE event carries k, the position the row held.
	 */
	public void removeBenutzer (int id) {
		for (int k=0;k<benutzer.size();k++) {
			int la = benutzer.get(k).getID();
			if (la == id) {
				benutzer.remove(k);
				TableModelEvent e = new TableModelEvent(this, k, k, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
				int n = listenerstable.size();
				for (int x=0;x<n;x++) {listenerstable.get(x).tableChanged(e);}
				return;
			}
		}
	}
	/**
	 * Yields "addben;name;ip;angemeldet"; the ID is not included. An index outside 0..size-1 makes
	 * Vector.get throw.
	 */
	public String elemsenden(int index) {
		benutzerklasse ben = benutzer.get(index);
		return String.format("%s;%s;%s;%s","addben",ben.getName(),ben.getIP(),ben.getAngemeldet());
	}
	
	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getRowCount() {
		return benutzer.size();
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return "ID";
		case 1:
			return "Name";
		case 2:
			return "Angemeldet seit";
		case 3:
			return "IP";
		}
		return null;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		benutzerklasse ben = benutzer.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return ben.getID();
		case 1:
			return ben.getName();
		case 2:
			return ben.getAngemeldet();
		case 3:
			return ben.getIP();
		}
		return null;
	}

	@Override
	public Class<String> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		}
		return null;
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		listenerstable.add(l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		listenerstable.remove(l);		
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Writes straight into the entry without sending any event. Column 0 needs an Integer for the
	 * int cast.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		benutzerklasse ben = benutzer.get(rowIndex);
		switch (columnIndex) {
		case 0:
			ben.setID((int) aValue);
			break;
		case 1:
			ben.setName((String)aValue);
			break;
		case 2:
			ben.setAngemeldet((String)aValue);
			break;
		case 3:
			ben.setIP((String)aValue);
			break;
		}		
	}
}
