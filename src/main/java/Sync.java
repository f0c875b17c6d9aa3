/*
 * Lets the user pick one of the device's serial ports and sends every saved transaction over it as
 * QIF text. load lists the ports, and sync swaps the commands for Stop and starts ConnectThread,
 * which opens the port, writes the text built by dataString and shows a completion alert. The
 * connection and stream live in fields of this list, so closeTConn can close them whether Stop,
 * Back or the thread's own finally block calls it. Dismissing the completion alert hands over to
 * the transaction list's deleteAllRecsAsk.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// Syncs the saved data
public class Sync extends List implements CommandListener
{   
    String[] recStores;
    ConnectThread t;
    String conPort = null;
    OutputStream os;
    StreamConnection conn = null;
    Alert syncCompleted;

    Command 
    back    = new Command("Back", Command.BACK, 1),
    sync    = new Command("Sync", Command.OK, 1),
    stopSync= new Command("Stop", Command.OK, 1);

    public Sync()
    {
        super("Comunication Ports", List.IMPLICIT);
        
        syncCompleted = new Alert("Sync", "Sync completed.", Cash2ME.main.info, AlertType.INFO);
        syncCompleted.setTimeout(Alert.FOREVER);
        syncCompleted.setCommandListener(this);
        
        addCommand(sync);        
        addCommand(back);        
        setCommandListener(this);
    }
    
    public void setCurrent() { load(); Cash2ME.display.setCurrent(this); }
    
    public void load()
    {
        setTitle("Comunication Ports");
        deleteAll();
        
        // The added comma makes the last port end with a comma too. For "COM0,COM1" the string
        // becomes "COM0,COM1,", the loop appends COM0 and leaves "COM1,", then appends COM1 and
        // leaves "", where no comma is found and the loop stops.
        String ports = System.getProperty("microedition.commports")+",";

        int comma = ports.indexOf(',');
        do {
            String port = ports.substring(0, comma);
            ports = ports.substring(comma+1);                    
            comma = ports.indexOf(',');
            append(port, null);
        } while (comma>0);        
    }
    
    private void sync()
    {
        setTitle("Sync");
        removeCommand(sync);
        removeCommand(back);
        addCommand(stopSync);
        
        // The port name is read before deleteAll removes the items the selection refers to; the
        // emptied list then shows progress messages from the thread.
        conPort = getString(getSelectedIndex());
        deleteAll();
        
        // closeTConn sets t to null after every run, so each sync gets a new thread, as a Thread
        // object can be started only once.
        if (t == null) t = new ConnectThread(this);
        t.start();
    }
    
    // Returns all the records from RMS as a String to be sent over the port
    private String dataString()
    {
        String data = "";
        // Each store left after excluding "categories" and "options" is taken as one transaction,
        // with its fields at fixed record IDs named by Transaction constants.
        recStores = Cash2ME.main.rms.listRecStores();
        if (recStores != null) {
            for (int i = 0; i < recStores.length; i++) {
                Cash2ME.main.rms.openRecStore(recStores[i]);
                data += "!Account\n";   //    Account
                data += "N"+Cash2ME.main.rms.readRecord(Transaction.CAT_FROM_DESC_INDEX)+"\n";   //    Name of account
                data += "^\n";      //    End of record
                data += "!Type:Cash\n";         //    Transaction list account type
                data += "D"+Cash2ME.main.rms.readRecord(Transaction.DATE_STRING_INDEX)+"\n"; //  D Date posted
                // The amount is written with a leading minus sign.
                data += "T-"+Cash2ME.main.rms.readRecord(Transaction.AMMOUNT_INDEX)+"\n"; //    T Transaction amount
                data += "P"+Cash2ME.main.rms.readRecord(Transaction.DESC_INDEX)+"\n"; // P Name
                data += "L";                    //    L Category 
                // "1" in the spend/receive record marks a transfer, and QIF writes the category of
                // such a transaction in brackets.
                if (Cash2ME.main.rms.readRecord(Transaction.SPEND_RECEIVE_INDEX).equals("1")) {
                    data += "["+Cash2ME.main.rms.readRecord(Transaction.CAT_TO_DESC_INDEX)+"]\n"; //    transfer
                } else {
                    data += Cash2ME.main.rms.readRecord(Transaction.CAT_TO_DESC_INDEX)+"\n"; //    category
                }
                data += "^\n";          //    End of record
                Cash2ME.main.rms.closeRecStore();
            }
            return data;            
        }        
        return data;        
    }
    
    public void commandAction(Command c, Displayable d) 
    {
        if(c == back) {
            closeTConn();           
            Cash2ME.main.transactionList.setCurrent();
        } else if(c == sync) {
            sync();            
        } else if(c == stopSync) {
            closeTConn();            
        } else if(d == syncCompleted) {            
            Cash2ME.main.transactionList.deleteAllRecsAsk();
        }
    }
    
    private void closeTConn()
    {
        // Returns early when no sync is running, so the thread's finally call does nothing after
        // Stop or Back has already closed the connection.
        if (t == null) { return; }
        // Set before closing, so when the closed connection makes the thread's blocked call fail,
        // the thread shows no error alert.
        t.userInterrupted = true;
        t.closeConn();
        t = null;
        removeCommand(stopSync);
        addCommand(sync);
        addCommand(back);        
    }
    
    static class ConnectThread extends Thread {
        final Sync owner;       
        public boolean userInterrupted;

        ConnectThread(Sync sync) { owner = sync; userInterrupted = false; }        
        public void closeConn() { try { if (owner.os != null) owner.os.close(); owner.conn.close(); } catch (Exception e) { } }
        
        public void run()
        {
            try {                
                owner.conn = (StreamConnection) Connector.open("comm:"+owner.conPort, Connector.READ_WRITE, true);    
                owner.append("Connection open", null);   
                
                owner.os = owner.conn.openOutputStream();
                
                byte[] buf = owner.dataString().getBytes();
                owner.append("Sending data...", null);
                owner.os.write(buf);
                Cash2ME.display.setCurrent(owner.syncCompleted);
            } catch (ConnectionNotFoundException error) {                
                if (!userInterrupted) {
                    Alert a = new Alert("Sync", "No connection found.\nSorry.", Cash2ME.main.error, AlertType.ERROR);    
                    a.setTimeout(Alert.FOREVER);
                    Cash2ME.display.setCurrent(a);            
                }
            } catch (IOException error) {               
                if (!userInterrupted) {
                    Alert a = new Alert("Sync", "In/Output error.\nTake it as it is.", Cash2ME.main.error, AlertType.ERROR);    
                    a.setTimeout(Alert.FOREVER);
                    Cash2ME.display.setCurrent(a);
                }
            } finally {                
                // Restores the Sync and Back commands, the title and the port list after success
                // or failure.
                owner.closeTConn();
                owner.load();
            }
        }
    }
}
