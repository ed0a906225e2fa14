/*
 * Holds weichenklasse entries in insertion order and shows them to Swing tables as a read-only
 * four-column model. The TableModel methods use 0-based rows, while getWeiche, setSperre and
 * setColor take a 1-based number and subtract one. addWeiche, setSperre and setColor each send
 * every registered listener a TableModelEvent for the one row they touch, so an attached table
 * redraws that row.
 */
package mbsa;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class modelweichen implements TableModel {
	private Vector<weichenklasse> weichen = new Vector<weichenklasse>();	
	private Vector<TableModelListener> listenerstable = new Vector<TableModelListener>();

	/**
	 * The added entry always lands at size-1, which is the row the INSERT event names.
	 */
	public void addWeiche ( weichenklasse weiche) {
		weichen.add(weiche);
		int index = weichen.size()-1;
		TableModelEvent e = new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
		int n = listenerstable.size();
		for (int x=0;x<n;x++) {listenerstable.get(x).tableChanged(e);}		
	
	}
 

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getRowCount() {
		return weichen.size();
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return "Adresse";
		case 1:
			return "Format";
		case 2:
			return "Stellung";
		case 3:
			return "Sperre";
		}
		return null;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		weichenklasse weiche = weichen.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return weiche.getAdresse();
		case 1:
			return weiche.getFormat();
		// The Stellung column reads getColor2, while setValueAt and setColor write through
		// setColor.
		case 2:
			return weiche.getColor2();
		case 3:
			return weiche.getSperre();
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

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		weichenklasse weiche = weichen.get(rowIndex);
		switch (columnIndex) {
		case 0:
			weiche.setAdresse((String)aValue);
			break;
		case 1:
			weiche.setFormat((String)aValue);
			break;
		case 2:
			weiche.setColor((String)aValue);
			break;
		case 3:
			weiche.setSperre((String)aValue);
			break;
		}		
	}

	
	
	/**
	 * Takes a 1-based number, so getWeiche(1) returns row 0. A value of 0 or a value above
	 * getSize() makes Vector.get throw.
	 */
	public weichenklasse getWeiche(Integer ind) {
		return weichen.get(ind-1);
	}
	public Integer getSize() {
		return weichen.size();
	}
	/**
	 * Sets the Sperre value of entry index2, counted from 1, and sends an UPDATE for row index2-1.
	 * For example, index2 = 5 refreshes row 4.
	 */
	public void setSperre(Integer index2, String aValue) {
		weichen.get(index2-1).setSperre(aValue);
		TableModelEvent e = new TableModelEvent(this, index2-1, index2-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);
		int n = listenerstable.size();
		for (int x=0;x<n;x++) {
			listenerstable.get(x).tableChanged(e);
		}
	}


/**
 * Follows the same pattern as setSperre, but for the colour value, which the table reads back
 * through getColor2.
 */
public void setColor(Integer index2, String aValue) {
	weichen.get(index2-1).setColor(aValue);
	TableModelEvent e = new TableModelEvent(this, index2-1, index2-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);
	int n = listenerstable.size();
	for (int x=0;x<n;x++) {
		listenerstable.get(x).tableChanged(e);
	}
}
}
