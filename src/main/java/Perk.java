/**
 * Holds one perk's public attributes and builds display strings from them. The name gets a level
 * suffix when the level is positive and a plus-bonus suffix when the bonus is positive. The unlock
 * check combines the level and the enabled flag.
 */
public class Perk
{

	public Perk()
	{
		visible = false;
		name = "";
		level = 0;
		locked = false;
		enabled = true;
		special = false;
		bonus = 0;
		stackable = true;
		rarity = 0;
		equipped = false;
	}

	public final String getDisplayName()
	{
		String result = name;
		if (level > 0)
		{
			// With name "Aim", level 3 and bonus 2, this gives "Aim(3Level)+2".
			result = new StringBuffer(String.valueOf(result)).append("(").append(level).append("Level)").toString();
		}
		if (bonus > 0)
		{
			result = new StringBuffer(String.valueOf(result)).append("+").append(bonus).toString();
		}
		return result;
	}

	public final String getNameWithBonus()
	{
		String result = name;
		if (bonus > 0)
		{
			result = new StringBuffer(String.valueOf(result)).append("+").append(bonus).toString();
		}
		return result;
	}

	public final boolean isUnlockedAt(int userLevel)
	{
		// A disabled perk never unlocks, whatever the user level. A user level equal to the perk
		// level counts as unlocked.
		return userLevel >= level && enabled;
	}

	public byte kind;
	public String name;
	public short level;
	public int cost;
	public short range;
	public short power;
	public byte slot;
	public byte tier;
	public boolean visible;
	public boolean locked;
	public boolean enabled;
	public boolean special;
	public byte bonus;
	public boolean stackable;
	public byte rarity;
	public boolean equipped;

}
