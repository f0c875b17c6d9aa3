// Returns loaded Strings
public class Data {
     
    /**
     * Returns the stored category names, sorted by the record store helper, or the four built-in
     * names when the store is empty or cannot be opened.
     */
    public static String[] getCategoryes()
    {
        String[] categories = {"Wallet", "Food", "Cash Card", "Clothes"};
        String[] dCategories = null;
        
        if (Cash2ME.main.rms.openRecStore("categories")) {
            
            dCategories = Cash2ME.main.rms.readRecords();
            
            if (dCategories != null) categories = dCategories;
            
            Cash2ME.main.rms.closeRecStore();            
        } 
        
        return categories;
    }
}
