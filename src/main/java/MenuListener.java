public interface MenuListener {
	public void onResult(String action, MenuNode node);

}
