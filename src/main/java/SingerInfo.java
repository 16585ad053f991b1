import java.util.Vector;

/**
 * The information parsed from an XML response.
 */
public final class SingerInfo {
	/**
	 * The error code string from &lt;errcode&gt;.
	 */
	private String errorCode;
	/**
	 * The description from &lt;errcode&gt;.
	 */
	private String desc;
	/**
	 * The singer name.
	 */
	private String singer;

	private Vector items = new Vector(0, 1);

	/**
	 * The val of the update section: 1 = update offered, 2 = update forced.
	 */
	private String updateCode;
	/**
	 * The URL of the update.
	 */
	private String updateUrl;

	/**
	 * Creates the singer information object.
	 */
	public SingerInfo() {
	}

	/**
	 * Removes the information from the previous parsing task.
	 */
	public final void clear() {
		errorCode = null;
		desc = null;
		singer = null;
		updateCode = null;
		updateUrl = null;
		items.removeAllElements();
	}

	/**
	 * Stores the error code from the received XML text.
	 */
	public final void setErrorCode(String value) {
		errorCode = value;
	}

	/**
	 * Used to store the error description.
	 */
	public final void setDesc(String value) {
		desc = value;
	}

	/**
	 * Stores the singer name.
	 */
	public final void setSinger(String name) {
		singer = name;
	}

	/**
	 * Stores one item from an &lt;item&gt; section.
	 */
	public final void addItem(String url, String md5) {
		items.addElement(new NamedValue(url, md5));
	}

	/**
	 * Used to store the val of the update section.
	 */
	public final void setUpdateCode(String value) {
		updateCode = value;
	}

	/**
	 * Used to store the URL of the update.
	 */
	public final void setUpdateUrl(String value) {
		updateUrl = value;
	}

	/**
	 * Returns the error code.
	 */
	public final int getErrorCode() {
		if (errorCode == null || errorCode.equals("")) {
			return 0;
		}
		return Integer.parseInt(errorCode);
	}

	/**
	 * Returns the error description.
	 */
	public final String getDesc() {
		return desc;
	}

	/**
	 * Returns the singer name.
	 */
	public final String getSinger() {
		return singer;
	}

	/**
	 * Returns how many items are stored in this entity.
	 */
	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Returns the item with the given index.
	 */
	public final NamedValue getItem(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return (NamedValue) items.elementAt(index);
	}

	/**
	 * Returns the val of the update section.
	 */
	public final int getUpdateCode() {
		if (updateCode == null || updateCode.equals("")) {
			return 0;
		}
		return Integer.parseInt(updateCode);
	}

	/**
	 * Returns the URL of the update.
	 */
	public final String getUpdateUrl() {
		return updateUrl;
	}
}
