public interface DialogKeyListener {
	public void onDialogKey(AlertDialog alert, int key);
}
