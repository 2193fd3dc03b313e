/*
 * Models one inventory entry of kind 1 (equip tables), 0 (item tables) or 2 (special tables). Its
 * fixed data is read from GameData rows chosen by attrs[1], and its own state sits in attrs and
 * the stat arrays. createEquipment builds entries: it copies a stats row and, for kind 1, calls
 * rollAffixes to chain up to three bonus tiers. describe and buildStatText turn that state into
 * text, with '&' between entries. For upgrades, getTier picks the gem type, findGem and
 * getGemCount search GameState.players[0].storedItems, and tryUpgrade spends a gem; enhance scales
 * stats by a random percent from rateRanges.
 */
import java.util.Enumeration;

public final class Equipment
{
    // [0] kind, [1] subtype, [3] id, [4] upgrade level, [5] max upgrade level, [12] affix tier, [13] set flag
    public short[] attrs;
    /**
     * Per-instance copy of a 12-slot stats row. createEquipment fills it from equipStats or
     * itemStats, and enhance and tryUpgrade change it in place. Kind 2 entries keep it all zero.
     */
    public short[] baseStats;
    /**
     * Pairs of (index into attrNames, value), so the length is always even. It stays null unless
     * the first affix roll succeeds.
     */
    public short[] attrBonuses;
    /**
     * Pairs of (index into statNames, value). The second affix tier fills it with indices other
     * than 0 and 2; the third tier replaces the whole array with pairs whose indices are only 0 or
     * 2.
     */
    public short[] statBonuses;
    /**
     * Pairs of (index into resistNames, percent value). Values can be negative, and buildStatText
     * lists only positive ones.
     */
    public short[] resistBonuses;
    /**
     * Twelve labels, one per baseStats slot. buildStatText walks this array by index, so its
     * length sets how many slots are checked.
     */
    private static String[] statNames;
    private static String[] attrNames;
    private static String[] resistNames;
    /**
     * One row per grade in enhance, or per chest parameter in describe. Column 0 is the minimum
     * bonus percent and column 1 the width of the random spread added to it.
     */
    private static final int[][] rateRanges;
    /**
     * gemNames, equipStatNames and upgradeTexts are indexed by getTier, so each holds seven
     * entries for tiers 0 to 6.
     */
    private static String[] gemNames;
    private static String[] equipStatNames;
    private static String[] upgradeTexts;
    /**
     * Indexed by the value tryUpgrade returns: 0 when the entry is at max level, 1 when no gem is
     * found, 2 on success.
     */
    public static final String[] upgradeMessages;
    
    public final short getKind() {
        return this.attrs[0];
    }
    
    public final short getSubtype() {
        return this.attrs[1];
    }
    
    /**
     * Only attrs and baseStats are allocated here. The three bonus arrays stay null until
     * rollAffixes fills them.
     */
    public Equipment() {
        super();
        this.attrs = new short[16];
        this.baseStats = new short[12];
    }
    
    /**
     * Column 0 of the kind's text row attrs[1] is the name, and an unknown kind gets a fixed
     * fallback label. A subtype past the end of the table throws ArrayIndexOutOfBoundsException.
     */
    public final String getName() {
        final StringBuffer buffer = new StringBuffer();
        switch (this.attrs[0]) {
            case 1: {
                buffer.append(GameData.equipTexts[this.attrs[1]][0]);
                break;
            }
            case 0: {
                buffer.append(GameData.itemTexts[this.attrs[1]][0]);
                break;
            }
            case 2: {
                buffer.append(GameData.specialTexts[this.attrs[1]][0]);
                break;
            }
            default: {
                buffer.append("\u672a\u547d\u540d");
                break;
            }
        }
        return buffer.toString();
    }
    
    /**
     * Same lookup as getName but reads column 1. getParam reads column 2 and shares the same
     * fallback text.
     */
    private String getDescription() {
        switch (this.attrs[0]) {
            case 1: {
                return GameData.equipTexts[this.attrs[1]][1];
            }
            case 0: {
                return GameData.itemTexts[this.attrs[1]][1];
            }
            case 2: {
                return GameData.specialTexts[this.attrs[1]][1];
            }
            default: {
                return "\u65e0\u63cf\u8ff0";
            }
        }
    }
    
