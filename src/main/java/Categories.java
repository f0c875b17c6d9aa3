/*
 * Shows the stored category names as an alphabetically sorted list and lets the user add, rename
 * or delete them. Each visit reloads the list from the "categories" record store. Deletion goes
 * through a confirmation alert, while add and rename hand over to the shared CategoryAdd form. The
 * first visit shows a warning alert instead, but only while transaction record stores exist, and
 * dismissing it comes back here.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// A list with categories by which the transactions can be grouped
public class Categories extends List implements CommandListener {    
    
    /**
     * Cleared once the warning has been shown, so this instance shows it at most once.
     */
    boolean showAlert = true;
    Alert confirm, warning;
    Command confYes = new Command("Yes", Command.OK, 1);
    Command confNo = new Command("No", Command.BACK, 2);
    Command back, rename, delete;
    Command add = new Command("Add", Command.OK, 1);
    
    public Categories()
    {
        super("Categories",List.IMPLICIT);
        
        back = new Command("Back", Command.BACK, 1);
        rename = new Command("Rename", Command.SCREEN, 1);
        delete = new Command("Delete", Command.SCREEN, 2);
        
        warning = new Alert("Warning", "Deleting or renaming categories will screw up your saved data.\nDo it only after a sucessful sync and without saved transactions.", Cash2ME.main.warning, AlertType.WARNING);
        warning.setTimeout(Alert.FOREVER);
        // The alert has no commands of its own, so its default dismiss command reaches
        // commandAction and falls through to the last branch; setCurrent then loads and shows the
        // list because showAlert is false by then.
        warning.setCommandListener(this);
        
        confirm = new Alert("Delete", "Do you really want to delete the selected category?", Cash2ME.main.question, AlertType.CONFIRMATION);
        confirm.addCommand(confNo);
        confirm.addCommand(confYes);
        confirm.setCommandListener(this);
        
        addCommand(add);
        addCommand(back);
        addCommand(rename);
        addCommand(delete);
        setCommandListener(this);
    }
    
    // reloads the list
    public void load()
    {
        // Items are cleared first so a reload does not duplicate names; readRecords returns them
        // sorted, or null for an empty store, which leaves the list empty.
        deleteAll();
        if (Cash2ME.main.rms.openRecStore("categories")) { 
            String[] cat = Cash2ME.main.rms.readRecords();
            if (cat != null)
                for(int i = 0; i < cat.length; i++) 
                    append(cat[i], null);             
            Cash2ME.main.rms.closeRecStore();   
        }
    }
    
    // deletes the selected category
    private void delete()
    {
        if (Cash2ME.main.rms.openRecStore("categories")) { 
            // Removes the first record found whose text equals the selected name, so with
            // duplicate names only one of them goes.
            Cash2ME.main.rms.deleteRecord(getString(getSelectedIndex()));
            Cash2ME.main.rms.closeRecStore();
        }        
    }
    
    // show a warning alert
    public void showAlert()
    {
        Cash2ME.display.setCurrent(warning);
        showAlert = false;
    }
    
    public void setCurrent()
    {
        // listRecStores leaves out "categories" and "options", so the warning appears only when
        // transaction stores exist.
        if (showAlert && Cash2ME.main.rms.listRecStores().length > 0) showAlert();
        else {
            load();
            Cash2ME.display.setCurrent(this); 
        }     
    }
    
    public void commandAction(Command c, Displayable d) 
    {
        if(c == back) { 
            // Reloaded so the transaction screen reflects the adds, renames and deletes made here.
            Cash2ME.main.transaction.reloadCategories();
            Cash2ME.main.transaction.setCurrent(); 
        } 
        else if(c == delete) { 
            if (getSelectedIndex() >= 0) Cash2ME.display.setCurrent(confirm);
        } 
        else if(c == confNo) { 
            setCurrent(); 
        } 
        else if(c == confYes && d == confirm) { 
            delete();
            // Going through setCurrent reloads the list, so the deleted name disappears.
            setCurrent(); 
        }
        else if(c == rename) { 
            if (getSelectedIndex() >= 0) {
                Cash2ME.main.categoryAdd.setCategory(getString(getSelectedIndex()));
                Cash2ME.main.categoryAdd.setCurrent();
            }
        }
        else if(c == add) { 
            Cash2ME.main.categoryAdd.setCurrent();
        }
        else if(d == warning)  setCurrent(); 
    }
}
