import java.util.Vector;

/**
 * The information parsed from an XML response.
 */
public final class UpdateInfo {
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
	 * The version string from the update section.
	 */
	private String versionText;
	/**
	 * The URL for resource downloading.
	 */
	private String url;

	/**
	 * Creates the update information object.
	 */
	public UpdateInfo() {
	}

	/**
	 * Removes the information from the previous parsing task.
	 */
	public final void clear() {
		errorCode = null;
		desc = null;
		singer = null;
		versionText = null;
		url = null;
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
	public final void addItem(String platform, String value) {
		items.addElement(new NamedValue(platform, value));
	}

	/**
	 * Used to store the version text.
	 */
	public final void setVersionText(String value) {
		versionText = value;
	}

	/**
	 * Used to store the URL for resource downloading.
	 */
	public final void setUrl(String value) {
		url = value;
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
	 * Returns the update version code.
	 */
	public final int getVersionCode() {
		if (versionText == null || versionText.equals("")) {
			return 0;
		}
		return Integer.parseInt(versionText);
	}

	/**
	 * Returns the URL for resource downloading.
	 */
	public final String getUrl() {
		return url;
	}
}
