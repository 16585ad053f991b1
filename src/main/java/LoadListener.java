public interface LoadListener {
	public void onResult(String nodeKey, MenuNode peerNode);

}
