/*
 * Starts the application and exposes the display and the running instance through static fields,
 * so every screen can reach the shared record store helper and the other screens. The transaction
 * screen is shown at once. A background thread then loads the images and builds the remaining
 * screens, and those fields stay null until it finishes. Images are loaded before the screens
 * because the screen constructors pass them to their alerts.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Cash2ME extends MIDlet {
    
    /**
     * Set in startApp before any screen is built, because the screens read it in their
     * constructors and handlers.
     */
    public static Display display;
    public static Cash2ME main;
    public Transaction transaction;
    public TransactionList transactionList;
    public Sync sync;
    public Categories categories;
    public CategoryAdd categoryAdd;
    public Options options;
    public Image logo, edit, error, question, save, warning, info, spend, receive;
    public Rms rms = new Rms();
    
    protected void startApp() throws MIDletStateChangeException {
        display = Display.getDisplay(this);
        main = this;
        transaction = new Transaction();
        // The loader runs alongside setCurrent, so the first screen may already be showing while
        // the other screen fields are still null.
        LoaderThread t = new LoaderThread(this);
        t.start();        
        transaction.setCurrent();
    }

    protected void pauseApp() { }

    protected void destroyApp(boolean unconditional) { }

    public void exit() {
        destroyApp(false);
        notifyDestroyed();
    }
    
    
    // Loads all the other screens and the images in a background thread
    static class LoaderThread extends Thread 
    {
        
        final Cash2ME owner;

        LoaderThread(Cash2ME midlet)
        {
            owner = midlet;
        }
        
        public void run()
        {
            loadImages();           // load all the images
            owner.transactionList = new TransactionList();  
            owner.sync = new Sync();
            owner.categories = new Categories();
            owner.categoryAdd = new CategoryAdd();
            owner.options = new Options();            
        }
        
        private void loadImages()
        {            
            // The save image serves as a marker that loading already happened, so a repeated
            // startApp after a pause skips it; if one image fails, those after it stay null.
            if (owner.save == null) {
                try { 
                    owner.logo = Image.createImage("/Cash.png"); 
                    owner.edit = Image.createImage("/Edit.png"); 
                    owner.error = Image.createImage("/Error.png"); 
                    owner.question = Image.createImage("/Question.png");
                    owner.save = Image.createImage("/Save.png");
                    owner.warning = Image.createImage("/Warning.png");
                    owner.info = Image.createImage("/Info.png");
                    owner.spend = Image.createImage("/Spend.png");
                    owner.receive = Image.createImage("/Receive.png");                    
                } catch (IOException e) { System.out.println(e); }
            }            
        }
    }
}
