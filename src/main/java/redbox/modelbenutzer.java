/*
 * Swing table model over benutzerklasse entries in insertion order, each identified by an integer
 * ID. addBenutzer appends an entry and fires INSERT; removeBenutzer drops one and fires DELETE to
 * the registered listeners. aktuell asks the listeners to redraw every row after entries were
 * changed in place. Four read-only columns are shown, and elemsenden turns one row into a text
 * line.
 */
package redbox;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class modelbenutzer  implements TableModel 
   {       
            private Vector<benutzerklasse> benutzer = new Vector<benutzerklasse>();
            private Vector<TableModelListener> listenerstable = new Vector<TableModelListener>();
                
            public void addBenutzer(String name,int id,String ip)
            {
                // The ID is not checked, so two entries may share one, and removeBenutzer then
                // drops only the first of them.
                benutzerklasse ben = new benutzerklasse(name,id);
                ben.setName(name);
                ben.setIP(ip);

                benutzer.add(ben);

                // The new entry is always last, so the INSERT event covers just the final row.
                int index = benutzer.size()-1;
                TableModelEvent e = new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS,TableModelEvent.INSERT);
                int n = listenerstable.size() ;
                 for(int x=0; x<n; x++)
                  {
                   listenerstable.get(x).tableChanged(e);
                  }

                  return;
                    }

            public void aktuell()
            {
                // One UPDATE covers rows 0 to size-1; with an empty list the range is 0 to -1.
                int lastRow = benutzer.size()-1;
                TableModelEvent e = new TableModelEvent(this, 0, lastRow, TableModelEvent.ALL_COLUMNS,TableModelEvent.UPDATE);
                int n = listenerstable.size() ;
                 for(int x=0; x<n; x++)
                  {
                   listenerstable.get(x).tableChanged(e);
                  }
                  main.appendEvent("Listebenutzer aktuell");

            }
   
            public void removeBenutzer(int id)
            {

                    // Removes the first entry whose ID equals id and reports its former index; no
                    // event is fired when no ID matches.
                    for (int k= 0; k <= benutzer.size()-1; k++)
                    {
                        benutzerklasse ben = benutzer.get(k);
                        int la = ben.getID();
                        if (la == id)
                        {
                            benutzer.remove(k);
                            TableModelEvent e = new TableModelEvent(this, k, k, TableModelEvent.ALL_COLUMNS,TableModelEvent.DELETE);
                              int n = listenerstable.size() ;
                                for(int x=0; x<n; x++)
                                  {
                                   listenerstable.get(x).tableChanged(e);
                                  }
                            return;
                        }
                    }
                return;

            }

            public String elemsenden(int index)
            {
             // Joins getName, getIP and getAngemeldet with ';' after the tag addben; the ID is not
             // part of the line.
             benutzerklasse ben = benutzer.get(index);
            return "addben;"+ben.getName()+";"+ben.getIP()+";"+ben.getAngemeldet();
            }

            public benutzerklasse getbenutzer(int index)
            {
             return benutzer.get(index);
            
            }



            @Override
            public int getColumnCount() {
                     // Must agree with the four cases 0 to 3 in getColumnName, getValueAt,
                     // getColumnClass and setValueAt.
                     return 4;
            }

            @Override
            public int getRowCount() {
            return benutzer.size();
            }
    
            @Override
            
            public String getColumnName(int column) {
                    switch (column)
                     {
                        case 0: return "ID";
                        case 1: return "Name";
                        case 2: return "Angemeldet seit";
                        case 3: return "IP";
                         default: return null;
                    }
                    
       }
            
            @Override
            
                public Object getValueAt(int rowIndex, int columnIndex)
                {
                    benutzerklasse ben = benutzer.get(rowIndex);
                
                    switch(columnIndex)
                    {
                        case 0: return ben.getID();
                        case 1: return ben.getName();
                        case 2: return ben.getAngemeldet();
                        case 3: return ben.getIP();
                        default: return null;
            
                    }
                }
            
            @Override
            public Class<String> getColumnClass(int columnIndex) {
                    switch(columnIndex)
                    {
                    case 0: return String.class;
                    case 1: return String.class;
                    case 2: return String.class;
                    case 3: return String.class;
                  
                    default: return null;
                    }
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
                    // Every cell is read-only, so JTable editing never calls setValueAt.
                    return false;
                   }
            
        
            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex)
            {
                // Column 0 is cast to Integer and the others to String, so a value of another type
                // throws ClassCastException. Listeners are not told of the change; aktuell can be
                // called afterwards for that.
                benutzerklasse ben = benutzer.get(rowIndex);

                switch(columnIndex)
                {
                    case 0: ben.setID((Integer)aValue);
                    break;            
                    case 1: ben.setName((String)aValue);
                    break;
                    case 2: ben.setAngemeldet((String)aValue);
                    break;
                    case 3: ben.setIP((String)aValue);
                    break;
               
               }
            }

           

          
            }
