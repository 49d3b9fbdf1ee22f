package unnamed;

/**
 * One configurable value; type decides which fields the constructors fill.
 */
public final class Attribute
{
    public int[] intValues;
    public int rangeMin;
    public String textValue;
    public String text;
    public int rangeMax;
    public String name;
    public String label;
    public String hint;
    public int type;
    public int value;
    public boolean checked;
    public String defaultText;
    public int firstInt;
    public int secondInt;
    public Attribute( int id, String name, int value, boolean checked )
    {
        // Each constructor clears name first, then sets it, so the one taking a type and a value
        // leaves name null for type 8.
        this.name = null;
        this.type = 1;
        this.name = name;
        this.value = value;
        this.checked = checked;
    }
    public Attribute( int id, String name, String label, int value, String hint )
    {
        this.name = null;
        this.type = 0;
        this.name = name;
        this.label = label;
        this.value = value;
        this.hint = hint;
    }
    public Attribute(int id, String name, int value)
    {
        this.name = null;
        this.type = 1;
        this.name = name;
        this.value = value;
    }
    public Attribute( int id, String name, int[] values )
    {
        this.name = null;
        this.type = 9;
        this.name = name;
        this.intValues = values;
    }
    public Attribute( String name, int type, int first, int second )
    {
        this.name = null;
        this.type = type;
        this.name = name;
        // Type 10 keeps a pair of ints; types 11 to 17 keep a range; any other type keeps neither.
        if (type == 10)
        {
            this.firstInt = first;
            this.secondInt = second;
        }
        else if ((type >= 11) && (type <= 17))
        {
            this.rangeMin = first;
            this.rangeMax = second;
        }
    }
    public Attribute( int type, String value )
    {
        this.name = null;
        this.type = type;
        // For type 8 the string is the text; for every other type it is the name.
        if (type == 8)
        {
            this.text = value;
        }
        else
        {
            this.name = value;
        }
    }
    public Attribute( int type, String name, String value )
    {
        this.name = null;
        this.type = type;
        this.name = name;
        // Type 3 stores a current value, type 2 a default text; other types drop the value.
        if (type == 3)
        {
            this.textValue = value;
        }
        else if (type == 2)
        {
            this.defaultText = value;
        }
    }
    
}
