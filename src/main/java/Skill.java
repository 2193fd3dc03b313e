/**
 * Holds one skill's learned level, activation and spent points, and uses skillId as the row into
 * GameData's skill tables. Leveling spends players[0].stats[11]: the first level costs the table's
 * column 6, and each later level costs 1. Each method that changes the level then calls
 * setMaxStats on the player. Display text is built from a template in skillNames, where marker
 * letters are replaced by figures from computeStats.
 */
public final class Skill {

	private int skillId;
	public int level;
	private boolean activated;
	/**
	 * Running total of points spent through tryLevelUp. refundToBase gives it back and clears it.
	 * upgrade does not add to it.
	 */
	private int pendingCost;
	/**
	 * Defaults to 5 through the one-argument constructor. applyToSlot stores 11 plus this value.
	 */
	private int listIndex;
	private int cooldown;
	private int cooldownLength;

	byte state = -1;
	public static final String[] levelUpMessages = { "加点成功!", "技能点不够!", "等级已满!", "无此技能" };

	public Skill(int skillId) {
		this(skillId, 5);
	}

	public Skill(int skillId, int listIndex) {
		this.skillId = skillId;
		this.level = 0;
		this.activated = false;
		this.pendingCost = 0;
		this.listIndex = listIndex;
		this.cooldownLength = 350;
		this.cooldown = 0;
	}

	public final int getSkillId() {
		return skillId;
	}

	public final int getLevel() {
		return level;
	}

	public final int getListIndex() {
		return listIndex;
	}

	public final int getPendingCost() {
		return pendingCost;
	}

	public final int getCooldownLength() {
		return cooldownLength;
	}

	public final int getCooldown() {
		return cooldown * 0;
	}

	public final void setListIndex(int listIndex) {
		this.listIndex = listIndex;
	}

	public final void setPendingCost(int pendingCost) {
		this.pendingCost = pendingCost;
	}

	public final void setSkillId(int skillId) {
		this.skillId = skillId;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void setActivated(boolean activated) {
		this.activated = activated;
	}

	public final void setCooldownLength(int cooldownLength) {
		this.cooldownLength = cooldownLength;
	}

	public final void resetCooldown(int i) {
		this.cooldown = 0;
		if (this.cooldown < 0) {
			this.cooldown = 0;
		}
	}

	public final boolean isActivated() {
		return activated;
	}

	public final boolean isSpecial() {
		// Column 1 of the skill's int row set to 2 marks it special.
		if (GameData.skillInts[this.skillId][1] == 2)
			return true;
		return false;
	}

	public final short[] getStats() {
		return GameData.skillShorts[this.skillId];
	}

	/**
	 * At level 0 this is column 6 of the skill's int row. After that every level costs 1 point, so
	 * learning costs the table value once and each later raise costs 1.
	 */
	public final int getUpgradeCost() {
		if (this.level > 0)
			return 1;

		return GameData.skillInts[this.skillId][6];
	}

	public final int getNextCost() {
		if (this.level > 0) {
			return 1;
		}
		return GameData.skillInts[this.skillId][6];
	}

	public final String getName() {
		return GameData.skillNames[this.skillId][0];
	}

	public final int getBaseValue() {
		// A negative id returns 0 instead of indexing the table.
		if (this.skillId < 0) {
			return 0;
		}
		return GameData.skillInts[this.skillId][0];
	}

	/**
	 * With next true, levels 10, 20 and so on report the maximum; level 0 also hits this branch
	 * because 0 % 10 is 0, so an unlearned skill shows the maximum text for its next level.
	 */
	private String describeLevel(boolean next) {
		if (next && this.level % 10 == 0) {
			return "已到最高等级!";
		}
		StringBuffer buffer = new StringBuffer();

		// The level label is added only while getNextCost is positive. A skill whose table cost is
		// zero or less at level 0 gets bare template text.
		if (getNextCost() > 0) {
			buffer.append(next ? "&下级&" : "&本级&");
		}

		String s;
		if (next) {
			s = this.formatTemplate(this.level + 1);
		} else if (this.level == 0) {
			s = this.formatTemplate(1);
		} else {
			s = this.formatTemplate(this.level);
		}

		buffer.append(s);
		return buffer.toString();
	}

	/**
	 * Joins the description column, the current-level text, and, for an activated skill, the
	 * next-level text, with "&" between each part.
	 */
	public final String getDescription() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(new StringBuffer().append(GameData.skillNames[this.skillId][2]).append("&")
				.toString());
		buffer.append(this.describeLevel(false));
		if (this.activated) {
			buffer.append("&");
			buffer.append(this.describeLevel(true));
		}
		return buffer.toString();
	}

	/**
	 * Unlike tryLevelUp, this path has no level cap, does not add to pendingCost, and marks the
	 * skill activated.
	 */
	public final boolean upgrade() {
		if (GameState.players[0].stats[11] < this.getUpgradeCost()) {
			return false;
		}
		GameState.players[0].stats[11] -= this.getUpgradeCost();
		this.level++;
		this.activated = true;
		this.computeStats(this.level, true);
		GameState.players[0].setMaxStats((byte) 2, false);
		return true;
	}

