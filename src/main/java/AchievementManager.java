/**
 * Tracks 23 one-time achievements and pays out their rewards. The text table's length sets the
 * size of the parallel unlocked array, so each index is an achievement id. Each text entry holds a
 * name and a description, then a second copy of the reward after a double bar. Callers pass
 * checkAchievements a category, and it compares a GameState counter or one player stat against
 * that category's thresholds. Each met and still-locked id goes to unlockAchievement, which queues
 * a notice and adds gold, points or a bonus stat. It then sets the flag, refreshes the player's
 * max stats and passes the new gold total on for another check. The flags are static and start
 * false, and nothing here clears them.
 */
public final class AchievementManager 
{   
    /** 游戏成就列表 */
    private static String[] achievementTexts = 
    {   
        "百人斩|杀敌数达到100人,金钱奖励2000,积分+5||金钱奖励2000,积分+5",
        "千人斩|杀敌数达到1000人,金钱奖励8000,积分+15||金钱奖励8000,积分+15",
        "万人斩|杀敌数达到10000人,奖励金钱20000,积分+250||奖励金钱20000,积分+250",
        "名垂青史|无伤通关,任意关卡零受伤通过,增加10点防御力,积分+20||增加10点防御力,积分+20",
        "先锋大将|快速通关,任意关卡在30秒内通过,增加5点攻击力,积分+30||增加5点攻击力,积分+30",
        "军司马|暴击率达到30%,防御力增加10点,积分+40||防御力增加10点,积分+40",
        "校尉|防御值达到250,攻击力增加10点,积分+20||攻击力增加10点,积分+20",
        "散骑常侍|攻击力达到300,金钱奖励4000,积分+20||金钱奖励4000,积分+20",
        "荡寇将军|生命上限达到1300,增加体力上限50点,积分+20||增加体力上限50点,积分+20",
        "横江将军|体力上限达到1000,增加生命上限50点,积分+25||增加生命上限50点,积分+25",
        "征平将军|等级达到30级,金钱奖励3000,积分+15||金钱奖励3000,积分+15",
        "都护将军|暴击率达到60%,防御力增加20点,积分+70||防御力增加20点,积分+70",
        "镇安将军|防御值达到500,攻击力增加20点,积分+60||攻击力增加20点,积分+60",
        "平东将军|攻击力达到900,金钱奖励8000,积分+60||金钱奖励8000,积分+60",
        "卫将军|生命上限达到3000,增加体力上限150点,积分+50||增加体力上限150点,积分+50",
        "中郎将|体力上限达到1500,增加生命上限150点,积分+50||增加生命上限150点,积分+50",
        "骠骑将军|等级达到60级,金钱奖励5000,积分+40||金钱奖励5000,积分+40",
        "车骑将军|暴击率达到90%,防御力增加50点,积分+90||防御力增加50点,积分+90",
        "中护将军|防御值达到1200,攻击力增加50点,积分+80||攻击力增加50点,积分+80",
        "辅国将军|攻击力达到1500,金钱奖励10000,积分+80||金钱奖励10000,积分+80",
        "三国无双|生命上限达到5500,体力上限增加250点,积分+100||体力上限增加250点,积分+100",
        "天下无双|体力上限达到3500,生命上限增加250点,积分+100||生命上限增加250点,积分+100",
        "三国君主|等级达到100级,金钱奖励50000,积分+500||金钱奖励50000,积分+500",
    };
    
    /** 成就完成情况 */
    private static boolean[] unlocked = new boolean[achievementTexts.length];
        
