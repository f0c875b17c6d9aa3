/*
 * Edits one category name in a text field and stores it in the "categories" record store. When
 * curRec holds a name, saving deletes that record first, so a rename is a delete plus an add;
 * otherwise a new record is added. Back and a successful save clear the field and return to the
 * category list.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Allows the user to enter a new category or rename one
public class CategoryAdd extends Form implements CommandListener {
    
    TextField category;
    /**
     * Name of the category being renamed, or null when adding. It is cleared after a successful
     * save and on Back.
     */
    String curRec = null;
    Command ok = new Command("Ok", Command.OK, 1);
    Command back = new Command("Back", Command.BACK, 1);
    
    public CategoryAdd()
    {
        super("Category");
        
        category = new TextField("Category", "", 255, TextField.ANY);
        append(category);
        
        addCommand(ok);
        addCommand(back);
        setCommandListener(this);
    }
    
    public void setCurrent() { Cash2ME.display.setCurrent(this); }
    
    public void setCategory(String cat) {
        curRec = cat;
        category.setString(cat); 
    }
    
    private void save()
    {        
        // Returns without touching curRec, so a retry after the alert still renames; the alert
        // returns to this form when dismissed.
        if (category.getString().length() == 0) {            
            Alert a = new Alert("Alert", "Enter a name", Cash2ME.main.edit, AlertType.WARNING);
            a.setTimeout(Alert.FOREVER);
            Cash2ME.display.setCurrent(a);        
            return;
        }
        
        if (Cash2ME.main.rms.openRecStore("categories")) {               
            // The position of the new record does not matter, because readRecords sorts by text
            // when the list reloads.
            if (curRec != null) Cash2ME.main.rms.deleteRecord(curRec);                
            Cash2ME.main.rms.writeRecord(category.getString());
            Cash2ME.main.rms.closeRecStore();    
            category.setString("");
            curRec = null;
            Cash2ME.main.categories.setCurrent();
        } else {                
            Alert a = new Alert("Error", "Error while saving", null, AlertType.ERROR);    
            a.setTimeout(Alert.FOREVER);
            Cash2ME.display.setCurrent(a);            
        }        
    }
    
    public void commandAction(Command c, Displayable d) 
    {
        if(c == back) { category.setString(""); curRec = null; Cash2ME.main.categories.setCurrent(); } 
        else if(c == ok) { save(); }
    }
}