	public final void reset() {
		if (!this.activated) {
			return;
		}
		this.level = 0;
		this.activated = false;
		GameState.player.setMaxStats((byte) 2, false);

	}

	public final void activate() {
		if (this.activated) {
			return;
		}
		this.level++;
		this.activated = true;
	}

	/**
	 * Returns an index into levelUpMessages: 0 success, 1 not enough points, 2 level full, 3 no such
	 * skill. Checks run in that reverse order, so a skill without a cost reports 3 even at level
	 * 10.
	 */
	public final int tryLevelUp() {
		if (this.getNextCost() <= 0) {
			return 3;
		}
		if (this.level >= 10) {
			return 2;
		}

		// The cost is read before level is raised, so the price is that of the current level. At
		// level 0 with 2 points and a table cost of 2, points drop to 0, pendingCost becomes 2 and
		// level becomes 1.
		if (GameState.players[0].stats[11] < this.getNextCost()) {
			return 1;
		}
		GameState.players[0].stats[11] -= this.getNextCost();
		this.pendingCost += this.getNextCost();
		this.level++;
		this.computeStats(this.level, true);
		GameState.players[0].setMaxStats((byte) 2, false);
		return 0;
	}

	public final short getFirstStat() {
		return computeStats(this.level, true)[0];
	}

	/**
	 * Only the first three entries are derived, and each grows by 2 per level above 1. With a base
	 * of 10 at level 3 the value is 10 + 2*2 = 14. With z true, level 0 gives 8. Entries 3 to 6
	 * stay zero.
	 */
	public final short[] computeStats(int i, boolean z) {
		short[] ss = new short[7];

		if (!z && i <= 0) {
			return ss;
		}
		ss[0] = (short) (GameData.skillInts[this.skillId][9] + 2 * (i - 1));
		ss[1] = (short) (GameData.skillShorts[this.skillId][4] + 2 * (i - 1));
		ss[2] = (short) (GameData.skillShorts[this.skillId][9] + 2 * (i - 1));

		return ss;
	}

	/**
	 * Replaces only the first occurrence of each marker letter, in the order M, N, K, Y, D, X, E,
	 * with entries 0 to 6 of the computed stats. Inserted digits hold no marker letters, so later
	 * searches are not disturbed.
	 */
	private String formatTemplate(int i) {

		short[] ss = computeStats(i, true);

		String s = GameData.skillNames[this.skillId][1];

		int posM;
		if ((posM = GameData.skillNames[this.skillId][1].indexOf("M")) != -1) {
			String s1 = GameData.skillNames[this.skillId][1].substring(0, posM);
			String s2 = GameData.skillNames[this.skillId][1].substring(posM + 1,
					GameData.skillNames[this.skillId][1].length());
			s = s1 + String.valueOf(ss[0]) + s2;
		}

		int posN;
		if ((posN = s.indexOf("N")) != -1) {
			String s1 = s.substring(0, posN);
			String s2 = s.substring(posN + 1, s.length());
			s = s1 + String.valueOf(ss[1]) + s2;
		}

		int posK;
		if ((posK = s.indexOf("K")) != -1) {
			String s1 = s.substring(0, posK);
			String s2 = s.substring(posK + 1, s.length());
			s = s1 + String.valueOf(ss[2]) + s2;
		}

		int posY;
		if ((posY = s.indexOf("Y")) != -1) {
			String s1 = s.substring(0, posY);
			String s2 = s.substring(posY + 1, s.length());
			s = s1 + String.valueOf(ss[3]) + s2;
		}

		int posD;
		if ((posD = s.indexOf("D")) != -1) {
			String s1 = s.substring(0, posD);
			String s2 = s.substring(posD + 1, s.length());
			s = s1 + String.valueOf(ss[4]) + s2;
		}

		int posX;
		if ((posX = s.indexOf("X")) != -1) {
			String s1 = s.substring(0, posX);
			String s2 = s.substring(posX + 1, s.length());
			s = s1 + String.valueOf(ss[5]) + s2;
		}

		int posE;
		if ((posE = s.indexOf("E")) != -1) {
			String s1 = s.substring(0, posE);
			String s2 = s.substring(posE + 1, s.length());
			s = s1 + String.valueOf(ss[6]) + s2;
		}

		return s;
	}

	/**
	 * Returns all points recorded in pendingCost and sets the level to 1, so a level-0 skill is
	 * also moved to 1. It reports false only when the level is already 1.
	 */
	public final boolean refundToBase() {
		if (this.level == 1) {
			return false;
		}
		GameState.players[0].stats[11] += this.pendingCost;
		this.pendingCost = 0;
		this.level = 1;

		this.computeStats(this.level, true);
		GameState.player.setMaxStats((byte) 2, false);
		return true;

	}

	public final void applyToSlot(int i) {
		// Slot ids are the list index shifted by 11; the default index of 5 gives 16.
		GameState.players[0].skillIds[i] = (short) (11 + this.listIndex);
	}
}
