/*
 * Drives the Cash2ME MIDlet end to end inside MicroEmulator's headless host by calling each
 * screen's commandAction with that screen's own Command objects, as a key press would. Before each
 * test the static Cash2ME.main is cleared and then polled until the new instance is up, so a test
 * never picks up the previous run's MIDlet. Screens change through the event queue, so the helpers
 * wait a bounded time for the expected screen or alert before asserting. Results are checked by
 * reading record stores straight from RMS, one string per record, with transaction stores named
 * "0", "1" and so on as they are saved.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless host, a fresh one with empty record stores for
 * each test, and presses the screens' own commands.
 */
public class Cash2METest {

    /**
     * Set by start once the MIDlet has started, and replaced before every test.
     */
    Cash2ME app;
    Transaction form;

    @Before
    public void start() throws Exception {
        // Without clearing it, the wait below could return at once with the previous test's
        // instance.
        Cash2ME.main = null;
        // Loading the MIDlet through the system class loader makes its Cash2ME class the one this
        // test references, so the static main it sets is visible here.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Cash2ME"});
        // Waits at most 250 × 20 ms = 5 s, taking a non-null options screen as the sign that
        // startup is done. If it never appears, the loop just ends and the asserts that follow
        // fail.
        for (int i = 0; i < 250 && (Cash2ME.main == null || Cash2ME.main.options == null); i++) Thread.sleep(20);
        app = Cash2ME.main;
        form = app.transaction;
        shows(form);
    }

    // Screens are shown through the event queue, so the display is polled.
    static Displayable shows(Displayable expected) throws InterruptedException {
        // Waits at most 100 × 20 ms = 2 s, after which assertSame reports whichever screen is
        // actually shown.
        for (int i = 0; i < 100 && Cash2ME.display.getCurrent() != expected; i++) Thread.sleep(20);
        assertSame(expected, Cash2ME.display.getCurrent());
        return expected;
    }

    static Alert alert(String text) throws InterruptedException {
        // Alerts are matched by their text, not by identity. The expected text is the assert
        // message, so a failure names the alert that never came.
        for (int i = 0; i < 100 && !isAlert(Cash2ME.display.getCurrent(), text); i++) Thread.sleep(20);
        assertTrue(text, isAlert(Cash2ME.display.getCurrent(), text));
        return (Alert) Cash2ME.display.getCurrent();
    }

    static boolean isAlert(Displayable d, String text) {
        // The instanceof test comes first, so any other screen yields false instead of a failed
        // cast.
        return d instanceof Alert && text.equals(((Alert) d).getString());
    }

    static String[] store(String name) throws Exception {
        // Passing false means the store must already exist, so checking a store that was never
        // written throws here.
        RecordStore rs = RecordStore.openRecordStore(name, false);
        String[] records = new String[rs.getNumRecords()];
        for (int i = 0; i < records.length; i++) {
            // Record IDs start at 1, so array slot i holds record i + 1. A record with no data
            // becomes the empty string.
            byte[] b = rs.getRecord(i + 1);
            records[i] = b == null ? "" : new String(b);
        }
        rs.closeRecordStore();
        return records;
    }

    static String[] transactionStores() {
        // Tests compare this with the names of saved transactions, for example {"0"} after one
        // save and an empty array before any.
        return Cash2ME.main.rms.listRecStores();
    }