    /**
     * Builds a base-stat section and then one bonus section covering the attribute, stat and
     * resist pairs. Each listed entry is followed by '&'.
     */
    private String buildStatText(final boolean detailed) {
        final StringBuffer buffer = new StringBuffer();
        if (Equipment.statNames.length > 0) {
            buffer.append("@\u57fa\u7840\u6570\u503c: &");
        }
        for (int i = 0; i < Equipment.statNames.length; ++i) {
            // For kind 1, the instance's baseStats value wins when positive, else the equipStats
            // row; every other kind reads the itemStats row by its subtype.
            final short value = (this.attrs[0] == 1) ? ((this.baseStats[i] > 0) ? this.baseStats[i] : GameData.equipStats[this.attrs[1]][i]) : GameData.itemStats[this.attrs[1]][i];
            // A stat is listed only when the kind's own table also has a positive value at that
            // index.
            if ((this.attrs[0] == 1 ? GameData.equipStats : GameData.itemStats)[this.attrs[1]][i] > 0 && value > 0) {
                buffer.append(new StringBuffer().append(Equipment.statNames[i]).append(": +").append(value).toString());
                // This one label also gets a percent sign after its number.
                if (Equipment.statNames[i].equals("\u6574\u4f53\u9632\u5fa1\u529b")) {
                    buffer.append("%");
                }
                buffer.append("&");
            }
        }
        // The bonus header is added if any bonus array is non-empty, even when every value in it
        // is zero or negative and nothing gets listed below.
        if (this.attrBonuses != null && this.attrBonuses.length != 0 || (this.statBonuses != null && this.statBonuses.length != 0) || (this.resistBonuses != null && this.resistBonuses.length != 0)) {
            buffer.append("@\u9644\u52a0\u6570\u503c: &");
        }
        if (this.attrBonuses != null) {
            // Steps by two: even slots hold the name index, odd slots the value.
            for (int j = 0; j < this.attrBonuses.length; j += 2) {
                if (this.attrBonuses[j + 1] > 0) {
                    buffer.append(new StringBuffer().append(Equipment.attrNames[this.attrBonuses[j]]).append(": +").append(this.attrBonuses[j + 1]).toString());
                    buffer.append("&");
                }
            }
        }
        if (this.statBonuses != null) {
            for (int k = 0; k < this.statBonuses.length; k += 2) {
                // Indices 0 and 2 are skipped, which are exactly the indices the third affix tier
                // writes, so those bonuses never appear in this text.
                if (this.statBonuses[k] != 0 && this.statBonuses[k] != 2 && this.statBonuses[k + 1] > 0) {
                    buffer.append(new StringBuffer().append(Equipment.statNames[this.statBonuses[k]]).append(": +").append(this.statBonuses[k + 1]).toString());
                    buffer.append("&");
                }
            }
        }
        if (this.resistBonuses != null) {
            for (int l = 0; l < this.resistBonuses.length; l += 2) {
                if (this.resistBonuses[l + 1] > 0) {
                    buffer.append(new StringBuffer().append(Equipment.resistNames[this.resistBonuses[l]]).append(": +").append(this.resistBonuses[l + 1]).append("%").toString());
                    buffer.append("&");
                }
            }
        }
        return buffer.toString();
    }
    
    /**
     * Column 2 holds a numeric string for some rows. describe parses it as a chest id, findGem as
     * a gem tier, and tryUpgrade and getUpgradeInfo as an item's current level.
     */
    public final String getParam() {
        switch (this.attrs[0]) {
            case 1: {
                return GameData.equipTexts[this.attrs[1]][2];
            }
            case 0: {
                return GameData.itemTexts[this.attrs[1]][2];
            }
            case 2: {
                return GameData.specialTexts[this.attrs[1]][2];
            }
            default: {
                return "\u65e0\u63cf\u8ff0";
            }
        }
    }
    
