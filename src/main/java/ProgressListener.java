public interface ProgressListener {
	public void onProgress(AlertDialog alert, int percent);
}
