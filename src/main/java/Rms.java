import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Holds one open RecordStore at a time. Opening another replaces the reference without closing the
 * first, so every open must be followed by closeRecStore.
 */
public class Rms {
    
    private RecordStore recStore = null;

    // Returns the names of all record stores except "categories" and "options"
    public String[] listRecStores()
    {
        int retLength = 0;
        String[] r = listRecStoresAll();      
        retLength = r.length;
        // The size is the total minus each internal store present. For example,
        // {"0","categories","1"} gives a length of 2.
        if (recordStoreExists("options")) retLength--;
        if (recordStoreExists("categories")) retLength--;
        
        String[] ret = new String[retLength];
        
        // c is stepped back on a skipped name so the result stays packed; the example yields
        // {"0","1"}.
        for (int i = 0, c = 0; i < r.length; i++, c++) {
            if (!(r[i].equals("categories") || r[i].equals("options"))) 
                 ret[c] = r[i];
            else c--;
        }
                
        return ret;
    }
    
    // Also returns internal rms records like "categories" and "options"; empty when there are none
    public String[] listRecStoresAll()
    {
        String[] r = RecordStore.listRecordStores();
        return (r == null) ? new String[0] : r;        
    }
    
    // returns a completely new and free name for a new rms entry
    public String freeRecStoreName()
    {
        // Tries "0", "1", ... and returns the first unused name. With stores "0" and "2", it
        // returns "1".
        int c = 0;
        
        // look if the name is free
        while (recordStoreExists(String.valueOf(c))) { c++; }
        
        return String.valueOf(c);
    }
    
    // Returns true if record exists
    public boolean recordStoreExists(String r)
    {      
        String[] all = listRecStoresAll();
        for (int i = 0; i < all.length; i++) if (all[i].equals(r)) return true;
        return false;        
    }
    
    // Delete a RecordStore
    public boolean deleteRecStore(String r)
    {
        try {
            RecordStore.deleteRecordStore(r);
            return true;      
        } catch (Exception e) { System.out.println(e); }
        return false;
    }

    // Open a RecordStore
    public boolean openRecStore(String r)
    {       
        try {
            // create is true, so opening an unknown name creates an empty store.
            recStore = RecordStore.openRecordStore(r, true);
            return true;
        } catch (Exception e) { }
        return false;        
    }
    
    // Close a RecordStore
    public boolean closeRecStore()
    {        
        try {
            recStore.closeRecordStore();
            return true;
        } catch (Exception e) { }
        return false;
    }
    
    // Write a record to the open RecordStore
    public boolean writeRecord(String str)
    {   
        // Encoded with the platform default charset; readRecord and readRecords decode with the
        // same default.
        byte rec[] = str.getBytes();
        try {
            recStore.addRecord(rec, 0, rec.length);
            return true;
        } catch (Exception e) { }
        return false;
    }
    
    // Read a record from the open RecordStore
    public String readRecord(int id)
    {
        try {
            // RMS ids start at 1. Id 0, a deleted id, or no open store all yield null.
            byte[] recData = new byte[recStore.getRecordSize(id)];
            int len = recStore.getRecord(id, recData, 0);
            return new String(recData, 0, len);
        } catch (Exception e) { return null; }
    }
    
    // Read all records from the open RecordStore
    public String[] readRecords()
    {
        RecordEnumeration re;
        String[] records = null;
        int i = 0;
        
        try {
            // Returns null rather than an empty array when the store has no records; callers test
            // for null.
            if (recStore.getNumRecords() > 0) {
                records = new String[recStore.getNumRecords()];

                SortCompare comp = new SortCompare();
                // Sorted by SortCompare, which uses String.compareTo, so uppercase names sort
                // before lowercase ones.
                re = recStore.enumerateRecords(null, comp, false);

                while (re.hasNextElement())
                {
                    String str = new String(re.nextRecord());
                    records[i] = str;
                    i++;
                }           

                return records;
            }            
        } catch (Exception e) { /*there are no records yet*/ } 
        
        return records;
    }
    
    // Deletes a record with the given String
    public boolean deleteRecord(String str)
    {
        try {
            // recNum counts live records, and the loop ends once that many have been read. A null
            // from readRecords throws here and ends up as false.
            long recNum = readRecords().length;

            // c walks record ids from 0. Ids that read as null (0 and deleted ids) undo the i++,
            // so only live records count. For example, with live ids 1 and 3, c runs from 0 to 3.
            for (int i = 0, c = 0; i < recNum; i++, c++) {
                String rrec = readRecord(c);
                if (rrec != null) {
                    // Only the first match, the one with the lowest id, is deleted.
                    if (str.equals(rrec)) {
                        deleteRecord(c);
                        return true;
                    }
                } else i--;
            }        
        } catch (Exception e) { /*there are no records yet*/ } 
        
        return false;
    }
    
    // Deletes a record with the given index
    public boolean deleteRecord(int id)
    {
        try {
            recStore.deleteRecord(id);
            return true;
        } catch (Exception e) { }
        return false;
    }
    
    // Used to sort the records by name
    class SortCompare implements RecordComparator
    {
        /**
         * Compare two records to see which one should appear first in
         * the sorted list.  This comparator sorts RMS records
         * according to the dictionary sort order of their text.
         * Returns RecordComparator.PRECEDES if rec1 should precede rec2
         * in the sort order.
         * Returns RecordComparator.FOLLOWS if rec1 should follow rec2
         * in the sort order.
         * Returns RecordComparator.EQUIVALENT if rec1 is equivalent to rec2
         */
        public int compare(byte[] rec1, byte[] rec2) 
    {
            // convert the byte[] arrays into a strings
            String str1 = new String(rec1);
            String str2 = new String(rec2);
            
            // compare the strings
            int result = str1.compareTo(str2);
            
            // map the sign of the compareTo result to PRECEDES, EQUIVALENT
            // or FOLLOWS
            if (result == 0)        return RecordComparator.EQUIVALENT;
            if (result < 0)         return RecordComparator.PRECEDES;
            return RecordComparator.FOLLOWS;
        }
    }
}