    // Fills the form for 5.3.2024, presses Save and returns the date's time as the form holds it.
    long save(int from, int to, int spendOrReceive, String amount, String description) throws Exception {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 12, 0, 0);
        form.date.setDate(c.getTime());
        // The time is read back from the field rather than from the Calendar, so it equals
        // whatever the form will store.
        long time = form.date.getDate().getTime();
        // With the default categories, index 0 is Wallet, 1 Food and 2 Cash Card. For
        // spendOrReceive, 0 is Spend and 1 is receive.
        form.categoryFrom.setSelectedIndex(from, true);
        form.categoryTo.setSelectedIndex(to, true);
        form.spendOrReceive.setSelectedIndex(spendOrReceive, true);
        form.ammount.setString(amount);
        form.description.setString(description);
        form.commandAction(form.ok, form);
        alert("Succesfully saved");
        // Brings the form back after the success alert, so the next save or list command starts
        // from the form.
        form.setCurrent();
        shows(form);
        return time;
    }

    // The list's position of a transaction store; stores come in the order the host lists them.
    static int entry(TransactionList list, String store) {
        // Returns -1 if no list entry comes from that store.
        return java.util.Arrays.asList(list.recStores).indexOf(store);
    }

    TransactionList list() throws Exception {
        form.commandAction(form.list, form);
        return (TransactionList) shows(app.transactionList);
    }

    @Test
    public void startShowsTheFormAndLoadsTheScreensAndImages() {
        assertNotNull(app.transactionList);
        assertNotNull(app.sync);
        assertNotNull(app.categories);
        assertNotNull(app.categoryAdd);
        assertNotNull(app.options);
        Object[] images = {app.logo, app.edit, app.error, app.question, app.save, app.warning, app.info, app.spend, app.receive};
        for (int i = 0; i < images.length; i++) assertNotNull("image " + i, images[i]);
    }

    @Test
    public void saveStoresOneTransactionAndRefusesAnEmptyAmount() throws Exception {
        // An empty amount is refused with an alert, and no store is created.
        form.commandAction(form.ok, form);
        alert("Insert an ammount");
        assertEquals(0, transactionStores().length);

        form.setCurrent();
        long time = save(1, 2, 0, "12", "lunch");
        assertArrayEquals(new String[] {"0"}, transactionStores());
        // A record holds the time, the date text, each category's index and name, the type's index
        // and name, the amount and the description, in that order.
        assertArrayEquals(new String[] {String.valueOf(time), "5.3.2024", "1", "Food", "2", "Cash Card", "0", "Spend", "12.00", "lunch"},
                store("0"));
    }

    @Test
    public void amountIsPaddedToTwoDecimals() throws Exception {
        save(0, 0, 0, "12", "");
        save(0, 0, 0, "12.5", "");
        // A trailing point is padded too: "12." becomes "12.00".
        save(0, 0, 0, "12.", "");
        // AMMOUNT_INDEX counts from 1 like the record IDs, hence the - 1 to index the array.
        assertEquals("12.00", store("0")[Transaction.AMMOUNT_INDEX - 1]);
        assertEquals("12.50", store("1")[Transaction.AMMOUNT_INDEX - 1]);
        assertEquals("12.00", store("2")[Transaction.AMMOUNT_INDEX - 1]);
    }

    @Test
    public void listShowsDescriptionAndIconsWhenOptionsSaySo() throws Exception {
        save(0, 1, 0, "12.5", "lunch");
        save(2, 0, 1, "100", "");
        TransactionList list = list();
        int spend = entry(list, "0"), receive = entry(list, "1");
        // Each line shows the "to" category. Spend amounts carry a minus sign and receive amounts
        // do not; for example save(2, 0, 1, "100") shows Wallet and 100.00.
        assertEquals("5.3.2024: Food\n-12.50", list.getString(spend));
        assertEquals("5.3.2024: Wallet\n100.00", list.getString(receive));
        assertNull(list.getImage(spend));

        form.commandAction(form.options, form);
        Options options = (Options) shows(app.options);
        // Index 1 turns an option on. After saving, the options store holds "1" in that option's
        // record.
        options.showDescription.setSelectedIndex(1, true);
        options.showIcons.setSelectedIndex(1, true);
        options.commandAction(options.ok, options);
        shows(form);
        list();
        assertEquals("5.3.2024: Food\n-12.50 [lunch]", list.getString(spend));
        // The receive entry has an empty description, so no bracketed part is added.
        assertEquals("5.3.2024: Wallet\n100.00", list.getString(receive));
        assertSame(app.spend, list.getImage(spend));
        assertSame(app.receive, list.getImage(receive));
    }

    @Test
    public void editLoadsTheTransactionAndSaveReplacesIt() throws Exception {
        save(1, 2, 0, "12.5", "lunch");
        save(0, 0, 1, "3", "");
        TransactionList list = list();
        // Edit fills the form from the selected transaction, with the amount shown as it was
        // stored ("12.50").
        list.setSelectedIndex(entry(list, "0"), true);
        list.commandAction(list.edit, list);
        shows(form);
        assertEquals(1, form.categoryFrom.getSelectedIndex());
        assertEquals(2, form.categoryTo.getSelectedIndex());
        assertEquals(0, form.spendOrReceive.getSelectedIndex());
        assertEquals("12.50", form.ammount.getString());
        assertEquals("lunch", form.description.getString());

        form.ammount.setString("15");
        // Saving an edited transaction rewrites its own store, "0", instead of adding a third one.
        form.commandAction(form.ok, form);
        alert("Succesfully saved");
        assertEquals(2, transactionStores().length);
        assertEquals("15.00", store("0")[Transaction.AMMOUNT_INDEX - 1]);
        assertEquals("3.00", store("1")[Transaction.AMMOUNT_INDEX - 1]);
    }

    @Test
    public void deleteAsksAndNoKeepsTheTransaction() throws Exception {
        save(0, 0, 0, "1", "");
        save(0, 0, 0, "2", "");
        TransactionList list = list();
        list.setSelectedIndex(entry(list, "1"), true);
        list.commandAction(list.delete, list);
        shows(list.confirm);
        // Answering no returns to the list with both entries left in place.
        list.commandAction(list.confNo, list.confirm);
        shows(list);
        assertEquals(2, list.size());

        list.setSelectedIndex(entry(list, "1"), true);
        list.commandAction(list.delete, list);
        shows(list.confirm);
        list.commandAction(list.confYes, list.confirm);
        shows(list);
        assertArrayEquals(new String[] {"0"}, transactionStores());
        assertEquals(1, list.size());
    }

    @Test
    public void deleteAllRemovesEveryTransaction() throws Exception {
        RecordStore.deleteRecordStore("categories");
        TransactionList list = list();
        // On an empty list, edit, delete and delete all each leave the list on screen.
        for (Command c : new Command[] {list.edit, list.delete, list.deleteAll}) {
            list.commandAction(c, list);
            shows(list);
        }
        save(0, 0, 0, "1", "");
        save(0, 0, 0, "2", "");
        list();
        list.commandAction(list.deleteAll, list);
        shows(list.confirmAll);
        list.commandAction(list.confYes, list.confirmAll);
        shows(list);
        assertEquals(0, transactionStores().length);
        assertEquals(0, list.size());
    }

    Sync syncScreen() throws Exception {
        TransactionList list = list();
        list.commandAction(list.sync, list);
        return (Sync) shows(app.sync);
    }

    @Test
    public void syncSendsTheQifOfEveryTransaction() throws Exception {
        save(0, 1, 0, "12.5", "lunch");
        save(2, 0, 1, "100", "salary");
        Sync sync = syncScreen();
        assertEquals(2, sync.size());
        assertEquals("COM0", sync.getString(0));
        assertEquals("COM1", sync.getString(1));
        File port = new File("COM1");
        // Removes any earlier output, so the file holds only what this sync writes to port COM1.
        port.delete();
        sync.setSelectedIndex(1, true);
        sync.commandAction(sync.sync, sync);
        Alert completed = alert("Sync completed.");

        // Each transaction is written under its "from" account with a negated amount and the "to"
        // category as L. A receive puts that category in brackets, so save(2, 0, 1, "100") gives
        // NCash Card, T-100.00 and L[Wallet].
        String spend = "!Account\nNWallet\n^\n!Type:Cash\nD5.3.2024\nT-12.50\nPlunch\nLFood\n^\n";
        String receive = "!Account\nNCash Card\n^\n!Type:Cash\nD5.3.2024\nT-100.00\nPsalary\nL[Wallet]\n^\n";
        String sent = new String(Files.readAllBytes(port.toPath()));
        // Transactions are sent in the order the host lists their stores, so either order is
        // accepted.
        assertEquals(transactionStores()[0].equals("0") ? spend + receive : receive + spend, sent);

        // Dismissing the completion alert leads to the delete-all confirmation.
        sync.commandAction(Alert.DISMISS_COMMAND, completed);
        shows(app.transactionList.confirmAll);
    }

    @Test
    public void syncToAPortThePhoneLacksFindsNoConnection() throws Exception {
        Sync sync = syncScreen();
        // With only COM1 listed, opening COM0 throws ConnectionNotFoundException. The finally
        // block restores both ports for later tests in the same JVM.
        System.setProperty("microedition.commports", "COM1");
        try {
            sync.setSelectedIndex(0, true);
            sync.commandAction(sync.sync, sync);
            alert("No connection found.\nSorry.");
        } finally {
            System.setProperty("microedition.commports", "COM0,COM1");
        }
    }

    @Test
    public void categoriesAddRenameAndDeleteReachTheForm() throws Exception {
        // The form starts with the four default categories.
        assertEquals(4, form.categoryFrom.size());
        assertEquals("Cash Card", form.categoryFrom.getString(2));
        save(0, 0, 0, "1", "");
        Categories categories = app.categories;
        form.commandAction(form.categories, form);
        // With a transaction saved, opening the categories first shows a warning. Dismissing it
        // leads to an empty category list.
        categories.commandAction(Alert.DISMISS_COMMAND, shows(categories.warning));
        shows(categories);
        assertEquals(0, categories.size());

        CategoryAdd add = app.categoryAdd;
        categories.commandAction(categories.add, categories);
        shows(add);
        add.commandAction(add.ok, add);
        // An empty name is refused with an alert.
        alert("Enter a name");
        for (String name : new String[] {"Bus", "Tram"}) {
            add.category.setString(name);
            add.commandAction(add.ok, add);
            shows(categories);
        }
        categories.setSelectedIndex(1, true);
        // Rename opens the add screen filled with the selected name, and ok replaces that entry in
        // place.
        categories.commandAction(categories.rename, categories);
        shows(add);
        assertEquals("Tram", add.category.getString());
        add.category.setString("Train");
        add.commandAction(add.ok, add);
        shows(categories);
        assertEquals("Bus", categories.getString(0));
        assertEquals("Train", categories.getString(1));
        categories.setSelectedIndex(0, true);
        categories.commandAction(categories.rename, categories);
        // Back leaves the rename unapplied. A following add starts with an empty field.
        add.commandAction(add.back, shows(add));
        categories.commandAction(categories.add, shows(categories));
        shows(add);
        assertEquals("", add.category.getString());
        add.category.setString("Car");
        add.commandAction(add.ok, add);
        shows(categories);
        assertEquals(3, categories.size());

        categories.setSelectedIndex(1, true);
        categories.commandAction(categories.delete, categories);
        // Answering no keeps all three categories.
        categories.commandAction(categories.confNo, shows(categories.confirm));
        shows(categories);
        assertEquals(3, categories.size());
        categories.setSelectedIndex(1, true);
        categories.commandAction(categories.delete, categories);
        categories.commandAction(categories.confYes, shows(categories.confirm));
        shows(categories);
        assertEquals(2, categories.size());
        assertEquals("Bus", categories.getString(0));

        // Going back hands the remaining two categories to the form's From and To choices.
        categories.commandAction(categories.back, categories);
        shows(form);
        assertEquals(2, form.categoryFrom.size());
        assertEquals("Bus", form.categoryTo.getString(0));
    }

    @Test
    public void optionsAreStoredAndReadBack() throws Exception {
        form.commandAction(form.options, form);
        Options options = (Options) shows(app.options);
        options.showIcons.setSelectedIndex(1, true);
        options.commandAction(options.ok, options);
        shows(form);
        // Record 1 holds showDescription and record 2 holds showIcons, and a new Options reads
        // them back from that store.
        assertArrayEquals(new String[] {"0", "1"}, store("options"));
        Options read = new Options();
        assertFalse(read.getShowDescription());
        assertTrue(read.getShowIcons());
    }

    @Test
    public void aboutShowsTheAboutAlert() throws Exception {
        form.commandAction(form.about, form);
        assertEquals("About", alert("With Cash2ME you can keep track of your Expenses while you are on the road, and then sync up"
                + " with your computer when you are back home.\n\nby Example Author\nhttp://app.example").getTitle());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        assertSame(app, MIDletBridge.getCurrentMIDlet());
        form.commandAction(form.exit, form);
        // Exit destroys the MIDlet, after which the bridge no longer reports it as current. The
        // loop waits at most 2 s for that.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == app; i++) Thread.sleep(20);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
