/*
 * Shows one row per saved transaction record store and offers edit, delete, delete-all and sync.
 * Every display goes through setCurrent, which rebuilds the rows with load, so the rows follow
 * recStores in order and a selected row index picks the store at the same position. Deletions
 * first show a confirmation alert whose Yes and No commands come back to this listener. The
 * deleting actions then call setCurrent to reload the list. Editing passes the selected store name
 * to the transaction form.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class TransactionList extends List implements CommandListener {

	/**
	 * Store names in row order; load fills it, and the delete and edit actions read it.
	 */
	String[] recStores;
	
	Alert confirm = new Alert("Delete", "Do you want to delete the selected transaction?", Cash2ME.main.question, AlertType.CONFIRMATION);
	Alert confirmAll = new Alert("Delete all", "Do you want to delete ALL transactions?", Cash2ME.main.question, AlertType.CONFIRMATION);
	/**
	 * A single Yes and a single No command serve both confirmation alerts, so commandAction tells
	 * the alerts apart by the displayable.
	 */
	Command confYes = new Command("Yes", Command.OK, 1);
	Command confNo = new Command("No", Command.CANCEL, 2);
	
	Command edit = new Command("Edit", Command.OK, 1);
	Command delete;
	Command deleteAll;
	Command back = new Command("Back", Command.BACK, 1);
	Command sync;
	
	public TransactionList() {
		super("Transaction list", Choice.IMPLICIT);
		delete = new Command("Delete", Command.ITEM, 2);
		deleteAll = new Command("Delete All", Command.ITEM, 1);
		sync = new Command("Sync", Command.ITEM, 3);

		addCommand(edit);
		addCommand(back);
		addCommand(deleteAll);
		addCommand(delete);
		addCommand(sync);
		confirm.setCommandListener(this);
		confirmAll.setCommandListener(this);
		confirm.addCommand(confNo);
		confirm.addCommand(confYes);
		confirmAll.addCommand(confNo);
		confirmAll.addCommand(confYes);
		setCommandListener(this);
	}
	
	public void setCurrent() {
		load();
		Cash2ME.display.setCurrent(this);
	}

	/**
	 * For each store, reads the spend/receive index: "0" picks the spend icon and puts "-" before
	 * the amount, and "1" picks the receive icon. A spend of 12.50 to Food described as lunch
	 * shows as the date text, ": Food", a line break, then "-12.50 [lunch]".
	 */
	public void load() {
		deleteAll();
		recStores = Cash2ME.main.rms.listRecStores();
		String recordStr = "";
		if (recStores != null) {
			for (int i=0; i<recStores.length; i++) {
				Cash2ME.main.rms.openRecStore(recStores[i]);
				Image icon = null;
				String spend_receive_index = Cash2ME.main.rms.readRecord(Transaction.SPEND_RECEIVE_INDEX);
				String spend_receive_text = "";
				if (spend_receive_index.equals("0")) {
					icon = Cash2ME.main.spend;
					spend_receive_text = "-";
				} else if (spend_receive_index.equals("1")) {
					icon = Cash2ME.main.receive;
				}
				// The options screen can hide the icons and the descriptions; an empty description
				// adds nothing to the row.
				if (!Cash2ME.main.options.getShowIcons()) icon = null;
				recordStr = 
					Cash2ME.main.rms.readRecord(Transaction.DATE_STRING_INDEX) +
					": " + 
					Cash2ME.main.rms.readRecord(Transaction.CAT_TO_DESC_INDEX) + 
					"\n" + spend_receive_text + 
					Cash2ME.main.rms.readRecord(Transaction.AMMOUNT_INDEX);
				if (Cash2ME.main.options.getShowDescription()) {
					String desc = Cash2ME.main.rms.readRecord(Transaction.DESC_INDEX);
					if ((desc != null) && (desc.length() > 0)) recordStr += " [" + desc + "]";
				}
				append(recordStr, icon);
				Cash2ME.main.rms.closeRecStore();
			}
		}
	}

	public void deleteRecs() {
		// The selected row index also works as an index into recStores because load appends rows
		// in that order.
		Cash2ME.main.rms.deleteRecStore(recStores[getSelectedIndex()]);
		setCurrent();
	}
	
	public void deleteRecsAsk() {
		if (recStores.length > 0) Cash2ME.display.setCurrent(confirm);
	}
	
	/**
	 * Deletes every listed store; setCurrent then reloads the list, which comes back empty.
	 */
	public void deleteAllRecs() {
		if (recStores != null) {
			for (int i=0; i< recStores.length; i++) {
				Cash2ME.main.rms.deleteRecStore(recStores[i]);
			}
		}
		setCurrent();
	}

	public void deleteAllRecsAsk() {
		// With no transactions, the list is redisplayed without asking.
		if (recStores.length > 0) Cash2ME.display.setCurrent(confirmAll);
		else setCurrent();
	}
	
	public void edit() {
		// Nothing happens when no row is selected.
		if (getSelectedIndex() < 0) return;
		Cash2ME.main.transaction.load(recStores[getSelectedIndex()]);
		Cash2ME.main.transaction.setCurrent();
	}
	
	public void sync() {
		Cash2ME.main.sync.setCurrent();
	}
	
	/**
	 * The confYes branches also check d because the same command arrives from both alerts; confNo
	 * just redisplays the list.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == back) Cash2ME.main.transaction.setCurrent();
		else if (c == confNo) setCurrent();
		else if (c == deleteAll) deleteAllRecsAsk();
		else if ((c == confYes) && (d == confirmAll)) deleteAllRecs(); 
		else if (c == delete) deleteRecsAsk();
		else if ((c == confYes) && (d == confirm)) deleteRecs();
		else if (c == edit) edit();
		else if (c == sync) sync();
	}

}
