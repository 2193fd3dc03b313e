/*
 * Stores and restores game progress for three save slots, each slot being one record ID in several
 * named J2ME record stores. saveSlot has serializeSlot write a store's fields through a
 * DataOutputStream into a byte array, and writeRecord then pads the store up to the slot's record
 * ID and overwrites that record. loadSlot fetches the record with readRecord and passes it to
 * deserializeSlot, which has to read the fields in exactly the order serializeSlot wrote them. The
 * role store fills a new Player2 in saves plus some GameState statics, while the scene and public
 * stores write straight into GameState, QuestInfo and MainMenu statics. clearSlot blanks a slot to
 * a single zero byte, and initSlots loads every slot and builds its slotStatus text.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SaveSlots
{
  /**
   * Store name that serializeSlot and deserializeSlot compare against; serializeSlot returns null
   * for it, so saveSlot returns false.
   */
  private static String activeTag = "RMS_SJL_ACTIVE_HD2";

  /**
   * Current 1-based slot; a role-store load fills saves[slot - 1] instead of the slot argument's
   * index whenever useSelectedSlot is false.
   */
  public static byte slot = 1;

  /**
   * Indexed by slot - 1. A role-store load puts a new Player2 here, and saving the scene store
   * stores GameState.player here.
   */
  public static Player2[] saves = new Player2[3];

  /**
   * Last short of a role record, taken from player stats[4] when saving.
   */
  static short savedStamina = 0;

  /**
   * Next-to-last short of a role record, taken from player stats[2] when saving.
   */
  static short savedHp = 0;

  /**
   * Per-slot menu text; it stays null until initSlots allocates it, and clearSlot indexes it, so
   * initSlots must run before any clear.
   */
  public static String[] slotStatus = null;
  /**
   * Play time for each slot, written and read in full with the public store and formatted by
   * initSlots.
   */
  public static int[] playTimes = new int[3];
  /**
   * When true, a role-store load goes into the slot passed in rather than SaveSlots.slot;
   * initSlots reads saves[slot] right after loading, so its status text depends on this.
   */
  public static boolean useSelectedSlot = false;

  /**
   * Overwrites the slot's record with one zero byte, which loadSlot rejects because it needs more
   * than one byte. Passing either the role or the scene store blanks both. The stores are opened
   * without creating them, so a missing store or record ID throws and the catch only closes the
   * store.
   */
  public static void clearSlot(String storeName, int slot)
  {
    RecordStore rs = null;
    try
    {
      // Slot is 1-based: slot 1 clears index 0. A slot of 0 throws out of bounds, which the catch
      // absorbs.
      slotStatus[slot - 1] = "此存档尚未使用!";
      saves[slot - 1] = null;
      // any other store is cleared on its own; role and scene stores are always cleared together
      if (!storeName.equals("RMS_SJL_ROL_HD2") && !storeName.equals("RMS_SJL_SEN_HD2"))
      {
        rs = RecordStore.openRecordStore(storeName, false);
        if (rs != null)
        {
          rs.setRecord(slot, new byte[]{(byte)0}, 0, 1);
        }
        rs.closeRecordStore();
      }
      else
      {
        rs = RecordStore.openRecordStore("RMS_SJL_ROL_HD2", false);
        if (rs != null)
        {
          rs.setRecord(slot, new byte[]{(byte)0}, 0, 1);
        }
        rs.closeRecordStore();
        rs = RecordStore.openRecordStore("RMS_SJL_SEN_HD2", false);
        if (rs != null)
        {
          rs.setRecord(slot, new byte[]{(byte)0}, 0, 1);
        }
        rs.closeRecordStore();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      try { if (rs != null) rs.closeRecordStore(); } catch (Exception ex) {}
    }
  }

  /**
   * Writes one store's fields into dos and returns what baos has collected, so dos must wrap baos.
   * The role, scene and public stores each have their own field order. Any store name not handled
   * here returns null.
   */
  private static byte[] serializeSlot(String storeName, int slot, ByteArrayOutputStream baos, DataOutputStream dos)
    throws IOException
  {
    if (storeName.equals("RMS_SJL_ROL_HD2"))
    {
      // A null item list is written as count 0, so it loads back as an empty array.
      if (GameState.player.itemList == null)
        dos.writeInt(0);
      else
      {
        dos.writeInt(GameState.player.itemList.length);
        for (int i = 0; i < GameState.player.itemList.length; ++i)
          dos.writeShort(GameState.player.itemList[i]);
      }
      // No count is written; the reader always allocates six skill ids, so this array must hold
      // exactly six entries for the fields after it to line up.
      short[] skillIds = GameState.player.skillIds;
      for (int i = 0; i < skillIds.length; ++i)
        dos.writeShort(skillIds[i]);
      int[][] slotItems = GameState.player.slotItems;
      // Exactly five lists, each written as a count followed by ints, so slotItems needs at least
      // five rows.
      for (int i = 0; i < 5; ++i)
      {
        int[] slotList = slotItems[i];
        dos.writeInt(slotList.length);
        for (int k = 0; k < slotList.length; ++k)
          dos.writeInt(slotList[k]);
      }
      // Read back in this same order: best score, highest hit, map id, pending exp, max exp, play
      // time.
      dos.writeInt(Player2.bestScoreOverall);
      dos.writeInt(Player2.highestHit);
      dos.writeShort(GameState.mapId);
      dos.writeInt(GameState.player.pendingExp);
      dos.writeInt(GameState.player.maxExp);
      dos.writeInt(GameState.player.playTimeMillis);

      // The position is written here and also again inside the full params array. On load, these
      // two values go to GameState.spawnX and spawnY.
      dos.writeShort(GameState.player.params[8]);
      dos.writeShort(GameState.player.params[9]);

      dos.writeInt(GameState.player.stats.length);
      for (int i = 0; i < GameState.player.stats.length; ++i) {
        dos.writeShort(GameState.player.stats[i]);
      }
      // Map keys are not written; the reader rebuilds each key from item.getId(). Each bag item
      // writes attrs and baseStats, then the three optional arrays.
      Enumeration keys = GameState.player.bagItems.keys();
      dos.writeInt(GameState.player.bagItems.size());
      while (keys.hasMoreElements())
      {
        Equipment item = (Equipment)GameState.player.bagItems.get(keys.nextElement());
        RandomUtil.writeShorts(item.attrs, dos);
        RandomUtil.writeShorts(item.baseStats, dos);

        // A missing optional array is written as a zero short, which readShorts is then expected
        // to read back as an empty value.
        if (item.attrBonuses != null)
          RandomUtil.writeShorts(item.attrBonuses, dos);
        else {
          dos.writeShort(0);
        }
        if (item.statBonuses != null)
          RandomUtil.writeShorts(item.statBonuses, dos);
        else {
          dos.writeShort(0);
        }
        if (item.resistBonuses != null)
          RandomUtil.writeShorts(item.resistBonuses, dos);
        else
          dos.writeShort(0);
      }
      // Stored items keep only their attrs.
      keys = GameState.player.storedItems.keys();
      dos.writeInt(GameState.player.storedItems.size());
      while (keys.hasMoreElements())
      {
        Equipment item = (Equipment)GameState.player.storedItems.get(keys.nextElement());
        RandomUtil.writeShorts(item.attrs, dos);
      }

      // Per skill, seven values: base value, id, level, activated flag, pending cost, list index
      // and cooldown. The reader restores them through the Skill setters in the same order.
      // skillBase must be at least as long as skills.
      dos.writeInt(GameState.player.skills.length);
      for (int i = 0; i < GameState.player.skills.length; ++i)
      {
        dos.writeShort(GameState.player.skillBase[i]);
        Skill cur = GameState.player.skills[i];
        dos.writeShort(cur.getSkillId());
        dos.writeShort(cur.getLevel());
        dos.writeBoolean(cur.isActivated());
        dos.writeShort(cur.getPendingCost());
        dos.writeShort(cur.getListIndex());
        dos.writeShort(cur.getCooldownLength());
      }
      dos.writeInt(GameState.player.params.length);
      for (int i = 0; i < GameState.player.params.length; ++i) {
        dos.writeShort(GameState.player.params[i]);
      }
      dos.writeInt(GameState.player.statCache.length);
      for (int i = 0; i < GameState.player.statCache.length; ++i) {
        dos.writeShort(GameState.player.statCache[i]);
      }
      dos.writeInt(GameState.player.bonusStats.length);
      for (int i = 0; i < GameState.player.bonusStats.length; ++i) {
        dos.writeShort(GameState.player.bonusStats[i]);
      }
      Enumeration petKeys = GameState.player.petItems.keys();

      // Level comes before the pet count, and the reader reads them in that order.
      dos.writeInt(GameState.player.level);
      dos.writeInt(GameState.player.petItems.size());
      while (petKeys.hasMoreElements())
      {
        String key = (String)petKeys.nextElement();
        Monster cur = (Monster)GameState.player.petItems.get(key);
        // Pet keys must be decimal strings. Any other key throws NumberFormatException, and
        // saveSlot then returns false.
        dos.writeInt(Integer.parseInt(key));
        RandomUtil.writeShorts(cur.stats, dos);
        RandomUtil.writeShorts(cur.params, dos);

        dos.writeInt(cur.flags.length);
        for (int j = 0; j < cur.flags.length; ++j) {
          dos.writeBoolean(cur.flags[j]);
        }
      }
      // The companion is stored only by id, with 0 when there is none. The loader finds it again
      // by looking up that id among the loaded pets.
      if (GameState.player.companion != null)
        dos.writeInt(GameState.player.companion.id);
      else {
        dos.writeInt(0);
      }
      // No count is written; the reader relies on keySequences already having the same length on the
      // new Player2.
      for (int i = 0; i < GameState.player.keySequences.length; ++i)
      {
        RandomUtil.writeSkillCost(GameState.player.keySequences[i], dos);
      }
      // These two statics are read back on load just before the class id.
      dos.writeBoolean(GameState.hasSeenIntro);
      dos.writeByte(Achievement.selectedIndex);
      // Class id, then every achievement flag row by row with no counts, so the achievement grid
      // must have the same shape when loading.
      if (storeName.equals("RMS_SJL_ROL_HD2"))
      {
        dos.writeInt(GameState.classId);

        for (int i = 0; i < GameState.achievements.length; ++i)
          for (int j = 0; j < GameState.achievements[i].length; ++j) {
            dos.writeBoolean(GameState.achievements[i][j]);
          }
      }
      // These two trailing shorts are read back into savedHp and savedStamina, in that
      // order.
      dos.writeShort(GameState.player.stats[2]);

      dos.writeShort(GameState.player.stats[4]);

      return baos.toByteArray();
    }
    // Scene store: difficulty, quest id, a count of 100, then the first 100 flag values.
    if (storeName.equals("RMS_SJL_SEN_HD2"))
    {
      dos.writeByte(GameState.difficulty);
      dos.writeInt(GameState.questId);
      dos.writeInt(100);
      for (int i = 0; i < 100; ++i)
      {
        dos.writeShort(GameState.flagValues[i]);
      }
      // The count covers every entry, but null entries write nothing. The reader skips the same
      // indices, so a record only lines up if the same entries are null at load time.
      dos.writeInt(QuestInfo.entries.length);
      for (int i = 0; i < QuestInfo.entries.length; ++i)
      {
        if (QuestInfo.entries[i] == null)
          continue;
        dos.writeShort(QuestInfo.entries[i].status);
      }
      // The taken quests' counters: a count, then the strings of each list
      Vector[] counters = {GameState.killQuests, GameState.questCounters};
      // For each of the two lists, a null list is written as count 0 followed by no strings.
      for (int l = 0; l < counters.length; ++l)
      {
        dos.writeInt(counters[l] == null ? 0 : counters[l].size());
        for (int i = 0; counters[l] != null && i < counters[l].size(); ++i)
          dos.writeUTF((String)counters[l].elementAt(i));
      }
      // Saving the scene store also makes the live player this slot's in-memory save.
      saves[slot - 1] = GameState.player;
      if (saves[(byte)slot - 1] == null)
        slotStatus[(byte)slot - 1] = "存档尚未使用!";
      return baos.toByteArray();
    }
    // Public store: points, then the cleared-level, cleared-map and cleared-quest flags with no
    // counts. These arrays must be the same length when reading.
    if (storeName.equals("RMS_SJL_PUB_HD2"))
    {
      dos.writeInt(GameState.points);
      for (int i = 0; i < GameState.clearedLevels.length; ++i)
      {
        dos.writeBoolean(GameState.clearedLevels[i]);
      }
      for (int i = 0; i < GameState.clearedMaps.length; ++i)
      {
        dos.writeBoolean(GameState.clearedMaps[i]);
      }
      for (int i = 0; i < GameState.clearedQuests.length; ++i)
      {
        dos.writeBoolean(GameState.clearedQuests[i]);
      }
      dos.writeShort(GameState.flagValues[52]);
      for (int i = 0; i < GameState.shopOpened.length; ++i)
      {
        dos.writeBoolean(GameState.shopOpened[i]);
      }
      // All three play times go into every slot's public record.
      for (int i = 0; i < playTimes.length; ++i)
      {
        dos.writeInt(playTimes[i]);
      }
      // Warehouse items store only attrs. Warehouse equipment uses the same layout as bag items,
      // with a zero short for each missing optional array.
      Enumeration keys = MainMenu.warehouseItems.keys();
      dos.writeInt(MainMenu.warehouseItems.size());
      while (keys.hasMoreElements())
      {
        Equipment item = (Equipment)MainMenu.warehouseItems.get(keys.nextElement());
        RandomUtil.writeShorts(item.attrs, dos);
      }

      keys = MainMenu.warehouseEquipment.keys();
      dos.writeInt(MainMenu.warehouseEquipment.size());
      while (keys.hasMoreElements())
      {
        Equipment item = (Equipment)MainMenu.warehouseEquipment.get(keys.nextElement());
        RandomUtil.writeShorts(item.attrs, dos);
        RandomUtil.writeShorts(item.baseStats, dos);
        if (item.attrBonuses != null)
          RandomUtil.writeShorts(item.attrBonuses, dos);
        else {
          dos.writeShort(0);
        }
        if (item.statBonuses != null)
          RandomUtil.writeShorts(item.statBonuses, dos);
        else {
          dos.writeShort(0);
        }
        if (item.resistBonuses != null)
          RandomUtil.writeShorts(item.resistBonuses, dos);
        else {
          dos.writeShort(0);
        }
      }
      return baos.toByteArray();
    }
    // Nothing is written for this store, so the empty buffer is returned.
    if (storeName.equals("RMS_SJL_CFG_HD2"))
    {
      return baos.toByteArray();
    }
    if (storeName.equals(activeTag))
    {
    }
    return null;
  }

  /**
   * Replays one store's record in serializeSlot's order. A single misread field shifts every value
   * after it. It returns true for any store name once reading finishes without throwing.
   */
  private static boolean deserializeSlot(String storeName, int slot, DataInputStream dis)
    throws IOException
  {
    if (storeName.equals("RMS_SJL_ROL_HD2"))
    {
      // Example: with useSelectedSlot false and SaveSlots.slot at 2, the record goes into saves[1]
      // whatever the slot argument is.
      int saveIndex=0;
      if(useSelectedSlot){
        saveIndex=slot-1;
      }else{
        saveIndex=SaveSlots.slot - 1;
      }
      int length = dis.readInt();
      short[] itemIds = new short[length];
      // length is reused as the loop counter once each array has been sized.
      for (length = 0; length < itemIds.length; ++length)
      {
        itemIds[length] = dis.readShort();
      }
      // The item ids go to GameState rather than to the slot's Player2.
      GameState.itemIds = itemIds;
      short[] skillIds = new short[6];
      for (length = 0; length < skillIds.length; ++length)
      {
        skillIds[length] = dis.readShort();
      }
      int[][] slotItems = new int[5][];
      for (length = 0; length < slotItems.length; ++length)
      {
        slotItems[length] = new int[dis.readInt()];
        for (int i = 0; i < slotItems[length].length; ++i)
          slotItems[length][i] = dis.readInt();
      }
      Player2.bestScoreOverall = dis.readInt();
      Player2.highestHit = dis.readInt();
      GameState.mapId = dis.readShort();
      // A new Player2 replaces any earlier load. Fields the record does not cover keep whatever
      // the constructor set.
      saves[saveIndex] = null;
      saves[saveIndex] = new Player2();
      saves[saveIndex].slotItems = slotItems;
      saves[saveIndex].skillIds = skillIds;
      saves[saveIndex].pendingExp = dis.readInt();
      saves[saveIndex].maxExp = dis.readInt();
      saves[saveIndex].playTimeMillis = dis.readInt();
      // The saved position becomes the spawn point in GameState instead of the player's own
      // params.
      GameState.spawnX = dis.readShort();
      GameState.spawnY = dis.readShort();
      length = dis.readInt();
      // The new Player2 must have stats null or at least length long; a shorter array makes
      // the read loop throw.
      if (saves[saveIndex].stats == null)
        saves[saveIndex].stats = new short[length];
      for (int i = 0; i < length; ++i)
      {
        saves[saveIndex].stats[i] = dis.readShort();
      }
      length = dis.readInt();
      for (int i = 0; i < length; ++i)
      {
        Equipment item = new Equipment();
        item.attrs = RandomUtil.readShorts(dis);
        item.baseStats = RandomUtil.readShorts(dis);
        item.attrBonuses = RandomUtil.readShorts(dis);
        item.statBonuses = RandomUtil.readShorts(dis);
        item.resistBonuses = RandomUtil.readShorts(dis);
        // Keys are rebuilt from item ids, so two items with the same id leave only the later one
        // in the map.
        saves[saveIndex].bagItems.put(item.getId() + "", item);
      }
      length = dis.readInt();
      for (int i = 0; i < length; ++i)
      {
        Equipment item = new Equipment();
        item.attrs = RandomUtil.readShorts(dis);
        saves[saveIndex].storedItems.put(item.getId() + "", item);
      }
      length = dis.readInt();
      short[] skillBase = new short[length];
      Skill[] skills = new Skill[length];
      for (int i = 0; i < length; ++i)
      {
        skillBase[i] = dis.readShort();
        // Each Skill is built with its index in the array before its setters run.
        Skill m = new Skill(i);
        m.setSkillId(dis.readShort());
        m.setLevel(dis.readShort());
        m.setActivated(dis.readBoolean());
        m.setPendingCost(dis.readShort());
        m.setListIndex(dis.readShort());
        m.setCooldownLength(dis.readShort());
        skills[i] = m;
      }
      saves[saveIndex].skills = skills;
      saves[saveIndex].skillBase = skillBase;
      length = dis.readInt();
      saves[saveIndex].params = new short[length];
      for (int i = 0; i < length; ++i)
      {
        saves[saveIndex].params[i] = dis.readShort();
      }
      length = dis.readInt();
      saves[saveIndex].statCache = new short[length];
      for (int i = 0; i < length; ++i)
      {
        saves[saveIndex].statCache[i] = dis.readShort();
      }
      length = dis.readInt();
      saves[saveIndex].bonusStats = new short[length];
      for (int i = 0; i < length; ++i)
      {
        saves[saveIndex].bonusStats[i] = dis.readShort();
      }

      saves[saveIndex].level = dis.readInt();
      length = dis.readInt();
      for (int i = 0; i < length; ++i)
      {
        int petId = dis.readInt();
        Monster petItem = new Monster();
        petItem.id = petId;
        petItem.stats = RandomUtil.readShorts(dis);
        petItem.params = RandomUtil.readShorts(dis);
        int flagCount = dis.readInt();
        // flags is not reallocated, so the pet's default array must hold the stored count.
        for (int k = 0; k < flagCount; ++k) {
          petItem.flags[k] = dis.readBoolean();
        }
        saves[saveIndex].petItems.put(petId + "", petItem);
      }
      // Reads the companion id; 0 means none was saved. The lookup returns a pet only if one was
      // stored under that id.
      int i = dis.readInt();
      saves[saveIndex].companion = ((Monster)saves[saveIndex].petItems.get(String.valueOf(i)));
      // The number of sequences read depends on the keySequences length the new Player2 starts
      // with.
      for (int k = 0; k < saves[saveIndex].keySequences.length; ++k)
      {
        saves[saveIndex].keySequences[k] = RandomUtil.readSkillCost(dis);
      }
      GameState.hasSeenIntro = dis.readBoolean();
      Achievement.selectedIndex = dis.readByte();
      if (storeName.equals("RMS_SJL_ROL_HD2"))
      {
        GameState.classId = dis.readInt();
        // The class id is also copied into peakGold on the loaded save.
        saves[saveIndex].peakGold = GameState.classId;
        for (int k = 0; k < GameState.achievements.length; ++k)
          for (int j = 0; j < GameState.achievements[k].length; ++j) {
            GameState.achievements[k][j] = dis.readBoolean();
          }
      }
      // hp comes before stamina, matching the order stats[2] and stats[4] were written.
      savedHp = dis.readShort();

      savedStamina = dis.readShort();
    }
    else {
      
      if (storeName.equals("RMS_SJL_SEN_HD2"))
      {
        GameState.difficulty = dis.readByte();
        GameState.questId = dis.readInt();
        // A positive quest id selects that quest and sets sceneMode to 2 and sceneId to 303.
        if(GameState.questId>0){
          QuestInfo.selectedIndex=GameState.questId;
          GameState.sceneMode = 2;
          GameState.sceneId = 303;
        }
        int length = dis.readInt();
        // length comes from the record (100 when written here); flagValues must be at least that
        // long.
        for (int i = 0; i < length; ++i)
        {
          GameState.flagValues[i] = dis.readShort();
        }
        length = dis.readInt();
        // Null entries are skipped without consuming data, mirroring the writer.
        for (int k = 0; k < length; ++k)
        {
          if (QuestInfo.entries[k] == null)
            continue;
          QuestInfo.entries[k].status = dis.readShort();
        }
        // Both lists are replaced by new Vectors before the strings are added, so earlier contents
        // are dropped.
        Vector[] counters = {GameState.killQuests = new Vector(), GameState.questCounters = new Vector()};
        for (int l = 0; l < counters.length; ++l)
        {
          length = dis.readInt();
          for (int k = 0; k < length; ++k)
            counters[l].addElement(dis.readUTF());
        }

      }
      else if (storeName.equals("RMS_SJL_PUB_HD2"))
      {
        // Public store, read in the writer's order.
        GameState.points = dis.readInt();
        for (int i = 0; i < GameState.clearedLevels.length; ++i)
        {
          GameState.clearedLevels[i] = dis.readBoolean();
        }
        for (int i = 0; i < GameState.clearedMaps.length; ++i)
        {
          GameState.clearedMaps[i] = dis.readBoolean();
        }
        for (int i = 0; i < GameState.clearedQuests.length; ++i)
        {
          GameState.clearedQuests[i] = dis.readBoolean();
        }
        GameState.flagValues[52] = dis.readShort();
        for (int i = 0; i < GameState.shopOpened.length; ++i)
        {
          GameState.shopOpened[i] = dis.readBoolean();
        }
        for (int i = 0; i < playTimes.length; ++i)
        {
          playTimes[i] = dis.readInt();
        }
        // Warehouse maps are added to, not cleared first, so reloading puts items with the same id
        // over the earlier ones.
        int len = dis.readInt();
        if (len > 0) {
          for (int i = 0; i < len; ++i) {
            Equipment item = new Equipment();
            item.attrs = RandomUtil.readShorts(dis);
            MainMenu.warehouseItems.put(item.getId() + "", item);
          }
        }
        len = dis.readInt();
        if (len > 0) {
          for (int i = 0; i < len; ++i) {
            Equipment item = new Equipment();
            item.attrs = RandomUtil.readShorts(dis);
            item.baseStats = RandomUtil.readShorts(dis);
            item.attrBonuses = RandomUtil.readShorts(dis);
            item.statBonuses = RandomUtil.readShorts(dis);
            item.resistBonuses = RandomUtil.readShorts(dis);
            MainMenu.warehouseEquipment.put(item.getId() + "", item);
          }
        }
      }
      else if (storeName.equals(activeTag)) {
      }
      else {
        if (storeName.equals("RMS_SJL_CFG_HD2"))
        {
        }
      }
    }
    return true;
  }

  /**
   * Returns true only when serialization and the record write both succeed.
   */
  public static boolean saveSlot(String storeName, int slot)
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      // Any IOException while serializing ends in the catch and a false return; a null result for
      // an unknown store, or a failed write, returns false from writeRecord.
      byte[] data = serializeSlot(storeName, slot, baos, dos);
      if (!writeRecord(storeName, slot, data)) return false;
      baos.close();
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Records of zero or one byte count as unused. This covers the padding placeholders from
   * writeRecord and slots blanked by clearSlot. It returns false for those and for any read or
   * parse exception.
   */
  public static boolean loadSlot(String storeName, int slot)
  {
    try
    {
      byte[] data = readRecord(storeName, slot);
      if ((data != null) && (data.length > 1))
      {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        boolean result = deserializeSlot(storeName, slot, dis);
        dis.close();
        return result;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Opens the store, creating it if missing, and adds one-byte placeholder records until the
   * slot's record ID exists. Example: an empty store and slot 3 add records 1, 2 and 3, then
   * record 3 is overwritten with data.
   */
  private static boolean writeRecord(String storeName, int slot, byte[] data)
  {
    RecordStore rs = null;
    try
    {
      rs = RecordStore.openRecordStore(storeName, true);
      if (rs == null) return false;
      while (rs.getNumRecords() < slot)
      {
        rs.addRecord(new byte[] { 0 }, 0, 1);
      }
      rs.setRecord(slot, data, 0, data.length);
      rs.closeRecordStore();
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      try { if (rs != null) rs.closeRecordStore(); } catch (Exception ex) {}
    }return false;
  }

  /**
   * Opening with create set to true means a missing store is created empty and returns null. A
   * slot beyond the record count also returns null.
   */
  private static byte[] readRecord(String storeName, int slot)
  {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(storeName, true);
      if ((rs == null) || (rs.getNumRecords() < slot)) {
        if (rs != null) rs.closeRecordStore();
        return null;
      }
      byte[] data = rs.getRecord(slot);
      rs.closeRecordStore();
      return data;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }return null;
  }

  /**
   * For slots 1 to 3, loads the role and public records, then fills slotStatus with class, level
   * and play time, or the unused message. slotStatus is allocated only on the first call.
   */
  public static final void initSlots() {
    int slot = 0;
    if (slotStatus == null) {
      slotStatus = new String[3];
    }

    for (slot = 0; slot < 3; ++slot) {
      loadSlot("RMS_SJL_ROL_HD2", slot + 1);
      loadSlot("RMS_SJL_PUB_HD2", slot + 1);
      if ((loadSlot("RMS_SJL_ROL_HD2", slot + 1)) || (GameState.shopOpened[slot]))
      {
        StringBuffer sb = new StringBuffer();
        // stats[20] picks the class name and stats[0] gives the level.
        sb.append("职业:" + (saves[slot].stats[20] == 0 ? "剑客" : "枪斗士"));
        sb.append(" 等级:" + saves[slot].stats[0]);
        sb.append("&");
        sb.append("时间:");

        // formatTime is called with units 2, 1 and 0 in turn, each followed by its label.
        sb.append(RandomUtil.formatTime((byte)2, playTimes[slot]));
        sb.append("小时");
        sb.append(RandomUtil.formatTime((byte)1, playTimes[slot]));
        sb.append("分钟");
        sb.append(RandomUtil.formatTime((byte)0, playTimes[slot]));
        sb.append("秒");

        slotStatus[slot] = sb.toString();
      }
      else
      {
        slotStatus[slot] = "存档尚未使用!";
      }
    }
  }
}
