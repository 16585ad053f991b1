/*
 * Stands in for MicroEmulator's J2SEFormUI (the Form's side of its Swing and headless devices). A phone offers
 * the focused item's commands (Item.addCommand) on its soft keys. MicroEmulator's Form merges them with its
 * own (Form.getCommands) and its Display hands such a command to the item's ItemCommandListener, but the soft
 * keys are filled from DisplayableImplUI.getCommandsUI(), the Form's own commands only, so an item's commands
 * never reach a soft key. This one fills the soft keys from Form.getCommands() when the form is shown (after
 * the Form has focused its first item). Items are laid out by the Form itself, as in MicroEmulator's.
 */
package org.microemu.device.j2se.ui;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.ui.CommandImplUI;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.impl.ui.DisplayableImplUI;
import org.microemu.device.ui.FormUI;

public class J2SEFormUI extends DisplayableImplUI implements FormUI {

	public J2SEFormUI(Form form) {
		super(form);
	}

	public void showNotify() {
		Vector commands = new Vector();
		try {
			Method merged = Form.class.getDeclaredMethod("getCommands", new Class[0]);
			merged.setAccessible(true);
			Vector all = (Vector) merged.invoke(displayable, new Object[0]);
			for (int i = 0; i < all.size(); i++) {
				commands.addElement(new CommandImplUI((Command) all.elementAt(i)));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		CommandManager.getInstance().updateCommands(commands);
		MIDletAccess ma = MIDletBridge.getMIDletAccess();
		DisplayAccess da = ma == null ? null : ma.getDisplayAccess();
		if (da != null) {
			da.repaint();
		}
	}

	public int append(Image img) {
		return 0;
	}

	public int append(Item item) {
		return 0;
	}

	public int append(String str) {
		return 0;
	}

	public void delete(int itemNum) {
	}

	public void deleteAll() {
	}

	public void insert(int itemNum, Item item) {
	}

	public void set(int itemNum, Item item) {
	}

}
