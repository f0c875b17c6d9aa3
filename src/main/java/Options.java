/*
 * Holds two yes/no settings for the transaction list and keeps them in the "options" record store
 * as two text records holding the selected indexes. The constructor loads the stored values. Ok
 * rewrites the store and returns to the transaction screen, and Back returns without saving. The
 * getters report whether "Yes" is selected.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// The options
public class Options extends Form implements CommandListener {
    
    /**
     * These are record IDs, not list indexes: a newly created record store numbers its records
     * from 1, so they match the order in which save writes them.
     */
    static final int SHOW_DESCRIPTION_INDEX = 1;
    static final int SHOW_ICONS_INDEX       = 2;
    
    ChoiceGroup showDescription = new ChoiceGroup("Show description in Transaction list", ChoiceGroup.EXCLUSIVE, new String[] {"No", "Yes"}, null);
    ChoiceGroup showIcons = new ChoiceGroup("Show icons in Transaction list", ChoiceGroup.EXCLUSIVE, new String[] {"No", "Yes"}, null);
    Command ok = new Command("Ok", Command.OK, 1);
    Command back = new Command("Back", Command.BACK, 1);
    
    public Options()
    {
        super("Options");
                
        append(showDescription);
        append(showIcons);
        
        addCommand(ok);
        addCommand(back);
        
        load();
        setCommandListener(this);        
    }
    
    public void setCurrent() { Cash2ME.display.setCurrent(this); }    
    
    private void save()
    {        
        // Deleting first lets the recreated store number the two records 1 and 2 again, so load
        // finds them under the fixed IDs.
        Cash2ME.main.rms.deleteRecStore("options");
        if (Cash2ME.main.rms.openRecStore("options")) {            
            Cash2ME.main.rms.writeRecord(String.valueOf(showDescription.getSelectedIndex()));
            Cash2ME.main.rms.writeRecord(String.valueOf(showIcons.getSelectedIndex()));
            Cash2ME.main.rms.closeRecStore();    
            Cash2ME.main.transaction.setCurrent();
        } else {
            Alert a = new Alert("Error", "Error while saving", Cash2ME.main.error, AlertType.ERROR);    
            a.setTimeout(Alert.FOREVER);
            Cash2ME.display.setCurrent(a);  
        }        
    }
    
    // read all options from rms and set the choice-groups states
    public void load()
    {
        if (Cash2ME.main.rms.recordStoreExists("options") && 
            Cash2ME.main.rms.openRecStore("options")) {
            try { 
                showDescription.setSelectedIndex(Integer.parseInt(Cash2ME.main.rms.readRecord(SHOW_DESCRIPTION_INDEX)), true); 
                showIcons.setSelectedIndex(Integer.parseInt(Cash2ME.main.rms.readRecord(SHOW_ICONS_INDEX)), true); 
            } catch(Exception e) { /*there are no records yet*/ } 
            Cash2ME.main.rms.closeRecStore();    
        }
    }
    
    public boolean getShowDescription()
    {
        // Index 1 is the "Yes" entry.
        if(showDescription.getSelectedIndex() == 1) return true;
        return false;
    }
    
    public boolean getShowIcons()
    {
        if(showIcons.getSelectedIndex() == 1) return true;
        return false;
    }
    
    public void commandAction(Command c, Displayable d) 
    {
        if(c == back) { Cash2ME.main.transaction.setCurrent(); } 
        else if(c == ok) { save(); }        
    }
}
