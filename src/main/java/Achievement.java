/**
 * Tracks thirty per-slot achievements, grants each one's reward once, and formats its text from a
 * table. Progress reaches checkAchievement as a category plus a value, and a branch per category
 * picks which indices to try. unlock sets the flag in GameState.achievements for the current save
 * slot, adds gold, points or a player stat, marks the player's unlockedFlags and queues a notice.
 * getTitle, getGoal and getReward split a description entry at its "|" and "||" markers, and the
 * title also shows whether the current slot has earned it. SaveSlots.slot is read as 1-based,
 * since every lookup subtracts one.
 */
public final class Achievement {
	/**
	 * One entry per achievement index, each shaped "title|goal||reward"; the position in the array
	 * is the index used by the flags and by unlock.
	 */
	private static String[] descriptions;
	public static byte selectedIndex;

	static {
		descriptions = new String[] { "初识海盗|存档游戏时间累积达到30分钟,金钱奖励1500,积分+5||金钱奖励1500,积分+5",
				"小有研究|存档游戏时间累积达到3个小时,金钱奖励5000,积分+15||金钱奖励5000,积分+15",
				"痴迷沉醉|存档游戏时间累计达到10个小时,金钱奖励8000,积分+30||金钱奖励8000,积分+30",
				"玩转海盗|存档游戏时间累计达到20个小时,金钱奖励15000,积分+30||金钱奖励15000,积分+30",
				"小有富余|金钱达到10万以上,防御增加25点,积分+15||防御增加25点,积分+15",
				"百万富翁|金钱达到100万以上,防御增加50点,积分+35||防御增加50点,积分+35",
				"富可敌国|金钱达到500万以上,防御增加100点,积分+150||防御增加100点,积分+150",
				"学艺小成|连击数达到80以上,增加10点攻击力,积分+5||增加10点攻击力,积分+5",
				"武艺精湛|连击数达到200以上,增加20点攻击力,积分+10||增加20点攻击力,积分+10",
				"连击之王|连击数达到500以上,增加40点攻击力,积分+35||增加40点攻击力,积分+35",
				"神之境界|连击数达到1000以上,增加80点攻击力,积分+50||增加80点攻击力,积分+50",
				"幸运女神|集齐幸运套装一套,奖励金钱2000,积分+50||奖励金钱2000,积分+50",
				"皮糙肉厚|集齐不死套装一套,奖励金钱4000,积分+50||奖励金钱4000,积分+50",
				"战争之神|集齐战神套装一套,奖励金钱6000,积分+50||奖励金钱6000,积分+50",
				"海王加护|集齐海王套装一套,奖励金钱10000,积分+50||奖励金钱10000,积分+50",
				"暗黑之力|集齐暗黑套装一套,奖励金钱15000,积分+50||奖励金钱15000,积分+50",
				"幽龙之魂|集齐幽龙套装一套,奖励金钱20000,积分+50||奖励金钱20000,积分+50",
				"形象大使|集齐所有套装,奖励金钱50000,积分+100||奖励金钱50000,积分+100",
				"小小海盗|通关通关所有场景的普通难度,奖励金钱10000,积分+50||奖励金钱10000,积分+50",
				"无畏艰巨|通关通关所有场景的困难难度,奖励金钱20000,积分+100||奖励金钱20000,积分+100",
				"海盗之王|通关通关所有场景的专家难度,奖励金钱40000,积分+150||励金钱40000,积分+150",
				"成为海盗|激活正版游戏,金钱奖励2500,积分+50||金钱奖励2500,积分+50",
				"支持蓝鲸|短信消费十元,金钱奖励10000,积分+50||金钱奖励10000,积分+50",
				"谢谢惠顾|短信消费二十元,金钱奖励20000,积分+50||金钱奖励20000,积分+50",
				"骨灰玩家|短信消费三十元,金钱奖励40000,积分+50||金钱奖励40000,积分+50",
				"着陆空岛|完成序章,防御增加5点,积分+40||防御增加5点,积分+40",
				"搜救时间|完成第一章,防御增加5点,积分+40||防御增加5点,积分+40",
				"拯救爱娜|完成第二章,防御增加5点,积分+40||防御增加5点,积分+40",
				"踏平罗兰|完成第三章,防御增加5点,积分+40||防御增加5点,积分+40",
				"艾尔兰德|完成最终章,防御增加5点,积分+40||防御增加5点,积分+40", };
	}

