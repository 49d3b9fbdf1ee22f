/*
 * Wraps one mutable int so code can share and update it.
 */
package unnamed;

public final class IntHolder
{
	int value;

	public IntHolder(int value)
	{
		this.value = value;
	}
}