    /**
     * Equip and item rows keep this value in column 1, special rows in column 6, and any other
     * kind gets -1.
     */
    public final short getBaseValue() {
        switch (this.attrs[0]) {
            case 1: {
                return GameData.equipInfo[this.attrs[1]][1];
            }
            case 0: {
                return GameData.itemInfo[this.attrs[1]][1];
            }
            case 2: {
                return GameData.specialInfo[this.attrs[1]][6];
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Equip and item rows keep quality in column 3, special rows in column 1. getTier, describe,
     * findGem and rollAffixes branch on this value.
     */
    public final short getQuality() {
        switch (this.attrs[0]) {
            case 1: {
                return GameData.equipInfo[this.attrs[1]][3];
            }
            case 0: {
                return GameData.itemInfo[this.attrs[1]][3];
            }
            case 2: {
                return GameData.specialInfo[this.attrs[1]][1];
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Column 0 for the three table kinds; kind 3 returns 0 without a lookup, and any other kind
     * returns -1.
     */
    public final short getIcon() {
        switch (this.attrs[0]) {
            case 1: {
                return GameData.equipInfo[this.attrs[1]][0];
            }
            case 0: {
                return GameData.itemInfo[this.attrs[1]][0];
            }
            case 2: {
                return GameData.specialInfo[this.attrs[1]][0];
            }
            case 3: {
                return 0;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Returns column 2 of the kind's info row. rollAffixes and enhance read the same equipInfo
     * column to size bonuses.
     */
    public final short getRequiredLevel(final int index) {
        switch (this.attrs[0]) {
            case 1: {
                return GameData.equipInfo[this.attrs[1]][2];
            }
            case 0: {
                return GameData.itemInfo[this.attrs[1]][2];
            }
            case 2: {
                return GameData.specialInfo[this.attrs[1]][2];
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Kind 1 returns this instance's own baseStats array, so changes from enhance and tryUpgrade
     * show through. Kinds 0 and 2 return the GameData row itself, which all callers share. Any
     * other kind gives null.
     */
    public final short[] getStatRow() {
        switch (this.attrs[0]) {
            case 1: {
                return this.baseStats;
            }
            case 0: {
                return GameData.itemStats[this.attrs[1]];
            }
            case 2: {
                return GameData.specialStats[this.attrs[1]];
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Builds an entry for a kind and subtype. chances only matters for kind 1, where it is passed
     * on to rollAffixes; null there means fixed 40 percent rolls.
     */
    public static Equipment createEquipment(final short kind, final short subtype, final int[] chances) {
        final Equipment equipment = new Equipment();
        equipment.attrs[0] = kind;
        equipment.attrs[1] = subtype;
        // id packs the kind into the high bits and the subtype into the low bits
        equipment.attrs[3] = (short)(kind << 12 | subtype);
        // By the packing above, kind 1 and subtype 50 give id 1 << 12 | 50 = 4146. Equipment
        // starts at upgrade level 1 of 10, so tryUpgrade allows nine upgrades and getUpgradeInfo
        // first shows 0/9. The affix tier is set to 0 before rollAffixes, which relies on it to
        // chain tiers.
        if (equipment.attrs[0] == 1) {
            System.arraycopy(GameData.equipStats[equipment.attrs[1]], 0, equipment.baseStats, 0, equipment.baseStats.length);
            equipment.attrs[4] = 1;
            equipment.attrs[5] = 10;
            equipment.attrs[11] = -1;
            equipment.attrs[12] = 0;
            rollAffixes(equipment, chances);
        }
        else if (equipment.attrs[0] == 0) {
            // Items copy itemStats and get max level 6, so tryUpgrade treats them as maxed once
            // their parameter reaches 5. Kind 2 gets neither copy nor levels: baseStats stays
            // zero, and attrs[4] and attrs[5] stay 0.
            System.arraycopy(GameData.itemStats[equipment.attrs[1]], 0, equipment.baseStats, 0, equipment.baseStats.length);
            equipment.attrs[4] = 1;
            equipment.attrs[5] = 6;
        }
        return equipment;
    }
    
    /**
     * Runs up to three chained tiers. Each later tier runs only if the previous one set attrs[12],
     * so the final tier is 0 to 3. All three rolls are drawn up front, before any tier is checked.
     */
    public static void rollAffixes(final Equipment equipment, final int[] chances) {
        // With chances null, each roll is a 40 percent check. Otherwise chances[0], [1] and [2]
        // are each passed with 1000 to RandomUtil.chance, so the array needs at least three
        // entries.
        final boolean[] rolls = (chances == null) ? new boolean[] { RandomUtil.rollPercent(40), RandomUtil.rollPercent(40), RandomUtil.rollPercent(40) } : new boolean[] { RandomUtil.chance(chances[0], 1000), RandomUtil.chance(chances[1], 1000), RandomUtil.chance(chances[2], 1000) };
        if (rolls[0]) {
            equipment.attrs[12] = 1;
            // The array length is twice the pair count from RandomUtil.between(1, 2).
            equipment.attrBonuses = new short[RandomUtil.between(1, 2) << 1];
            for (int i = 0; i < equipment.attrBonuses.length; i += 2) {
                final int rank = i / 2 + 1;
                equipment.attrBonuses[i] = (short)RandomUtil.nextInt(4);
                // The value is the required level times rank over two, truncated: a required level
                // of 30 gives 15 for the first pair and 30 for the second. Attribute indices are
                // drawn independently, so both pairs can name the same attribute.
                equipment.attrBonuses[i + 1] = (short)(GameData.equipInfo[equipment.attrs[1]][2] * rank / 2);
            }
        }
        if (equipment.attrs[12] == 1 && rolls[1]) {
            equipment.attrs[12] = 2;
            // Replaces any earlier statBonuses array.
            equipment.statBonuses = new short[RandomUtil.between(1, 2) << 1];
            for (int j = 0; j < equipment.statBonuses.length; j += 2) {
                final int rank = j / 2 + 1;
                short statIndex = -1;
                // Redraws until the index is neither 0 nor 2.
                do {
                    statIndex = (short)RandomUtil.nextInt(10);
                } while (statIndex == 0 || statIndex == 2 || statIndex == -1);
                equipment.statBonuses[j] = statIndex;
                // The amount comes from player 0's calcStat, so GameState.players[0] must exist
                // before any equipment reaches the second or third tier.
                equipment.statBonuses[j + 1] = (short)GameState.players[0].calcStat(statIndex, RandomUtil.between(rank - 2, 2), GameData.equipInfo[equipment.attrs[1]][2]);
            }
        }
        if (equipment.attrs[12] == 2 && rolls[2]) {
            equipment.attrs[12] = 3;
            // The second-tier pairs are dropped here. The new array holds the pair count from
            // RandomUtil.between(7, 9).
            equipment.statBonuses = new short[RandomUtil.between(7, 9) << 1];
            for (int k = 0; k < equipment.statBonuses.length; k += 2) {
                final int rank = k / 2 + 1;
                short statIndex = -1;
                // only stats 0 and 2 are allowed at this tier
                while (statIndex != 0 && statIndex != 2) {
                    // statIndex starts at -1, so the loop draws at least once and stops on the
                    // first 0 or 2.
                    equipment.statBonuses[k] = (statIndex = (short)RandomUtil.nextInt(10));
                }
                equipment.statBonuses[k + 1] = (short)GameState.players[0].calcStat(statIndex, RandomUtil.between(rank - 1, 2), GameData.equipInfo[equipment.attrs[1]][2]);
            }
            equipment.attrs[8] = (short)RandomUtil.nextInt(7);
            final int resistCount = RandomUtil.between(0, 2);
            // Resistances are only added when quality is not 0; otherwise resistBonuses stays
            // null.
            if (equipment.getQuality() != 0) {
                equipment.resistBonuses = new short[resistCount << 1];
                for (int l = 0; l < resistCount << 1; l += 2) {
                    final int resistType = RandomUtil.nextInt(5);
                    // A difference of two draws, so the value can be negative; for example, draws
                    // of 30 and 50 give -20, which buildStatText then hides.
                    final int resistValue = RandomUtil.nextInt(100) - RandomUtil.nextInt(80);
                    equipment.resistBonuses[l] = (short)resistType;
                    equipment.resistBonuses[l + 1] = (short)resistValue;
                }
            }
        }
    }
    
    public final short getId() {
        return this.attrs[3];
    }
    
    /**
     * Compares display names only, so two rolls of the same subtype with different bonuses count
     * as equal.
     */
    public static final boolean sameName(final Equipment equipment, final Equipment equipment2) {
        return equipment.getName().equals(equipment2.getName());
    }
    
    /**
     * Lists every possible drop for a chest row as fresh instances: equip subtypes first, then
     * items, then specials. Equip entries are rolled with null chances, so each call makes new
     * random bonuses; describe uses only their names.
     */
    public static final Equipment[] getChestLoot(final byte chestId) {
        final int equipCount = GameData.chestEquips[chestId].length;
        final int itemCount = GameData.chestItems[chestId].length;
        final int specialCount = GameData.chestSpecials[chestId].length;
        final Equipment[] loot = new Equipment[equipCount + itemCount + specialCount];
        int index = 0;
        for (int i = 0; i < equipCount; ++i) {
            loot[index++] = createEquipment((short)1, GameData.chestEquips[chestId][i], null);
        }
        for (int j = 0; j < itemCount; ++j) {
            loot[index++] = createEquipment((short)0, GameData.chestItems[chestId][j], null);
        }
        for (int k = 0; k < specialCount; ++k) {
            loot[index++] = createEquipment((short)2, GameData.chestSpecials[chestId][k], null);
        }
        return loot;
    }
    
    /**
     * Kinds 1 and 0 produce text, and any other kind returns an empty string. detailed picks the
     * multi-line form joined by '&' or the single-line form.
     */
    final String describe(final boolean detailed) {
        final StringBuffer buffer = new StringBuffer();
        switch (this.attrs[0]) {
            case 1: {
                if (detailed) {
                    buffer.append("@\u9700\u8981\u7b49\u7ea7: ");
                    buffer.append(this.getRequiredLevel(2));
                    buffer.append("&");
                    buffer.append("@\u88c5\u5907\u7ea7\u522b: ");
                    // The affix tier 0 to 3 set by rollAffixes picks one of four labels.
                    switch (this.attrs[12]) {
                        case 3: {
                            buffer.append("\u6700\u4e0a\u9636");
                            break;
                        }
                        case 2: {
                            buffer.append("\u4e0a\u9636");
                            break;
                        }
                        case 1: {
                            buffer.append("\u4e2d\u9636");
                            break;
                        }
                        case 0: {
                            buffer.append("\u4e0b\u9636");
                            break;
                        }
                    }
                    if (this.attrs[13] == 1) {
                        buffer.append("\u5957\u88c5&");
                    }
                    buffer.append("&");
                    buffer.append(new StringBuffer().append("@\u4ecb\u7ecd: ").append(this.getDescription()).toString());
                    buffer.append("&");
                    buffer.append(this.buildStatText(detailed));
                    if (this.attrs[13] == 1) {
                        buffer.append("&");
                        // Subtypes 50 to 73 form six groups of four, and each group prints its own
                        // fixed bonus text for 2, 3 and 4 pieces. Any other subtype adds nothing
                        // here.
                        switch (this.attrs[1]) {
                            case 50:
                            case 51:
                            case 52:
                            case 53: {
                                buffer.append("@\u5e78\u8fd0\u5957\u88c5&").append("\u5e78\u8fd0+10 (2\u4ef6)&").append("\u5e78\u8fd0+15 (3\u4ef6)&").append("\u5e78\u8fd0+20 (4\u4ef6)&");
                                break;
                            }
                            case 54:
                            case 55:
                            case 56:
                            case 57: {
                                buffer.append("@\u4e0d\u6b7b\u5957\u88c5&").append("\u751f\u547d\u503c+200&\u4f53\u529b+100&\u56de\u907f\u7387+5(2\u4ef6)&&").append("\u751f\u547d\u503c+500&\u4f53\u529b+300&\u56de\u907f\u7387+10(3\u4ef6)&&").append("\u751f\u547d\u503c+1000&\u4f53\u529b+600&\u56de\u907f\u7387+15(4\u4ef6)&&");
                                break;
                            }
                            case 58:
                            case 59:
                            case 60:
                            case 61: {
                                buffer.append("@\u6218\u795e\u5957\u88c5&").append("\u653b\u51fb\u529b+100&\u9632\u5fa1\u529b+100 &\u66b4\u51fb\u7387+5 (2\u4ef6)&&").append("\u653b\u51fb\u529b+200&\u9632\u5fa1\u529b+250&\u66b4\u51fb\u7387+10 (3\u4ef6)&&").append("\u653b\u51fb\u529b+400&\u9632\u5fa1\u529b+500&\u66b4\u51fb\u7387+15 (4\u4ef6)&&");
                                break;
                            }
                            case 62:
                            case 63:
                            case 64:
                            case 65: {
                                buffer.append("@\u6d77\u738b\u5957\u88c5&").append("\u9632\u5fa1\u529b+100&\u6240\u6709\u6297\u6027+20&\u56de\u907f\u7387+15 (2\u4ef6)&&").append("\u9632\u5fa1\u529b+150&\u6240\u6709\u6297\u6027+50&\u56de\u907f\u7387+25 (3\u4ef6)&&").append("\u9632\u5fa1\u529b+250&\u6240\u6709\u6297\u6027+80& \u56de\u907f\u7387+35 (4\u4ef6)&&");
                                break;
                            }
                            case 66:
                            case 67:
                            case 68:
                            case 69: {
                                buffer.append("@\u6d77\u738b\u5957\u88c5&").append("\u751f\u547d\u503c+100&\u4f53\u529b\u503c+100&\u653b\u51fb\u529b+100&\u9632\u5fa1\u529b+100&\u66b4\u51fb\u7387+5&\u56de\u907f\u7387+10 (2\u4ef6)&&").append("\u751f\u547d\u503c+300&\u4f53\u529b\u503c+200&\u653b\u51fb\u529b+200&\u9632\u5fa1\u529b+150&\u66b4\u51fb\u7387+10&\u56de\u907f\u7387+15 (3\u4ef6)&&").append("\u751f\u547d\u503c+800&\u4f53\u529b\u503c+400&\u653b\u51fb\u529b+300&\u9632\u5fa1\u529b+300&\u66b4\u51fb\u7387+15&\u56de\u907f\u7387+20 (4\u4ef6)&&");
                                break;
                            }
                            case 70:
                            case 71:
                            case 72:
                            case 73: {
                                buffer.append("@\u5e7d\u9f99\u5957\u88c5&").append("\u751f\u547d\u503c+300&\u4f53\u529b\u503c+200&\u653b\u51fb\u529b+200&\u9632\u5fa1\u529b+200&\u66b4\u51fb\u7387+10&\u56de\u907f\u7387+15&\u6240\u6709\u6297\u6027+20 (2\u4ef6)&&").append("\u751f\u547d\u503c+800&\u4f53\u529b\u503c+500&\u653b\u51fb\u529b+300&\u9632\u5fa1\u529b+300&\u66b4\u51fb\u7387+15&\u56de\u907f\u7387+20&\u6240\u6709\u6297\u6027+50 (3\u4ef6)&&").append("\u751f\u547d\u503c+1500&\u4f53\u529b\u503c+800&\u653b\u51fb\u529b+400&\u9632\u5fa1\u529b+400&\u66b4\u51fb\u7387+20&\u56de\u907f\u7387+25&\u6240\u6709\u6297\u6027+80 (4\u4ef6)&&");
                                break;
                            }
                        }
                    }
                }
                else {
                    buffer.append(this.getName());
                    buffer.append("  \u9700\u8981\u7b49\u7ea7");
                    buffer.append(this.getRequiredLevel(2));
                    buffer.append(" ");
                    buffer.append(this.getDescription());
                }
                break;
            }
            case 0: {
                // Items branch on quality: 2 lists a chest's contents, 1 and 4 give name and
                // description in both forms, and any other quality uses the default.
                switch (this.getQuality()) {
                    case 2: {
                        if (detailed) {
                            buffer.append("&\u5f00\u542f\u6b64\u5b9d\u7bb1\u5c06\u968f\u673a\u83b7\u53d6\u4e0b\u5217\u7269\u54c1\u4e2d\u7684\u4e00\u4e2a:");
                            // The parameter string is both the chest id for getChestLoot and the
                            // rateRanges row. A non-numeric value throws NumberFormatException,
                            // and a value past the end of either table throws
                            // ArrayIndexOutOfBoundsException.
                            final Equipment[] chestLoot = getChestLoot((byte)Integer.parseInt(this.getParam()));
                            for (int i = 0; i < chestLoot.length; ++i) {
                                buffer.append("& ");
                                buffer.append(chestLoot[i].getName());
                            }
                            buffer.append("& \u5e76\u4e14,\u6240\u6709\u5c5e\u6027\u989d\u5916\u52a0\u6210");
                            buffer.append(Equipment.rateRanges[Integer.parseInt(this.getParam())][0]);
                            buffer.append("%\u5230");
                            buffer.append(Equipment.rateRanges[Integer.parseInt(this.getParam())][0] + Equipment.rateRanges[Integer.parseInt(this.getParam())][1]);
                            buffer.append("%");
                            buffer.append("&");
                            buffer.append(this.getDescription());
                            buffer.append("&");
                            buffer.append(this.buildStatText(true));
                            // Leaves the quality switch here, so the single-line form below runs
                            // only when detailed is false.
                            break;
                        }
                        buffer.append("\u5f00\u542f\u6b64\u5b9d\u7bb1\u5c06\u968f\u673a\u83b7\u53d6\u4e0b\u5217\u7269\u54c1\u4e2d\u7684\u4e00\u4e2a:");
                        final Equipment[] chestLoot = getChestLoot((byte)Integer.parseInt(this.getParam()));
                        for (int j = 0; j < chestLoot.length; ++j) {
                            buffer.append("  ");
                            buffer.append(chestLoot[j].getName());
                        }
                        buffer.append(" \u5e76\u4e14,\u6240\u6709\u5c5e\u6027\u989d\u5916\u52a0\u6210");
                        buffer.append(Equipment.rateRanges[Integer.parseInt(this.getParam())][0]);
                        buffer.append("%\u5230");
                        buffer.append(Equipment.rateRanges[Integer.parseInt(this.getParam())][0] + Equipment.rateRanges[Integer.parseInt(this.getParam())][1]);
                        buffer.append("%");
                        buffer.append(" ");
                        buffer.append(this.getDescription());
                        break;
                    }
                    case 4:
                    case 1: {
                        buffer.append(this.getName());
                        buffer.append("  ");
                        buffer.append(this.getDescription());
                        break;
                    }
                    default: {
                        buffer.append(this.getName());
                        if (detailed) {
                            buffer.append("&");
                        }
                        else {
                            buffer.append(" ");
                        }
                        buffer.append(this.getDescription());
                        break;
                    }
                }
                break;
            }
        }
        return buffer.toString();
    }
    
    /**
     * Scales every base stat except slot 7 by a random percent: rateRanges[grade][0] plus
     * RandomUtil.nextInt(rateRanges[grade][1]). For example, a bonus of 30 turns a stat of 15 into
     * 15 * 130 / 100 = 19 after integer truncation.
     */
    public final void enhance(final int grade) {
        final int bonus = Equipment.rateRanges[grade][0] + RandomUtil.nextInt(Equipment.rateRanges[grade][1]);
        for (int i = 0; i < this.baseStats.length; ++i) {
            if (i != 7) {
                this.baseStats[i] = (short)(this.baseStats[i] * (bonus + 100) / 100);
            }
        }
        // The bonus percent is kept in attrs[7].
        this.attrs[7] = (short)bonus;
        // Looks up equipInfo by subtype. For quality 0 rows it also sets attrs[9] = 10 + (grade -
        // 1) * 5 and attrs[10] = 5 + (grade - 1) * 3; grade 3 gives 20 and 11.
        if (GameData.equipInfo[this.attrs[1]][3] == 0) {
            this.attrs[8] = (short)RandomUtil.nextInt(4);
            this.attrs[9] = (short)(10 + (grade - 1) * 5);
            this.attrs[10] = (short)(5 + (grade - 1) * 3);
        }
    }
    
    /**
     * Scans player 0's stored items for a quality-4 entry whose parameter parses to this entry's
     * tier. Entries with a null or empty parameter are skipped, the enumeration order decides
     * which match wins when several exist, and null means none matched.
     */
    public final Equipment findGem() {
        final Enumeration keys = GameState.players[0].storedItems.keys();
        while (keys.hasMoreElements()) {
            final Equipment equipment = (Equipment)GameState.players[0].storedItems.get(keys.nextElement());
            if (equipment.getQuality() == 4) {
                final String param = equipment.getParam();
                if (param != null && !"".equals(param)) {
                    if (Integer.parseInt(param) == this.getTier()) {
                        return equipment;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Returns 0 when findGem finds nothing, otherwise player 0's getItemTypeValue for the found
     * gem. tryUpgrade treats this as the number of gems on hand.
     */
    public final int getGemCount() {
        final Equipment gem;
        if ((gem = this.findGem()) == null) {
            return 0;
        }
        return GameState.players[0].getItemTypeValue(gem);
    }
    
    /**
     * Text for what one upgrade adds at this entry's tier.
     */
    public final String getUpgradeText() {
        return Equipment.upgradeTexts[this.getTier()];
    }
    
    /**
     * Items (kind 0) give tier 5 or 6 depending on FrameManager.useEssenceStone. Other kinds give
     * their quality 0 to 4, and any other quality falls back to 0.
     */
    public final int getTier() {
        int tier = 0;
        if (this.getKind() == 0) {
            if (FrameManager.useEssenceStone) {
                tier = 6;
            }
            else {
                tier = 5;
            }
        }
        else {
            switch (this.getQuality()) {
                case 4: {
                    tier = 4;
                    break;
                }
                case 3: {
                    tier = 3;
                    break;
                }
                case 2: {
                    tier = 2;
                    break;
                }
                case 1: {
                    tier = 1;
                    break;
                }
                case 0: {
                    tier = 0;
                    break;
                }
            }
        }
        return tier;
    }
    
    public final String getUpgradeInfo() {
        String s = "";
        final int tier;
        // getTier runs once here and its result is reused below. For item tiers, useEssenceStone
        // must not change while this method runs.
        s = new StringBuffer().append(s).append("\u6709").append(Equipment.gemNames[tier = this.getTier()]).append(this.getGemCount()).append("\u4e2a&").toString();
        // For tier 5, the count shown is the item's parameter capped at 5; for other tiers it is
        // the upgrade level minus one, out of the max level minus one. Equipment at level 3 of 10
        // shows 2/9, and an item with parameter 7 shows 5/5.
        s = new StringBuffer().append(s).append("\u5df2\u9576\u5d4c\u5b9d\u77f3").append((tier == 5) ? ((Integer.parseInt(this.getParam()) > 5) ? 5 : Integer.parseInt(this.getParam())) : (this.attrs[4] - 1)).append("/").append(this.attrs[5] - 1).append("\u4e2a&").toString();
        s = new StringBuffer().append(s).append("\u5f53\u524d").append(Equipment.equipStatNames[tier]).append("\u4e3a").toString();
        // Each equipment tier maps to the baseStats slot that tryUpgrade raises for it: 0 to slot
        // 4, 1 to 5, 2 to 7, 3 to 6, 4 to 8. Tier 5 shows the parameter plus one, and tier 6
        // appends nothing after the label.
        switch (tier) {
            case 0: {
                s = new StringBuffer().append(s).append(this.baseStats[4]).toString();
                break;
            }
            case 1: {
                s = new StringBuffer().append(s).append(this.baseStats[5]).toString();
                break;
            }
            case 2: {
                s = new StringBuffer().append(s).append(this.baseStats[7]).toString();
                break;
            }
            case 3: {
                s = new StringBuffer().append(s).append(this.baseStats[6]).toString();
                break;
            }
            case 4: {
                s = new StringBuffer().append(s).append(this.baseStats[8]).toString();
                break;
            }
            case 5: {
                s = new StringBuffer().append(s).append(Integer.parseInt(this.getParam()) + 1).append("\u7ea7").toString();
                break;
            }
        }
        return s;
    }
    
    /**
     * Returns an index into upgradeMessages. The max-level check comes before the gem check, so a
     * maxed entry reports 0 even without gems.
     */
    public final int tryUpgrade() {
        if (this.getKind() == 0) {
            if (Integer.parseInt(this.getParam()) >= this.attrs[5] - 1) {
                return 0;
            }
            if (this.getGemCount() == 0) {
                return 1;
            }
            // An item upgrades by replacement: one of this item is discarded by id, an item with
            // the next subtype is added, then one gem is removed. findGem runs after the swap; an
            // item's tier depends only on useEssenceStone, so the same gem tier is found. This
            // object itself is not changed.
            GameState.players[0].discardItem(this.attrs[3], 1);
            GameState.players[0].addToStore(createEquipment((short)0, (short)(this.attrs[1] + 1), null), false, null);
            GameState.players[0].discardItem(this.findGem().attrs[3], 1);
        }
        else {
            if (this.attrs[4] >= this.attrs[5]) {
                return 0;
            }
            if (this.getGemCount() == 0) {
                return 1;
            }
            // The level is raised, and applyEquipStats runs before the stat itself changes.
            ++this.attrs[4];
            GameState.players[0].applyEquipStats();
            // Tier 0 adds a tenth of the current value, truncated: 95 becomes 104, and a value
            // below 10 does not grow. Tier 1 adds 5, and tiers 2 to 4 add 1. When attrs[6] is 1,
            // player 0's setMaxStats is called after the change.
            switch (this.getTier()) {
                case 0: {
                    this.baseStats[4] += (short)(this.baseStats[4] / 10);
                    if (this.attrs[6] == 1) {
                        GameState.players[0].setMaxStats((byte)1, false);
                        break;
                    }
                    break;
                }
                case 1: {
                    this.baseStats[5] += 5;
                    if (this.attrs[6] == 1) {
                        GameState.players[0].setMaxStats((byte)1, false);
                        break;
                    }
                    break;
                }
                case 2: {
                    ++this.baseStats[7];
                    if (this.attrs[6] == 1) {
                        GameState.players[0].setMaxStats((byte)1, false);
                        break;
                    }
                    break;
                }
                case 3: {
                    ++this.baseStats[6];
                    if (this.attrs[6] == 1) {
                        GameState.players[0].setMaxStats((byte)1, false);
                        break;
                    }
                    break;
                }
                case 4: {
                    ++this.baseStats[8];
                    if (this.attrs[6] == 1) {
                        GameState.players[0].setMaxStats((byte)1, false);
                        break;
                    }
                    break;
                }
                default: {
                    System.out.println("\u88c5\u5907\u5347\u7ea7\u51fa\u73b0\u5f02\u5e38,\u8bf7\u68c0\u67e5.");
                    break;
                }
            }
            // The gem is removed only after the stat change; getGemCount above has already
            // confirmed one was found.
            GameState.players[0].discardItem(this.findGem().attrs[3], 1);
        }
        return 2;
    }
    
    static {
        // Table sizes match their users: 12 statNames for 12 baseStats slots, 4 attrNames for
        // nextInt(4), 5 resistNames for nextInt(5), and seven-entry tier tables for getTier's 0 to
        // 6.
        Equipment.statNames = new String[] { "\u751f\u547d\u503c", "\u6700\u5927\u751f\u547d\u503c", "\u4f53\u529b\u503c", "\u6700\u5927\u4f53\u529b\u503c", "\u653b\u51fb\u529b", "\u9632\u5fa1\u529b", "\u66b4\u51fb\u7387", "\u56de\u907f\u503c", "\u5e78\u8fd0\u503c", "\u653b\u51fb\u52a0\u6210", "\u9632\u5fa1\u529b\u52a0\u6210", "\u5347\u7ea7\u7ecf\u9a8c" };
        Equipment.attrNames = new String[] { "\u529b\u91cf", "\u654f\u6377", "\u8010\u529b", "\u7cbe\u51c6" };
        Equipment.resistNames = new String[] { "\u6297\u6027\u71c3\u70e7", "\u6297\u6027\u51b0\u51bb", "\u6297\u6027\u4e2d\u6bd2", "\u6297\u6027\u7729\u6655", "\u6297\u6027\u51cf\u901f" };
        // Row 3, for example, starts the bonus at 10 with a spread of 55, which describe shows as
        // 10 to 65.
        rateRanges = new int[][] { { 15, 75 }, { 15, 75 }, { 10, 65 }, { 10, 55 }, { 10, 45 }, { 10, 35 }, { 10, 25 } };
        Equipment.gemNames = new String[] { "\u653b\u51fb\u77f3", "\u9632\u5fa1\u77f3", "\u56de\u907f\u77f3", "\u66b4\u51fb\u77f3", "\u5e78\u8fd0\u4e4b\u77f3", "\u5b9d\u7bb1\u4e4b\u77f3", "\u7cbe\u534e\u4e4b\u77f3" };
        Equipment.equipStatNames = new String[] { "\u653b\u51fb\u529b", "\u9632\u5fa1\u529b", "\u56de\u907f\u7387", "\u66b4\u51fb\u7387", "\u5e78\u8fd0\u503c", "\u5b9d\u7bb1\u7b49\u7ea7", "\u5b9d\u7bb1\u968f\u673a\u6982\u7387" };
        Equipment.upgradeTexts = new String[] { "\u653b\u51fb+10%", "\u9632\u5fa1+5", "\u56de\u907f+1", "\u66b4\u51fb+1%", "\u5e78\u8fd0\u503c+1", "\u5b9d\u7bb1\u5347\u4e00\u7ea7", "" };
        upgradeMessages = new String[] { "\u8be5\u88c5\u5907\u5df2\u5230\u9876\u7ea7,\u4e0d\u80fd\u5347\u7ea7\u4e86!", "\u5b9d\u77f3\u4e0d\u8db3,\u4e0d\u80fd\u5347\u7ea7!", "\u606d\u559c\u4f60,\u5347\u7ea7\u6210\u529f\u4e86!" };
    }
}
