import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageQueue {
    private Vector entries;
    private DialogKeyListener owner;

    public MessageQueue(DialogKeyListener listener) {
        owner=listener;
        entries = new Vector();
    }

    public final boolean addEntry(int i) {
        if(entries.size()>=5)
            return false;
        String title=GlobalState.menuItems[i][0];
        String message=GlobalState.menuItems[i][1];
        String leftText=null;
        String rightText=null;
        if(GlobalState.menuItems[i].length>=3)
            leftText=GlobalState.menuItems[i][2];
        if(GlobalState.menuItems[i].length>=4)
            rightText=GlobalState.menuItems[i][3];
        entries.addElement(new AlertDialog(title,message,leftText,rightText, Resources.dialogDefaults[0]));
        return true;
    }

    public final void push(AlertDialog alertDialog) {
        if(entries.size()>=5)
            return;
        entries.addElement(alertDialog);
    }

    public final void paint(Graphics graphics, int x, int y, int width, int height) {
        if(entries.size()>0)
            ((AlertDialog)entries.elementAt(0)).paint(graphics,x,y,width,height,0);
    }

    public final void dispatchKey(int key) {
        if(entries.size()>0)
            owner.onDialogKey((AlertDialog)entries.elementAt(0),key);
        if(!GlobalState.isSoundOn)
        {
            GlobalState.buffer[Math.min(GlobalState.buffer.length - 1, GlobalState.bufferPos++)] = (byte)key;
        }
        if(key==-1&&entries.size()>0)
            ((AlertDialog)entries.elementAt(0)).scrollUp();
        if(key==-2&&entries.size()>0)
            ((AlertDialog)entries.elementAt(0)).scrollDown();
    }
    public final void pop() {
        if(entries.size()>0)
            entries.removeElementAt(0);
    }

    public final boolean hasEntries() {
        if(entries.size()>0)
            return true;
        else return false;
    }
}