    /**
     * 进行成就检测
     * @param type 检测类别
     */
    public static void checkAchievements(final byte type)
    {
        // Any type outside 0 to 8 matches no case, so the call changes nothing. Each case reads
        // the value from GameState at the moment of the call, so a caller should invoke it after
        // the counter or stat has changed.
        switch (type)
        {
            case 0: // 击杀数
                // Tiers are checked from highest to lowest and each check stands alone. A single
                // call with enemiesKilled at 10000 unlocks ids 2, 1 and 0 in that order, so every
                // lower tier is still paid out.
                if (!unlocked[2]&&GameState.enemiesKilled >= 10000) unlockAchievement((byte)2); // 万人斩
                if (!unlocked[1]&&GameState.enemiesKilled >= 1000) unlockAchievement((byte)1); // 千人斩
                if (!unlocked[0]&&GameState.enemiesKilled >= 100) unlockAchievement((byte)0); // 百人斩
                break;
            
            // No threshold is read here. The caller decides that a stage was cleared without
            // damage, and only the flag is tested, so every call after the first does nothing.
            case 1: // 无伤通关
            	if (!unlocked[3]) unlockAchievement((byte)3); // 名垂青史
                break;
                
            // As with case 1, the caller judges that the stage was cleared quickly, and this case
            // only makes sure the reward is paid once.
            case 2: // 快速通关
                if (!unlocked[4]) unlockAchievement((byte)4); // 先锋大将
                break;
                
            // This uses the same descending, independent pattern as case 0 on stats[8]. A value of
            // 65 unlocks ids 11 and 5 in one call, adding 20 and then 10 to bonusStats[5] and 110
            // points in total. Id 17 waits for a later call at 90 or more.
            case 3: // 暴击率
                if (!unlocked[17]&&GameState.player.stats[8] >= 90) unlockAchievement((byte)17); // 车骑将军
            	if (!unlocked[11]&&GameState.player.stats[8] >= 60) unlockAchievement((byte)11); // 都护将军
                if (!unlocked[5]&&GameState.player.stats[8] >= 30) unlockAchievement((byte)5); // 军司马
                break;
                
            // A stats[7] value of 500 unlocks ids 12 and 6 together, which adds 30 to
            // bonusStats[4] and 80 points.
            case 4: // 防御值
            	if (!unlocked[18]&&GameState.player.stats[7] >= 1200) unlockAchievement((byte)18); // 中护将军
                if (!unlocked[12]&&GameState.player.stats[7] >= 500) unlockAchievement((byte)12); // 镇安将军
                if (!unlocked[6]&&GameState.player.stats[7] >= 250) unlockAchievement((byte)6); // 校尉
                break;
                
            // A stats[6] value of 950 unlocks ids 13 and 7 in one call, adding 8000 and 4000 gold,
            // 12000 in all, plus 80 points.
            case 5: // 攻击力
            	if (!unlocked[19]&&GameState.player.stats[6] >= 1500) unlockAchievement((byte)19); // 辅国将军
                if (!unlocked[13]&&GameState.player.stats[6] >= 900) unlockAchievement((byte)13); // 平东将军
                if (!unlocked[7]&&GameState.player.stats[6] >= 300) unlockAchievement((byte)7); // 散骑常侍
                break;
                
            // Reaching a threshold on stats[3] raises bonusStats[3], not stats[3] itself. For
            // example, 1300 unlocks id 8 and adds 50 to bonusStats[3].
            case 6: // 生命上限
            	if (!unlocked[20]&&GameState.player.stats[3] >= 5500) unlockAchievement((byte)20); // 三国无双
                if (!unlocked[14]&&GameState.player.stats[3] >= 3000) unlockAchievement((byte)14); // 卫将军
                if (!unlocked[8]&&GameState.player.stats[3] >= 1300) unlockAchievement((byte)8); // 荡寇将军
                break;
                
            // Thresholds here are read from stats[5], while the rewards for ids 21, 15 and 9 go to
            // bonusStats[1].
            case 7: // 体力上限
            	if (!unlocked[21]&&GameState.player.stats[5] >= 3500) unlockAchievement((byte)21); // 天下无双
                if (!unlocked[15]&&GameState.player.stats[5] >= 1500) unlockAchievement((byte)15); // 中郎将
                if (!unlocked[9]&&GameState.player.stats[5] >= 1000) unlockAchievement((byte)9); // 横江将军
                break;
                
            // A stats[0] value of 100 unlocks ids 22, 16 and 10 in a single call, for 58000 gold
            // and 555 points.
            case 8: // 等级
            	if (!unlocked[22]&&GameState.player.stats[0] >= 100) unlockAchievement((byte)22); // 三国君主
                if (!unlocked[16]&&GameState.player.stats[0] >= 60) unlockAchievement((byte)16); // 骠骑将军
                if (!unlocked[10]&&GameState.player.stats[0] >= 30) unlockAchievement((byte)10); // 征平将军
                break;
        }
    }
    
