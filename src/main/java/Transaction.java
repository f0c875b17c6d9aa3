/*
 * Builds the form for entering or editing one money transaction and saves it as its own record
 * store, one field per record. save writes the fields in a fixed order, and the index constants
 * name those positions. load reads the fields back by position, and TransactionList reads the same
 * positions to draw its rows. The curRec field ties these together: load sets it to the store it
 * opened, and the next save deletes that store before writing a fresh one, so an edit replaces the
 * transaction instead of duplicating it. The form's commands lead to save, the about alert or the
 * other screens.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class Transaction extends Form implements CommandListener {
	
	/**
	 * Record positions start at 1 and follow the order save writes them: date in milliseconds,
	 * date text, source category index and label, target category index and label, spend/receive
	 * index and label, amount, then description.
	 */
	static final int DATE_INDEX = 1;
	
	static final int DATE_STRING_INDEX = 2;
	
	static final int CAT_FROM_INDEX = 3;
	
	static final int CAT_FROM_DESC_INDEX = 4;
	
	static final int CAT_TO_INDEX = 5;
	
	static final int CAT_TO_DESC_INDEX = 6;

	static final int SPEND_RECEIVE_INDEX = 7;
	
	static final int SPEND_RECEIVE_DESC_INDEX = 8;

	static final int AMMOUNT_INDEX = 9;
	
	static final int DESC_INDEX = 10;


	DateField date;
	ChoiceGroup categoryFrom;
	ChoiceGroup categoryTo;
	ChoiceGroup spendOrReceive;
	TextField ammount;
	TextField description;
	
	/**
	 * Name of the record store being edited; null means the form holds a new transaction.
	 */
	String curRec = null;
	
	Command ok;
	Command exit;
	Command list;
	Command categories;
	Command options;
	Command about;
	
	/**
	 * Both category pickers are filled from the same category list, so the selected indexes match
	 * the category indexes that save stores.
	 */
	public Transaction() {
		super("Transaction");
		
		date = new DateField("Date", DateField.DATE);
		date.setDate(new java.util.Date());
		categoryFrom = new ChoiceGroup("From", Choice.POPUP, Data.getCategoryes(), null);
		categoryTo = new ChoiceGroup("To", Choice.POPUP, Data.getCategoryes(), null);
		spendOrReceive = new ChoiceGroup ("", Choice.POPUP, new String[] {"Spend", "Receive"}, null);
		ammount = new TextField("Ammount", "", 20, TextField.DECIMAL);
		description = new TextField("Description", "", 255, TextField.ANY);

		ok = new Command("Save", Command.OK, 1);
		exit = new Command("Exit", Command.EXIT, 1);
		list = new Command("List Transactions", Command.ITEM, 4);
		categories = new Command("Categories", Command.ITEM, 3);
		options = new Command("Options", Command.ITEM, 2);
		about = new Command("About", Command.ITEM, 1);

		append(date);
		append(categoryFrom);
		append(categoryTo);
		append(spendOrReceive);
		append(ammount);
		append(description);
		addCommand(ok);
		addCommand(exit);
		addCommand(about);
		addCommand(options);
		addCommand(list);
		addCommand(categories);

		setCommandListener(this);
	}
	
	public void setCurrent() {
		Cash2ME.display.setCurrent(this);
	}

	/**
	 * Resets the form for a new entry while keeping the category and spend/receive selections;
	 * dropping curRec makes the next save create a store instead of replacing one.
	 */
	private void clear() {
		date.setDate(new java.util.Date());
		ammount.setString("");
		description.setString("");
		curRec = null;
	}

	/**
	 * Empties and refills both pickers in the order the category list is returned, keeping the two
	 * pickers in step.
	 */
	public void reloadCategories() {
		categoryFrom.deleteAll();
		categoryTo.deleteAll();
		String[] cat = Data.getCategoryes();
		for (int i=0; i<cat.length; i++) {
			categoryFrom.append(cat[i], null);
			categoryTo.append(cat[i], null);
		}
	}
	
	private void save() {
		// An empty amount stops the save with a warning before anything is deleted or written.
		if (ammount.getString().length() == 0) {
			Alert a = new Alert("Alert", "Insert an ammount", Cash2ME.main.edit, AlertType.WARNING);
			a.setTimeout(Alert.FOREVER);
			Cash2ME.display.setCurrent(a);
			return;
		}
		// When editing, the old store is removed and the transaction is written under a newly
		// chosen free name.
		if (curRec != null) Cash2ME.main.rms.deleteRecStore(curRec);
		String recordStroneName = Cash2ME.main.rms.freeRecStoreName();
		if (Cash2ME.main.rms.openRecStore(recordStroneName)) {
			// saving date
			Calendar c = Calendar.getInstance();
			c.setTime(date.getDate());
			// Calendar.MONTH counts from zero, hence the +1: a day of 5 with MONTH 2 gives "5.3."
			// followed by the year. The milliseconds are stored first so the date reloads exactly,
			// and the text second for the list display.
			String dateString = 	String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "." +
									String.valueOf(c.get(Calendar.MONTH)+1) + "." +
									String.valueOf(c.get(Calendar.YEAR));
			Cash2ME.main.rms.writeRecord(String.valueOf(date.getDate().getTime()));
			Cash2ME.main.rms.writeRecord(dateString);
			// saving categories
			Cash2ME.main.rms.writeRecord(String.valueOf(categoryFrom.getSelectedIndex()));
			Cash2ME.main.rms.writeRecord(String.valueOf(categoryFrom.getString(categoryFrom.getSelectedIndex())));
			Cash2ME.main.rms.writeRecord(String.valueOf(categoryTo.getSelectedIndex()));
			Cash2ME.main.rms.writeRecord(String.valueOf(categoryTo.getString(categoryTo.getSelectedIndex())));
			// saving spends/receive
			Cash2ME.main.rms.writeRecord(String.valueOf(spendOrReceive.getSelectedIndex()));
			Cash2ME.main.rms.writeRecord(String.valueOf(spendOrReceive.getString(spendOrReceive.getSelectedIndex())));
			// saving ammount
			int i = ammount.getString().indexOf(".");
			if (i == -1) ammount.setString(ammount.getString()+".00");
			else {
				// formate the decimal part of the ammount
				String am = ammount.getString().substring(0, i) + ".";
				String sf = ammount.getString().substring(i+1);
				while (sf.length()<2) sf += "0";
				ammount.setString(am+sf);
			}
			Cash2ME.main.rms.writeRecord(ammount.getString());
			// saving description
			Cash2ME.main.rms.writeRecord(description.getString());
			Cash2ME.main.rms.closeRecStore();
			// The form is cleared only after every record is written and the store is closed.
			clear();
			Alert a = new Alert("Save", "Succesfully saved", Cash2ME.main.save, AlertType.INFO);
			a.setTimeout(Alert.FOREVER);
			Cash2ME.display.setCurrent(a);
		} else {
			// If the free store cannot be opened, nothing is written and the form keeps what the
			// user entered.
			Alert a = new Alert("Error", "Error while saving", Cash2ME.main.error, AlertType.ERROR);
			a.setTimeout(Alert.FOREVER);
			Cash2ME.display.setCurrent(a);
		}
	}

	/**
	 * Fills the form by reading fixed positions from the store named rec, skipping the label
	 * records because the index records restore the selections. If the store does not open, the
	 * form and curRec stay unchanged.
	 */
	public void load(String rec) {
		if (Cash2ME.main.rms.openRecStore(rec)) {
			date.setDate(new Date(Long.parseLong(Cash2ME.main.rms.readRecord(DATE_INDEX))));
			categoryFrom.setSelectedIndex(Integer.parseInt(Cash2ME.main.rms.readRecord(CAT_FROM_INDEX)), true);
			categoryTo.setSelectedIndex(Integer.parseInt(Cash2ME.main.rms.readRecord(CAT_TO_INDEX)), true);
			spendOrReceive.setSelectedIndex(Integer.parseInt(Cash2ME.main.rms.readRecord(SPEND_RECEIVE_INDEX)), true);
			ammount.setString(Cash2ME.main.rms.readRecord(AMMOUNT_INDEX));
			description.setString(Cash2ME.main.rms.readRecord(DESC_INDEX));
			Cash2ME.main.rms.closeRecStore();
			// curRec is set last, so a later save replaces this store.
			curRec = rec;
		}
	}

	public void about() {
		Alert a = new Alert("About", "With Cash2ME you can keep track of your Expenses while you are on the road, and then sync up with your computer when you are back home.\n\nby Example Author\nhttp://app.example", Cash2ME.main.logo, AlertType.INFO);
		a.setTimeout(Alert.FOREVER);
		Cash2ME.display.setCurrent(a);		
	}
	
	/**
	 * Picks the action by comparing the command's identity with the fields created in the
	 * constructor.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == exit) Cash2ME.main.exit();
		else if (c == ok) save();
		else if (c == list) Cash2ME.main.transactionList.setCurrent();
		else if (c == categories) Cash2ME.main.categories.setCurrent();
		else if (c == about) about();
		else if (c == options) Cash2ME.main.options.setCurrent();
	}
}
