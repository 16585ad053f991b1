/**
 * Keeps only the url given to its constructor; the second argument is not stored.
 */
final class NamedValue
{

    public NamedValue(String url, String md5)
    {
        this.url = url;
    }

    String url;
}
