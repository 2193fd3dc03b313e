/*
 * Holds quest texts and up to four rewards, loaded by read() into the static entries table under a
 * byte code taken from the stream. describe() turns one entry into display text, and payRewards()
 * applies the same rewards to a hero. Both skip any slot whose type is still -32768. Slots 1 and 2
 * pair a stat code with an amount. Slot 3 names a kind-0 equipment and slot 4 a kind-1 equipment,
 * each with a count, and both are built through Equipment.createEquipment.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class QuestInfo {
    public static QuestInfo[] entries;

    public QuestInfo() {
        // -32768 marks a reward slot as empty; read() replaces it only for blocks whose flag byte
        // is 1.
        this.reward1Type = (short) -32768;
        this.reward2Type = (short) -32768;
        this.reward3Type = (short) -32768;
        this.reward4Type = (short) -32768;
    }

    /**
     * Never assigned by read(); entries are indexed by the byte code read from the stream instead.
     * It holds the quest's progress, saved with the slot: 0 not taken, 1 taken, 2 rewarded.
     */
    public short status;
    public String title;
    public String description;
    public String objective;
    public String hint;
    public short reward1Type,  reward1Amount;
    public short reward2Type,  reward2Amount;
    public short reward3Type,  reward4Type;
    private short reward3Count,  reward4Count;
    public static int selectedIndex = -1;
    private static String introPrefix = "\u4efb\u52a1\u7b80\u4ecb:";
    private static String rewardPrefix = "\u4efb\u52a1\u5956\u52b1:";

    /**
     * Builds the intro prefix, the description and the reward prefix, then one part for each
     * present reward, each ending in "&"; the description is followed by "&&". A stat code other
     * than 0, 2 to 5, 9 and 10 gets no label, only its amount. With only slot 1 present, as code
     * 10 and 500, the reward part is the code-10 label then "500&". trim() removes whitespace
     * only, so the trailing "&" stays. With no rewards at all, a fixed message replaces the list.
     */
    public final String describe() {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append(introPrefix).append("&").toString());
        sb.append(new StringBuffer().append(this.description).append("&&").toString());
        sb.append(new StringBuffer().append(rewardPrefix).append(" ").toString());

        StringBuffer rewards = new StringBuffer();
        if (this.reward1Type != -32768) {
            switch (this.reward1Type) {
                case 0:
                    rewards.append("\u7b49\u7ea7+");
                    break;
                case 2:
                    rewards.append("\u751f\u547d\u503c+");
                    break;
                case 3:
                    rewards.append("\u6700\u5927\u751f\u547d\u503c+");
                    break;
                case 4:
                    rewards.append("\u4f53\u529b\u503c+");
                    break;
                case 5:
                    rewards.append("\u6700\u5927\u4f53\u529b\u503c+");
                    break;
                case 9:
                    rewards.append("\u7ecf\u9a8c\u503c+");
                    break;
                case 10:
                    rewards.append("\u91d1\u94b1+");
                    break;
                default:
                    break;
            }
            rewards.append(new StringBuffer().append(this.reward1Amount).append("&").toString());
        }
        if (this.reward2Type != -32768) {
            switch (this.reward2Type) {
                case 0:
                    rewards.append("\u7b49\u7ea7+");
                    break;
                case 2:
                    rewards.append("\u751f\u547d\u503c+");
                    break;
                case 3:
                    rewards.append("\u6700\u5927\u751f\u547d\u503c+");
                    break;
                case 4:
                    rewards.append("\u4f53\u529b\u503c+");
                    break;
                case 5:
                    rewards.append("\u6700\u5927\u4f53\u529b\u503c+");
                    break;
                case 9:
                    rewards.append("\u7ecf\u9a8c\u503c+");
                    break;
                case 10:
                    rewards.append("\u91d1\u94b1+");
                    break;
                default:
                    break;
            }
            rewards.append(new StringBuffer().append(this.reward2Amount).append("&").toString());
        }
        if (this.reward3Type != -32768) {
            // A kind-0 equipment is created here only to read its name.
            rewards.append(Equipment.createEquipment((short) 0, this.reward3Type, null).getName());
            rewards.append(" * ");
            rewards.append(this.reward3Count);
            rewards.append("&");
        }
        if (this.reward4Type != -32768) {
            rewards.append(Equipment.createEquipment((short) 1, this.reward4Type, null).getName());
            rewards.append(" * ");
            rewards.append(this.reward4Count);
            rewards.append("&");
        }
        if (rewards.length() == 0) {
            rewards.append("\u6ca1\u6709\u5956\u52b1!");
        }
        sb.append(rewards.toString().trim());
        return sb.toString();
    }

    /**
     * Pays the hero what describe() lists: the two stat rewards by their type codes (0 levels, 2 to
     * 5 the stats of that index, 9 experience, 10 money), then the items of slot 3 and the
     * equipment of slot 4.
     */
    public final void payRewards(Player2 hero) {
        // Codes outside the cases, including the -32768 of an empty slot, match nothing in the
        // switch and pay nothing.
        short[][] rewards = {{this.reward1Type, this.reward1Amount}, {this.reward2Type, this.reward2Amount}};
        for (int i = 0; i < rewards.length; i++) {
            switch (rewards[i][0]) {
                case 0:
                    hero.levelUp(rewards[i][1]);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    hero.stats[rewards[i][0]] += rewards[i][1];
                    break;
                case 9:
                    hero.addTargetExp(rewards[i][1]);
                    break;
                case 10:
                    hero.addGold(rewards[i][1], null);
                    break;
            }
        }
        if (this.reward3Type != -32768) {
            // Slot 3 is added in one call with its count. Slot 4 below is added one piece per loop
            // pass, and the loop test also stops at once when slot 4 is empty.
            hero.addItems(Equipment.createEquipment((short) 0, this.reward3Type, null), this.reward3Count, true);
        }
        for (int i = 0; this.reward4Type != -32768 && i < this.reward4Count; i++) {
            hero.addItem(Equipment.createEquipment((short) 1, this.reward4Type, null), false, null);
        }
        // Runs once, after every reward has been applied.
        hero.onStatsChanged();
    }

    /**
     * Stream layout: a short entry count, then for each entry a code byte, one ignored byte, four
     * UTF strings, and four reward blocks each opened by a flag byte. Only a flag of 1 reads the
     * block. Stat blocks hold a short type, an ignored byte and a short amount; equipment blocks
     * hold a short type and a short count. A code appearing twice replaces the earlier entry, and
     * a negative code falls outside the table and throws.
     */
    public static void read(DataInputStream dis)
            throws IOException {
        short count = dis.readShort();
        for (int i = 0; i < count; i++) {
            byte code = dis.readByte();
            dis.readByte();
            QuestInfo qi = entries[code] = new QuestInfo();
            qi.title = dis.readUTF();
            qi.description = dis.readUTF();
            qi.objective = dis.readUTF();
            qi.hint = dis.readUTF();
            if (dis.readByte() == 1) {
                qi.reward1Type = dis.readShort();
                dis.readByte();
                qi.reward1Amount = dis.readShort();
            }
            if (dis.readByte() == 1) {
                qi.reward2Type = dis.readShort();
                dis.readByte();
                qi.reward2Amount = dis.readShort();
            }
            if (dis.readByte() == 1) {
                qi.reward3Type = dis.readShort();
                qi.reward3Count = dis.readShort();
            }
            if (dis.readByte() == 1) {
                qi.reward4Type = dis.readShort();
                qi.reward4Count = dis.readShort();
            }
        }
    }

    static {
        // 128 slots cover every non-negative byte code, 0 to 127.
        entries = new QuestInfo[128];
    }
}
