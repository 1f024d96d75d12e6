/**
 * List row record. New entries start with state -1, mode 1, clean and with no owner.
 */
public final class ListEntry
{

	public int index;
	String title;
	String text;
	byte state;
	byte mode;
	public short count;
	boolean dirty;
	public ItemDef owner;

	public ListEntry()
	{
		state = -1;
		mode = 1;
		dirty = false;
		owner = null;
	}
}
