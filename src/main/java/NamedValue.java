final class NamedValue
{

    public NamedValue(String s, String s1)
    {
        value = s;
    }

    String value;
}
