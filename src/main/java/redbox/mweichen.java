/*
 * Adapts a list of weichenklasse objects to Swing's TableModel so a JTable can show each one as a
 * row with four read-only text columns. addWeiche, setSperre and setColor change the shared list
 * and then send an INSERT or UPDATE event for the affected row to every registered
 * TableModelListener. getValueAt and the column methods answer the table's reads from that same
 * list. Rows passed in by the table are 0-based, while getWeiche, setSperre and setColor take
 * 1-based positions.
 */
package redbox;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class mweichen implements TableModel {

    /**
     * Row i of the table is element i of this list, in insertion order; adding the same object
     * twice gives two rows.
     */
    private Vector<weichenklasse> weichen = new Vector<weichenklasse>();
    private  Vector<TableModelListener> listenerstable = new Vector<TableModelListener>();



    public void addWeiche(weichenklasse weiche) {
        weichen.add(weiche);
        // The new element is always last, so with three existing rows the event covers row 3
        // alone.
        int index = weichen.size() - 1;
        TableModelEvent e = new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
         int n = listenerstable.size();
                for(int x = 0;x<n;x++){
                    listenerstable.get(x).tableChanged(e);
                }
    }



    public int getColumnCount() {
        return 4;
    }

    public int getRowCount() {
        return weichen.size();
    }

    public String getColumnName(int column) {

        switch (column) {
            case 0:
                return "Adresse";
            case 1:
                return "Format";
            case 2:
                return"Stellung";
            case 3:
                return "Sperre";
        }
        // Any column outside 0 to 3 gets a null name.
        return null;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        weichenklasse weiche = weichen.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return weiche.getAdresse();
            case 1:
                return weiche.getFormat();
            case 2:
                // Column 2 shows the label from getColor2 rather than the raw code, so a stored
                // "1" appears as "Gerade".
                return weiche.getColor2();
            case 3:
                return weiche.getSperre();
            default:
                return null;
        }
    }

    public Class<String> getColumnClass(int columnIndex) {


        switch(columnIndex) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            default:
                return null;
        }

    }

   public void addTableModelListener(TableModelListener l) {
       listenerstable.add(l);
    }

   public void removeTableModelListener(TableModelListener l) {
          listenerstable.remove(l);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {

        return   false;
    }

    /**
     * Column 2 here stores the raw code through setColor, not a label; a non-String value makes
     * the cast throw ClassCastException. Since isCellEditable returns false, a JTable does not
     * call this through cell editing.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        weichenklasse weiche = weichen.get(rowIndex);
        switch (columnIndex) {
            case 0:
                weiche.setAdresse((String) aValue);
                break;
            case 1:
                weiche.setFormat((String) aValue);
                break;
            case 2:
               weiche.setColor((String) aValue);
               break;
            case 3:
                weiche.setSperre((String) aValue);
                break;
            default:
                break;
        }
    }
    // index is 1-based
    public weichenklasse getWeiche(Integer ind)
    {return weichen.get(ind-1);
    }
    /**
     * Gives the same count as getRowCount, boxed as an Integer.
     */
    public Integer getSize(){
          return weichen.size();
    }

    /**
     * index2 is 1-based and is turned into the 0-based row, so setSperre(1, "1") changes and
     * reports row 0; an index2 of 0 throws before any event is sent.
     */
    public void setSperre(Integer index2,String aValue) {
        weichen.get(index2-1).setSperre(aValue);

                    TableModelEvent e = new TableModelEvent(this, index2-1, index2-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);
                          int n = listenerstable.size();
                          for(int x = 0;x<n;x++){
                              listenerstable.get(x).tableChanged(e);
                          }
    }

    /**
     * Uses the same 1-based conversion as setSperre. The event covers all columns of the row,
     * which includes column 2, whose label is derived from the new code.
     */
    public void setColor(Integer index2,String aValue) {
        weichen.get(index2-1).setColor(aValue);

                    TableModelEvent e = new TableModelEvent(this, index2-1, index2-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);
                          int n = listenerstable.size();
                          for(int x = 0;x<n;x++){
                              listenerstable.get(x).tableChanged(e);
                          }
    }
}