	/**
	 * Category 0 adds the value to a running total and tests the slot's play time. Category 1
	 * takes a combo count and category 2 a money amount. Categories 3 to 6 expect the value to
	 * equal the achievement index itself, so a category 6 call with 27 unlocks entry 27. Any other
	 * category does nothing.
	 */
	public static boolean checkAchievement(byte category, int value) {
		switch (category) {
		case 0: {
			// 第0类：游玩时间类
			GameState.player.achievementTotals[category] += value;

			// Tiers are tested highest first in an else-if chain, so a call unlocks at most one
			// tier. If a slot already has 72000000 with nothing unlocked, this call grants index 3
			// and later calls grant 2, then 1, then 0, one per call.
			if (!GameState.achievements[SaveSlots.slot - 1][3]
					&& SaveSlots.playTimes[SaveSlots.slot - 1] >= 72000000) {
				unlock(GameState.player, (byte) 3);

			} else if (!GameState.achievements[SaveSlots.slot - 1][2]
					&& SaveSlots.playTimes[SaveSlots.slot - 1] >= 36000000) {
				unlock(GameState.player, (byte) 2);

			} else if (!GameState.achievements[SaveSlots.slot - 1][1]
					&& SaveSlots.playTimes[SaveSlots.slot - 1] >= 10800000) {
				unlock(GameState.player, (byte) 1);

			} else if (!GameState.achievements[SaveSlots.slot - 1][0]
					&& SaveSlots.playTimes[SaveSlots.slot - 1] >= 1800000) {
				unlock(GameState.player, (byte) 0);

			}

			break;
		}

		case 1: {
			// 第1类：连击类
			if (!GameState.achievements[SaveSlots.slot - 1][10] && value >= 1000) {
				unlock(GameState.player, (byte) 10);

			} else if (!GameState.achievements[SaveSlots.slot - 1][9]
					&& value >= 500) {
				unlock(GameState.player, (byte) 9);

			} else if (!GameState.achievements[SaveSlots.slot - 1][8]
					&& value >= 200) {
				unlock(GameState.player, (byte) 8);

			} else if (!GameState.achievements[SaveSlots.slot - 1][7]
					&& value >= 80) {
				unlock(GameState.player, (byte) 7);

			}

			break;
		}

		case 2: {
			// 第2类：金钱类
			if (!GameState.achievements[SaveSlots.slot - 1][6]
					&& value >= 5000000) {
				unlock(GameState.player, (byte) 6);
			}
			if (!GameState.achievements[SaveSlots.slot - 1][5]
					&& value >= 1000000) {

				unlock(GameState.player, (byte) 5);

			}
			if (!GameState.achievements[SaveSlots.slot - 1][4]
					&& value >= 100000) {
				unlock(GameState.player, (byte) 4);

			}

			break;
		}
		case 3: {
			// 第3类：服装类
			if (!GameState.achievements[SaveSlots.slot - 1][11] && value == 11) {
				unlock(GameState.player, (byte) 11);

			} else if (!GameState.achievements[SaveSlots.slot - 1][12]
					&& value == 12) {
				unlock(GameState.player, (byte) 12);

			} else if (!GameState.achievements[SaveSlots.slot - 1][13]
					&& value == 13) {
				unlock(GameState.player, (byte) 13);

			} else if (!GameState.achievements[SaveSlots.slot - 1][14]
					&& value == 14) {
				unlock(GameState.player, (byte) 14);

			} else if (!GameState.achievements[SaveSlots.slot - 1][15]
					&& value == 15) {
				unlock(GameState.player, (byte) 15);

			} else if (!GameState.achievements[SaveSlots.slot - 1][16]
					&& value == 16) {
				unlock(GameState.player, (byte) 16);
			}
			// Re-checked after each set unlock. Index 17 follows once all six set flags (11 to 16)
			// are true, and unlock's early return keeps its reward from being paid again on later
			// calls.
			if (GameState.achievements[SaveSlots.slot - 1][11]
					&& GameState.achievements[SaveSlots.slot - 1][12]
					&& GameState.achievements[SaveSlots.slot - 1][13]
					&& GameState.achievements[SaveSlots.slot - 1][14]
					&& GameState.achievements[SaveSlots.slot - 1][15]
					&& GameState.achievements[SaveSlots.slot - 1][16]) {

				unlock(GameState.player, (byte) 17);

			}

			break;
		}
		case 4: {
			// 第4类：难度类
			if (!GameState.achievements[SaveSlots.slot - 1][18] && value == 18) {
				unlock(GameState.player, (byte) 18);

			} else if (!GameState.achievements[SaveSlots.slot - 1][19]
					&& value == 19) {
				unlock(GameState.player, (byte) 19);

			} else if (!GameState.achievements[SaveSlots.slot - 1][20]
					&& value == 20) {
				unlock(GameState.player, (byte) 20);

			}
			break;
		}
		case 5: {
			// 第5类：消费类
			if (!GameState.achievements[SaveSlots.slot - 1][21] && value == 21) {
				unlock(GameState.player, (byte) 21);

			} else if (!GameState.achievements[SaveSlots.slot - 1][22]
					&& value == 22) {
				unlock(GameState.player, (byte) 22);

			} else if (!GameState.achievements[SaveSlots.slot - 1][23]
					&& value == 23) {
				unlock(GameState.player, (byte) 23);

			} else if (!GameState.achievements[SaveSlots.slot - 1][24]
					&& value == 24) {
				unlock(GameState.player, (byte) 24);
			}
			break;
		}
		case 6: {
			// 第6类：章节类
			if (!GameState.achievements[SaveSlots.slot - 1][25] && value == 25) {
				unlock(GameState.player, (byte) 25);
			} else if (!GameState.achievements[SaveSlots.slot - 1][26]
					&& value == 26) {
				unlock(GameState.player, (byte) 26);

			} else if (!GameState.achievements[SaveSlots.slot - 1][27]
					&& value == 27) {
				unlock(GameState.player, (byte) 27);

			} else if (!GameState.achievements[SaveSlots.slot - 1][28]
					&& value == 28) {
				unlock(GameState.player, (byte) 28);

			} else if (!GameState.achievements[SaveSlots.slot - 1][29]
					&& value == 29) {
				unlock(GameState.player, (byte) 29);

			}

			break;
		}

		}
		return false;

	}