    /**
     * 完成一项成就
     * @param id 成就编号
     */
    private static void unlockAchievement(final byte id) 
    {
    	// The notice is queued before the reward is applied and before the flag is set.
    	FrameManager.queueAchievementNotice(id);
        // An id outside 0 to 22 applies no reward, but the notice above has already been queued and
        // the two calls below still run.
        switch (id)
        {
            // Each case applies one reward, adds points and then sets only its own flag. Ids 0, 1,
            // 2, 7, 10, 13, 16, 19 and 22 pay gold, and the rest raise one bonusStats slot.
            case 0:         // 百人斩
                GameState.gold += 2000; // 金钱奖励 +2000
                GameState.points += 5; // 积分 +5
                // Setting this flag is what keeps checkAchievements from calling this id again.
                // unlockAchievement itself never tests the flag, so a second direct call would pay
                // the reward twice.
                unlocked[0] = true;
                break;
            case 1:         // 千人斩
                GameState.gold += 8000; // 金钱奖励 +8000
                GameState.points += 15; // 积分 +15
                unlocked[1] = true;
                break;
            case 2:         // 万人斩
                GameState.gold += 20000; // 金钱奖励 +20000
                GameState.points += 250; // 积分 +250
                unlocked[2] = true;
                break;
            case 3:         // 名垂青史
                // Ids 3, 5, 11 and 17 all add to bonusStats[5], and the amounts stack. With all
                // four unlocked, the slot has gained 90.
                GameState.player.bonusStats[5] += 10; // 防御力 +10
                GameState.points += 20; // 积分 +20
                unlocked[3] = true;
                break;
            case 4:         // 先锋大将
                // Ids 4, 6, 12 and 18 share bonusStats[4], which comes to 85 once all four are
                // unlocked.
                GameState.player.bonusStats[4] += 5; // 攻击力 +5
                GameState.points += 30; // 积分 +30
                unlocked[4] = true;
                break;
            case 5:         // 军司马
                GameState.player.bonusStats[5] += 10; // 防御力 +10
                GameState.points += 40; // 积分 +40
                unlocked[5] = true;
                break;
            case 6:         // 校尉
                GameState.player.bonusStats[4] += 10; // 攻击力 +10
                GameState.points += 20; // 积分 +20
                unlocked[6] = true;
                break;
            case 7:         // 散骑常侍
                GameState.gold += 4000; // 金钱奖励 +4000
                GameState.points += 20; // 积分 +20
                unlocked[7] = true;
                break;
            case 8:         // 荡寇将军
                // Ids 8, 14 and 20 add to bonusStats[3], 450 in total, and ids 9, 15 and 21 add
                // the same total to bonusStats[1].
                GameState.player.bonusStats[3] += 50; // 体力上限 +50
                GameState.points += 20; // 积分 +20
                unlocked[8] = true;
                break;
            case 9:         // 横江将军
                GameState.player.bonusStats[1] += 50; // 生命上限 +50
                GameState.points += 25; // 积分 +25
                unlocked[9] = true;
                break;
            case 10:        // 征平将军
                GameState.gold += 3000; // 金钱奖励 +3000
                GameState.points += 15; // 积分 +15
                unlocked[10] = true;
                break;
                
            case 11:         // 都护将军
                GameState.player.bonusStats[5] += 20; // 防御力 +20
                GameState.points += 70; // 积分 +70
                unlocked[11] = true;
                break;
            case 12:        // 镇安将军
                GameState.player.bonusStats[4] += 20; // 攻击力 +20
                GameState.points += 60; // 积分 +60
                unlocked[12] = true;
                break;
            case 13:         // 平东将军
                GameState.gold += 8000; // 金钱奖励 +8000
                GameState.points += 60; // 积分 +60
                unlocked[13] = true;
                break;
            case 14:         // 卫将军
                GameState.player.bonusStats[3] += 150; // 体力上限 +150
                GameState.points += 50; // 积分 +50
                unlocked[14] = true;
                break;
            case 15:        // 中郎将
                GameState.player.bonusStats[1] += 150; // 生命上限 +150
                GameState.points += 50; // 积分 +50
                unlocked[15] = true;
                break;
            case 16:        // 骠骑将军
                GameState.gold += 5000; // 金钱奖励 +5000
                GameState.points += 40; // 积分 +40
                unlocked[16] = true;
                break;
            case 17:         // 车骑将军
                GameState.player.bonusStats[5] += 50; // 防御力 +50
                GameState.points += 90; // 积分 +90
                unlocked[17] = true;
                break;
            case 18:         // 中护将军
                GameState.player.bonusStats[4] += 50; // 攻击力 +50
                GameState.points += 80; // 积分 +80
                unlocked[18] = true;
                break;
            case 19:         // 辅国将军
                GameState.gold += 10000; // 金钱奖励 +10000
                GameState.points += 80; // 积分 +80
                unlocked[19] = true;
                break;
            case 20:         // 三国无双
                GameState.player.bonusStats[3] += 250; // 体力上限 +250
                GameState.points += 100; // 积分 +100
                unlocked[20] = true;
                break;
            case 21:         // 天下无双
                GameState.player.bonusStats[1] += 250; // 生命上限 +250
                GameState.points += 100; // 积分 +100
                unlocked[21] = true;
                break;
            case 22:         // 三国君主
                // This is the largest single payout. If ids 2 and 22 are both unlocked, kills and
                // level alone have added 70000 gold.
                GameState.gold += 50000;    // 金钱奖励 +50000
                GameState.points += 500; // 积分 +500
                unlocked[22] = true;
                break;
        }
        // This runs after every unlock, including an id with no case. It comes after the reward,
        // so it sees the updated bonusStats, and its arguments are always 1 and false.
        GameState.player.setMaxStats((byte) 1, false);
        // The gold value passed here already includes any gold paid by this unlock, because the
        // switch above has finished. It is sent with category 2.
        Achievement.checkAchievement((byte) 2, GameState.gold);
    }
}
