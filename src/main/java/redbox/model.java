/*
 * Swing table model over lokklasse entries kept in ascending numeric address order. addVehicle
 * either merges into an entry with the same address string or inserts at the sorted position.
 * addVehicle, removeVehicle and setTRK each tell every registered TableModelListener what changed,
 * with an UPDATE, INSERT or DELETE event for the affected row, after changing the list. The table
 * shows seven read-only string columns. elemsenden and InitTams turn one row into a text line.
 */
package redbox;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class model  implements TableModel 
   {       
            /**
             * Row indexes in events and in getValueAt are positions in this vector.
             */
            private Vector<lokklasse> vehicels = new Vector<lokklasse>();
            private Vector<TableModelListener> listenerstable = new Vector<TableModelListener>();

            public void addVehicle(lokklasse vehicel)
            {
                int i = 0;
                Boolean vorhanden = false;
                System.out.println("addVehicel, Anzahl vor:"+vehicels.size());
                // A match is decided by the address string, not the number. The existing object
                // stays in place and keeps its Traktion; only the values of getFahrstufenmode,
                // getFormat, getName, getBesitzer and getFS are copied into it, and listeners get
                // an UPDATE for row k.
                for (int k = 0; k < vehicels.size(); k++)
                   {
                       if (vehicels.get(k).getAdresse().equals(vehicel.getAdresse()))
                       {
                            main.appendEvent("Lok bereits vorhanden");
                            lokklasse olok = vehicels.get(k);
                            olok.setFahrstufenmode(vehicel.getFahrstufenmode());
                             
                            olok.setFormat(vehicel.getFormat());
                            olok.setName(vehicel.getName());
                            olok.setBesitzer(vehicel.getBesitzer());
                            olok.setFS(vehicel.getFS());

                            TableModelEvent e = new TableModelEvent(this, k, k, TableModelEvent.ALL_COLUMNS,TableModelEvent.UPDATE);
                            int n = listenerstable.size() ;
                           for(int x=0; x<n; x++)
                             {
                               listenerstable.get(x).tableChanged(e);
                             }

                           vorhanden = true;
                          
                           
                           return ;
                       }
                   }
                // keep the list sorted by address
                while (i< vehicels.size() && vehicels.get(i).getAdresseint().intValue() <= vehicel.getAdresseint().intValue())
                  {
                  i++;
                  }

                    if (!vorhanden) {
                        
                    vehicels.add(i,vehicel);
                    // The event is fired after the insert, so listeners that call getRowCount
                    // already see the new row.
                    TableModelEvent e = new TableModelEvent(this, i, i, TableModelEvent.ALL_COLUMNS,TableModelEvent.INSERT);
                    int n = listenerstable.size() ;
                   for(int x=0; x<n; x++)
                     {
                       listenerstable.get(x).tableChanged(e);
                     }
                   
                   
                    System.out.println("addVehicel, Anzahl nach:"+vehicels.size());
                        return; }
            }

            public void removeVehicle(String adresseff)
            {

                    // Only the first entry with an equal address string is removed. The DELETE
                    // event carries its former index, and no event is fired when nothing matches.
                    for (int k= 0; k <= vehicels.size()-1; k++)
                    {
                        lokklasse ololok = vehicels.get(k);
                        String la = ololok.getAdresse();
                        if (la.equals(adresseff))
                        {
                            vehicels.remove(k);
                            TableModelEvent e = new TableModelEvent(this, k, k, TableModelEvent.ALL_COLUMNS,TableModelEvent.DELETE);
                              int n = listenerstable.size() ;
                                for(int x=0; x<n; x++)
                                  {
                                   listenerstable.get(x).tableChanged(e);
                                  }
                            return;
                        }
                    }
              

            }

            public lokklasse getlok(String adr) {
                // Returns the first entry whose address string equals adr, or null when none does;
                // a null adr throws.
                for (int k = 0; k < vehicels.size(); k++) {
                    if (adr.equals(vehicels.get(k).getAdresse())) {
                        return vehicels.get(k);}
                }
                return null;
         }

            public String elemsenden(int index)
            {
             // Reads the fields directly and joins them with ';' after the tag NL, with the
             // traction value last. An index out of range throws ArrayIndexOutOfBoundsException.
             lokklasse lok = vehicels.get(index);
            return "NL;"+lok.adresse+";"+lok.format+";"+lok.fahrstufenmode+";"+lok.name+";"+lok.getTraktion();
            }

            public String InitTams(int index)
            {
                lokklasse lok = vehicels.get(index);
                // Address, mode and format are separated by commas, and the name is wrapped in
                // single quotes.
                return "xLOCADD "+lok.adresse+","+lok.fahrstufenmode+","+lok.format+",'"+lok.name+"'";

            }

            @Override
            public int getColumnCount() {
                     // Must agree with the seven cases 0 to 6 in getColumnName, getValueAt,
                     // getColumnClass and setValueAt.
                     return 7;
            }

            @Override
            public int getRowCount() {
            return vehicels.size();
            }
    
            @Override
            
            public String getColumnName(int column) {
                    switch (column)
                     {
                        case 0: return "Adresse";
                        case 1: return "Name";
                        case 2: return "Format";
                        case 3: return "Fahrstufen";
                        case 4: return "Besitzer";
                        case 5: return "TRK";
                        case 6: return "FS";
                        default: return null;
                    }
                    
       }
            
            @Override
            
                public Object getValueAt(int rowIndex, int columnIndex)
                {
                    lokklasse vehicle = vehicels.get(rowIndex);
                
                switch(columnIndex)
                {
                    case 0: return vehicle.getAdresse();
                    case 1: return vehicle.getName();
                    case 2: return vehicle.getFormat();
                    case 3: return vehicle.getFahrstufenmode();
                    case 4: return vehicle.getBesitzer();
                    case 5: return vehicle.getTraktion();
                    case 6: return vehicle.getFS();
                    default: return null;
            
                }
            }

            public lokklasse getlokAt(int rowIndex)
                {
                    return vehicels.get(rowIndex);
           
                }
            
            @Override
            public Class<String> getColumnClass(int columnIndex) {
                    switch(columnIndex)
                    {
                    case 0: return String.class;
                    case 1: return String.class;
                    case 2: return String.class;
                    case 3: return String.class;
                    case 4: return String.class;                        
                    case 5: return String.class;
                    case 6: return String.class;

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
                return false;}
            
        
        @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex)
            {
                // Each value is cast to String, so another type throws ClassCastException. No
                // event is fired here, and the row is not moved even when case 0 changes the
                // address that sets the sort order.
                lokklasse vehicel = vehicels.get(rowIndex);

                switch(columnIndex)
                {

                    case 0: vehicel.setAdresse((String)aValue);
                    break;            
                    case 1: vehicel.setName((String)aValue);
                    break;
                    case 2: vehicel.setFormat((String)aValue);
                    break;
                    case 3: vehicel.setFahrstufenmode((String)aValue);
                    break;
                    case 4: vehicel.setBesitzer((String)aValue);
                    break;
                    case 5: vehicel.setTraktion((String)aValue);
                    break;
                    case 6: vehicel.setFS((String)aValue);
                    break;
                    default:
                    break;
               }
            }

           

            public void setTRK(lokklasse lok,String aValue)
            {
                        // The row is found with indexOf, which compares using lokklasse's equals,
                        // and only that row gets an UPDATE event.
                        lok.setTraktion(aValue);

               int ind = vehicels.indexOf(lok);
               TableModelEvent e = new TableModelEvent(this, ind, ind, TableModelEvent.ALL_COLUMNS,TableModelEvent.UPDATE);
                int n = listenerstable.size() ;
                for(int x=0; x<n; x++)
               listenerstable.get(x).tableChanged(e);

            }
            }
