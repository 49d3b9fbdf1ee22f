/*
 * Holds one tagged record whose type code, set by the chosen constructor, tells a reader which
 * public fields carry data. Fields a constructor does not touch keep Java defaults (0, false or
 * null). Types 0, 1 and 9 come from fixed-type constructors, while the last three constructors
 * take the type from the caller and route the values by it.
 */
package unnamed;

/**
 * A command from a screen to WiFiMidlet.handleCommand for the named profile; type decides which
 * fields the constructors fill.
 */
public final class Attribute
{
    public int[] intValues;
    public int x;
    public String textValue;
    public String text;
    public int y;
    public String name;
    public String label;
    public String hint;
    public int type;
    public int value;
    public boolean checked;
    public String defaultText;
    public int firstInt;
    public int secondInt;
    /**
     * Type 1 with a value and a checked flag; label and hint stay null.
     */
    public Attribute( int id, String name, int value, boolean checked )
    {
        this.type = 1;
        this.name = name;
        this.value = value;
        this.checked = checked;
    }
    public Attribute( int id, String name, String label, int value, String hint )
    {
        this.type = 0;
        this.name = name;
        this.label = label;
        this.value = value;
        this.hint = hint;
    }
    /**
     * Also type 1, but checked stays false.
     */
    public Attribute(int id, String name, int value)
    {
        this.type = 1;
        this.name = name;
        this.value = value;
    }
    /**
     * Stores the caller's array reference itself, so later changes to that array show through
     * here.
     */
    public Attribute( int id, String name, int[] values )
    {
        this.type = 9;
        this.name = name;
        this.intValues = values;
    }
    public Attribute( String name, int type, int first, int second )
    {
        this.type = type;
        this.name = name;
        // Type 10 keeps a pair of ints; types 11 to 17 keep a pointer position; any other type keeps neither.
        if (type == 10)
        {
            this.firstInt = first;
            this.secondInt = second;
        }
        else if ((type >= 11) && (type <= 17))
        {
            this.x = first;
            this.y = second;
        }
    }
    /**
     * Type 8 puts the string in text; every other type puts it in name, so type 5 with "x" leaves
     * text null.
     */
    public Attribute( int type, String value )
    {
        this.type = type;
        if (type == 8)
        {
            this.text = value;
        }
        else
        {
            this.name = value;
        }
    }
    /**
     * Only types 3 and 2 keep the value, in textValue and defaultText; for any other type the
     * value is dropped and only name is set.
     */
    public Attribute( int type, String name, String value )
    {
        this.type = type;
        this.name = name;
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