	/**
	 * Returns false without effect when the flag is already set in the current slot, which makes
	 * every reward one-time. Rewards apply only when player is non-null, but unlockedFlags is
	 * always written on GameState.player, not on the argument.
	 */
	private static boolean unlock(Player2 player, byte index) {
		if (GameState.achievements[SaveSlots.slot - 1][index])
			return false;

		GameState.achievements[SaveSlots.slot - 1][index] = true;
		if (player != null) {
			switch (index) {
			case 0: {
				GameState.gold += 1500;
				GameState.points += 5;
				break;
			}
			case 1: {
				GameState.gold += 5000;
				GameState.points += 15;

				break;
			}
			case 2: {
				GameState.gold += 8000;
				GameState.points += 30;

				break;
			}
			case 3: {
				GameState.gold += 15000;
				GameState.points += 30;

				break;
			}
			case 4: {
				// Indices 4 to 6 and 25 to 29 raise stats[7]. Indices 7 to 10 raise stats[6]. All
				// other indices pay gold.
				player.stats[7] += 25;
				GameState.points += 15;

				break;
			}
			case 5: {
				player.stats[7] += 50;
				GameState.points += 35;

				break;
			}
			case 6: {
				player.stats[7] += 100;
				GameState.points += 150;

				break;
			}
			case 7: {
				player.stats[6] += 10;
				GameState.points += 5;

				break;
			}
			case 8: {
				player.stats[6] += 20;
				GameState.points += 10;

				break;
			}
			case 9: {
				player.stats[6] += 40;
				GameState.points += 35;

				break;
			}
			case 10: {
				player.stats[6] += 80;
				GameState.points += 50;

				break;
			}
			case 11: {
				GameState.gold += 2000;
				GameState.points += 50;

				break;
			}
			case 12: {
				GameState.gold += 4000;
				GameState.points += 50;

				break;
			}
			case 13: {
				GameState.gold += 6000;
				GameState.points += 50;

				break;
			}
			case 14: {
				GameState.gold += 10000;
				GameState.points += 50;

				break;
			}
			case 15: {
				GameState.gold += 15000;
				GameState.points += 50;

				break;
			}
			case 16: {
				GameState.gold += 20000;
				GameState.points += 50;

				break;
			}
			case 17: {
				GameState.gold += 50000;
				GameState.points += 100;

				break;
			}
			case 18: {
				GameState.gold += 10000;
				GameState.points += 50;

				break;
			}
			case 19: {
				GameState.gold += 20000;
				GameState.points += 100;

				break;
			}
			case 20: {
				GameState.gold += 40000;
				GameState.points += 150;

				break;
			}
			case 21: {
				GameState.gold += 2500;
				GameState.points += 50;

				break;
			}

			case 22: {
				GameState.gold += 10000;
				GameState.points += 50;

				break;
			}

			case 23: {
				GameState.gold += 20000;
				GameState.points += 50;

				break;
			}
			case 24: {
				GameState.gold += 40000;
				GameState.points += 50;

				break;
			}
			// Cases 25 to 28 have empty blocks with no break, so they fall through to 29, and all
			// five chapter achievements give stats[7] +5 and 40 points.
			case 25: {
			}
			case 26: {
			}
			case 27: {
			}
			case 28: {
			}
			case 29: {
				player.stats[7] += 5;
				GameState.points += 40;
				break;
			}
			}
			GameState.achievements[SaveSlots.slot - 1][index] = true;
		}

		GameState.player.unlockedFlags[index] = true;
		// The notice is queued only on a fresh unlock, because already-earned indices return
		// earlier.
		FrameManager.queueAchievementNotice(index);
		return true;
	}

	public static String getTitle(byte index) {
		// Negative indices, which the getReward guard also allows for, yield an empty string.
		// Indices past the table throw.
		if (index < 0) {
			return "";
		}
		// Titles hold no "|", so the first one found starts the separator. For "A|B||C" this gives
		// 1 and the title "A".
		final int indexOf = descriptions[index].indexOf("|");
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(descriptions[index].substring(0,
				indexOf));
		buffer.append(
				GameState.achievements[SaveSlots.slot - 1][index] ? "(已达成)" : "(未达成)");
		return buffer.toString();
	}

	public static String getGoal(byte index) {
		// For "A|B||C", start is 2 and end is 3, giving "B". Unlike the other getters, there is no
		// guard for negative indices.
		final int start = descriptions[index].indexOf("|") + 1;
		final int end = descriptions[index].indexOf("||");
		return descriptions[index].substring(start, end);
	}

	public static String getReward(byte index) {
		if (index < 0) {
			return "";
		}
		// Skips both separator characters. For "A|B||C", "||" sits at 3, so the reward is "C" from
		// 5 to the end.
		final int start = descriptions[index].indexOf("||") + 2;
		return descriptions[index].substring(start, descriptions[index].length());
	}

}
