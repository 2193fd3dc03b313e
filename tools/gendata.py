#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources from the plain tables in this script.

Each data file has one function that writes it; main() calls them all. The files are read by
java.io.DataInputStream, so every number is big-endian and every string is writeUTF
(u16 byte length + modified UTF-8). All names and numbers here are placeholders.

Run: python3 tools/gendata.py
"""
import os
import struct
import zlib

RESOURCES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


class Writer:
    """The DataOutputStream calls the readers expect."""

    def __init__(self):
        self.data = bytearray()

    def s8(self, v):
        self.data += struct.pack(">b", v)

    def u8(self, v):
        self.data += struct.pack(">B", v)

    def s16(self, v):
        self.data += struct.pack(">h", v)

    def s32(self, v):
        self.data += struct.pack(">i", v)

    def bool(self, v):
        self.data += struct.pack(">?", v)

    def utf(self, text):
        # modified UTF-8: U+0000 takes two bytes, characters past U+FFFF go as two surrogates
        raw = text.encode("utf-16-be")
        units = struct.unpack(">%dH" % (len(raw) // 2), raw)
        out = bytearray()
        for c in units:
            if 0 < c < 0x80:
                out.append(c)
            elif c < 0x800:
                out += bytes((0xC0 | c >> 6, 0x80 | c & 0x3F))
            else:
                out += bytes((0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F))
        self.data += struct.pack(">H", len(out)) + out

    def shorts(self, values):
        """A fixed-width row: len(values) x s16, no count."""
        for v in values:
            self.s16(v)

    def short_list(self, values):
        """s8 n; n x s16 (GameData's LIST; VALUES has the same bytes and reads into n + 1 slots)."""
        self.s8(len(values))
        self.shorts(values)

    def raw(self, data):
        self.data += data

    def save(self, *path):
        name = os.path.join(RESOURCES, *path)
        os.makedirs(os.path.dirname(name), exist_ok=True)
        with open(name, "wb") as f:
            f.write(self.data)
        print("wrote %s (%d bytes)" % (os.path.relpath(name), len(self.data)))


def row(width, cells):
    """A row of `width` zeros with the given {index: value} cells set."""
    r = [0] * width
    for i, v in cells.items():
        r[i] = v
    return r


# ---------------------------------------------------------------------------------------------
# /bin/gameData.bin (GameData.load)

# Stat columns (Equipment.statNames): 0 HP, 1 max HP, 2 SP, 3 max SP, 4 attack, 5 defence, 6 crit,
# 7 evasion, 8 luck, 9 attack bonus, 10 defence bonus, 11 experience.
# Info columns for items and equipment: 0 icon, 1 price, 2 required level, 3 quality.
# Item quality: 2 chest (param = chest id), 3 one per unit (pet egg), 4 gem (param = gem tier,
# Equipment.gemNames), else ordinary. Equipment quality is its slot: 0 weapon, 1..4 armour pieces,
# and a piece whose param is a number belongs to that suit.

# Items by id. Fixed in code: 0..3 HP and 4..7 SP potions, 38 and 39 (shop), 46 and 47 (pets).
# Rows: (name, description, param, {stat: value}, [icon, price, level, quality])
ITEMS = [
    ("小生命药水", "恢复100点生命", "", {0: 100}, [0, 20, 1, 0]),
    ("生命药水", "恢复300点生命", "", {0: 300}, [0, 60, 1, 0]),
    ("大生命药水", "恢复800点生命", "", {0: 800}, [0, 150, 1, 0]),
    ("特大生命药水", "恢复2000点生命", "", {0: 2000}, [0, 400, 1, 0]),
    ("小体力药水", "恢复50点体力", "", {2: 50}, [1, 20, 1, 0]),
    ("体力药水", "恢复150点体力", "", {2: 150}, [1, 60, 1, 0]),
    ("大体力药水", "恢复400点体力", "", {2: 400}, [1, 150, 1, 0]),
    ("特大体力药水", "恢复1000点体力", "", {2: 1000}, [1, 400, 1, 0]),
]
ITEMS += [("材料%d" % n, "普通材料", "", {}, [4, 10, 1, 1]) for n in range(8, 33)]
ITEMS += [(name, "镶嵌用宝石", str(tier), {}, [2, 500, 1, 4])
          for tier, name in enumerate(["攻击石", "防御石", "回避石", "暴击石", "幸运之石"])]
ITEMS += [
    ("精华宝石", "镶嵌用宝石", "6", {}, [2, 1000, 1, 4]),   # 38
    ("宝箱之石", "宝箱升级用宝石", "5", {}, [2, 1000, 1, 4]),  # 39
]
# 40..45: chests 0..5; upgrading one gives the next id, so the levels are consecutive rows
ITEMS += [("%d级宝箱" % (k + 1), "可以开启的宝箱", str(k), {}, [3, 100 * (k + 1), 1, 2]) for k in range(6)]
ITEMS += [
    ("宠物蛋", "可以孵化出宠物", "0", {}, [4, 300, 1, 3]),     # 46, param = the pet's growth table
    ("宠物口粮", "宠物的食物", "", {}, [4, 10, 1, 1]),         # 47
]

# Equipment by id: 0..4 swords (class 0), 5..9 guns (class 1), 10..49 armour pieces (quality 1..4
# at ten levels), 50..73 six suits of four pieces, the suit index as param.
LEVELS = [1, 5, 10, 15, 20, 25, 30, 35, 40, 45]
PIECES = {1: ("护甲", 5), 2: ("靴子", 7), 3: ("手套", 6), 4: ("护符", 8)}  # quality: (name, stat shown on upgrade)


def weapon(name, level, icon):
    return (name, "武器", "", {4: 10 + 6 * level}, [icon, 100 * level, level, 0])


def piece(quality, level, suit=None):
    name, stat = PIECES[quality]
    cells = {1: 20 * level, stat: 5 + 2 * level}
    if suit is None:
        return ("%d级%s" % (level, name), "防具", "", cells, [1 + quality, 80 * level, level, quality])
    return ("第%d套%s" % (suit + 1, name), "套装部件", str(suit), cells, [1 + quality, 200 * level, level, quality])


EQUIPMENT = [weapon("%d级剑" % lv, lv, 0) for lv in LEVELS[:5]]
EQUIPMENT += [weapon("%d级枪" % lv, lv, 1) for lv in LEVELS[:5]]
EQUIPMENT += [piece(q, lv) for lv in LEVELS for q in (1, 2, 3, 4)]
EQUIPMENT += [piece(q, 10 + 5 * s, s) for s in range(6) for q in (1, 2, 3, 4)]
ARMOUR = list(range(10, 74))

# Specials (kind 2): info columns 0 icon, 1 quality, 2 stat value, 6 price.
SPECIALS = [("神秘卷轴", "特殊物品", "", {}, [5, 0, 0, 0, 0, 0, 500])]

# Chests by chest id (= the chest item's param): (equipment ids, item ids, special ids)
CHESTS = [
    ([0, 5, 10], [0, 4], []),
    ([1, 6, 15], [1, 5], []),
    ([2, 7, 20], [2, 6], []),
    ([3, 8, 25], [3, 7, 33], []),
    ([4, 9, 30], [3, 7, 34], []),
    ([50, 54, 58], [38, 39], [0]),
]

# Skills by id: class 0 owns 0..11, class 1 owns 12..23. In the template M, N and K are replaced
# by the three computed values (Skill.formatTemplate).
# skillInts columns: 0 base value, 1 type (2 = special), 6 point cost, 9 first value.
# skillShorts columns: 4 second value, 9 third value (a percent).
SKILLS = []
for cls, kind in ((0, "剑技"), (1, "枪技")):
    for n in range(12):
        SKILLS.append(("%s%d" % (kind, n + 1), "伤害+M 持续N秒 威力K%", "%s第%d式" % (kind, n + 1),
                       row(10, {0: 10 * (n + 1), 1: 2 if n == 11 else 0, 6: 1 + n // 4, 9: 5 + n}),
                       row(10, {4: 2 + n // 3, 9: 100 + 5 * n})))

# Cubic growth tables, 12 rows (one per stat column) of {a, b, c, d}:
# value(L) = L^3*a/100 + L^2*b/100 + L*c/100 + d/100
# The hero gets only the rises of attack, defence, crit, evasion and luck from level to level
# (Player2.levelUp adds curve(L+1) - curve(L) to stats[6], [7], [8], [39], [32]; init sets none of
# them), so the attack row climbs about 45 a level: a level 2 hero hits for about 45, well above
# an enemy's defence (ENEMY_GROWTH column 5).
HERO_GROWTH = [
    [(0, 100, 4000, 10000), (0, 100, 4000, 10000), (0, 50, 1500, 5000), (0, 50, 1500, 5000),
     (0, 20, 4500, 1500), (0, 10, 300, 800), (0, 0, 20, 500), (0, 0, 20, 500),
     (0, 0, 10, 100), (0, 0, 0, 0), (0, 0, 0, 0), (100, 1000, 5000, 10000)],
    [(0, 80, 3000, 8000), (0, 80, 3000, 8000), (0, 60, 2000, 6000), (0, 60, 2000, 6000),
     (0, 25, 4500, 1500), (0, 8, 250, 600), (0, 0, 30, 800), (0, 0, 15, 300),
     (0, 0, 10, 100), (0, 0, 0, 0), (0, 0, 0, 0), (100, 1000, 5000, 10000)],
]
# Class rows: (growth table, usable equipment ids, skill ids in order)
CLASSES = [
    (HERO_GROWTH[0], list(range(0, 5)) + ARMOUR, list(range(0, 12))),
    (HERO_GROWTH[1], list(range(5, 10)) + ARMOUR, list(range(12, 24))),
]


def monster_growth(strength):
    """Enemy.computeStats: column 1 the health (stats[2], health), 3 stats[4], 4 the attack
    (stats[6], the power of a hit on the hero, less his defence stats[7]), 5 stats[7], which is
    both the defence (Enemy.receiveHit: a hit loses its power minus stats[7]) and the chance in
    percent that a swing lands (Enemy.attackPlayer: stats[7] minus the hero's evasion stats[39]),
    6 stats[8], 11 the experience (Enemy.onDefeated: Player2.addTargetExp, 50 points each).
    At strength 1: level 1 has 70 health, attack 20, defence 25 and 3 experience; level 2 has 91,
    27, 30 and 4."""
    return [(0, 40 * strength, 2000 * strength, 5000 * strength) if i in (1, 3) else
            (0, 50 * strength, 500 * strength, 1500 * strength) if i == 4 else
            (0, 0, 500 * strength, 2000 * strength) if i == 5 else
            (0, 0, 100 * strength, 200 * strength) if i == 11 else
            (0, 0, 10, 100 * strength) for i in range(12)]


ENEMY_GROWTH = [monster_growth(s) for s in (1, 2, 3, 4)]
PET_GROWTH = [monster_growth(s) for s in (1, 1, 2, 2)]

# Drop pools by drop id: (equipment ids, item ids); later entries drop less often
DROPS = [
    ([0, 5, 10, 11, 12, 13], [0, 4, 1, 5, 40]),
    ([1, 6, 14, 15, 16, 17], [1, 5, 2, 6, 41]),
    ([2, 7, 18, 19, 20, 21, 50], [2, 6, 3, 7, 42, 39]),
]


def records(w, rows):
    """u8 count; count x {3 x UTF; 12 x s16; VALUES info} (equipment and special tables)."""
    w.u8(len(rows))
    for name, text, param, stats, info in rows:
        for s in (name, text, param):
            w.utf(s)
        w.shorts(row(12, stats))
        w.short_list(info)


def list_rows(w, rows):
    """s8 count; count x {a LIST per column}"""
    w.s8(len(rows))
    for lists in rows:
        for ids in lists:
            w.short_list(ids)


def growth(w, table):
    """12 rows x 4 x s16."""
    assert len(table) == 12
    for coefficients in table:
        w.shorts(coefficients)


def growth_tables(w, tables):
    """s8 count; count x growth table (enemyGrowth, petGrowth)."""
    w.s8(len(tables))
    for table in tables:
        growth(w, table)


def write_game_data():
    w = Writer()
    w.s8(0)          # header: offset count - 1
    w.s32(0)         # the one offset, unused
    # readTables: unused byte, then no layers, groups, types or regions
    for _ in range(5):
        w.s8(0)
    # item table: u8 count; {3 x UTF; 12 x s16 itemStats; LIST; VALUES itemInfo; PAIRS}
    w.u8(len(ITEMS))
    for name, text, param, stats, info in ITEMS:
        for s in (name, text, param):
            w.utf(s)
        w.shorts(row(12, stats))
        w.short_list([])
        w.short_list(info)
        w.s8(0)
    # skill table: s8 count; {3 x UTF skillNames; 9 x s16; LIST; VALUES skillShorts}
    w.s8(len(SKILLS))
    for name, template, text, _, shorts in SKILLS:
        for s in (name, template, text):
            w.utf(s)
        w.shorts(row(9, {}))
        w.short_list([])
        w.short_list(shorts)
    # map, event, spawn, dialog and suit tables: empty
    for _ in range(5):
        w.s8(0)
    records(w, EQUIPMENT)
    records(w, SPECIALS)
    list_rows(w, CHESTS)
    # class table: {growth; LIST classWeapons; LIST skillSets as (skill id, 0) pairs}
    w.s8(len(CLASSES))
    for table, weapons, skills in CLASSES:
        growth(w, table)
        w.short_list(weapons)
        w.short_list([v for skill in skills for v in (skill, 0)])
    # skillInts: s8 count; {s8 n; n x s32}
    w.s8(len(SKILLS))
    for skill in SKILLS:
        w.s8(len(skill[3]))
        for v in skill[3]:
            w.s32(v)
    growth_tables(w, ENEMY_GROWTH)
    growth_tables(w, PET_GROWTH)
    list_rows(w, DROPS)
    w.save("bin", "gameData.bin")


# ---------------------------------------------------------------------------------------------
# /bin/uiform.bin, /bin/uires.bin, /bin/music.bin, /bin/flyer.bin and /bin/Map/

UI_FORMS = 37          # forms 0..36 (FrameManager uses 29, 31 and 36)
UI_ELEMENTS = 8        # elements per form (the shop form 27 reads elements 2..6)


# The shop's form 27 (GameSmsBilling.paint) has its own rects, and draws boxes only behind 2 the
# item's name and 3 its price text: 4 and 5 are the buttons in the bottom corners, 6 the line
# whose bottom edge the SMS count is written 74 and 96 px below.
SHOP_FORM = {2: (40, 40, 240, 20), 3: (0, 66, 320, 20), 4: (4, 216, 40, 20), 5: (284, 216, 32, 20),
             6: (0, 60, 320, 20)}


def ui_element(i, rect=None, drawn=True):
    """One 18-short element: [2] >= 0 draws, [3] main animation, [9..12] rect, [14] text mode,
    [16] cursor animation. Rects are stored shifted by offsetX -40 / offsetY 40."""
    e = [0] * 18
    e[2] = 0 if drawn else -1
    e[3] = 0
    x, y, w, h = rect or (40, 36 + i * 24, 240, 20)
    e[9], e[10], e[11], e[12] = x - 40, y + 40, w, h
    e[14] = 2
    e[16] = 1
    return e


def uiform_bin():
    w = Writer()
    w.s16(0)                            # no resource names
    w.s16(UI_FORMS)
    for form in range(UI_FORMS):
        w.s16(UI_ELEMENTS)
        for i in range(UI_ELEMENTS):
            shop = form == 27
            for v in ui_element(i, SHOP_FORM.get(i) if shop else None, not shop or i in (2, 3)):
                w.s16(v)
    return w.data


def frame_record(palette, width, height, pixels, modules):
    """A Frame record: bool hasImage; palettes; s16 w, s16 h, w*h indices; modules (x, y, w, h)."""
    w = Writer()
    w.bool(True)
    w.s16(1)
    w.s16(len(palette))
    for c in palette:
        w.s32(c - (1 << 32) if c >= 1 << 31 else c)
    w.s16(width)
    w.s16(height)
    w.raw(bytes(pixels))
    w.s16(len(modules))
    for m in modules:
        for v in m:
            w.s16(v)
    return w.data


def box_pixels(width, height, fill, border):
    return [border if x in (0, width - 1) or y in (0, height - 1) else fill
            for y in range(height) for x in range(width)]


def module_word(module, x, y, transform=0):
    return (transform << 28) | (module << 18) | ((x & 0x1FF) << 9) | (y & 0x1FF)


def bank_record(image_ids, modules, frames, anims, rects, attack_rects=None, palettes=None,
                attributes=None, attribute_of=None):
    """A MapData / SpriteSet record. modules: (image id, module in image); frames: list of
    (collision rect, attack rect, [(module, x, y)]); anims: list of [(frame, duration)] or
    [(frame, duration, event)], event = type << 12 | param (SpriteSet.getEventType/getEventParam1);
    rects: collision rects (l, t, r, b); attack_rects: attack rects, by default the same."""
    attack_rects = attack_rects or rects
    w = Writer()
    w.s16(len(image_ids))
    for i in image_ids:
        w.s16(i)
    for _ in image_ids:
        w.s16(0)                        # image links
    for i in range(len(image_ids)):
        variants = (palettes or {}).get(i, [])
        w.s8(len(variants))             # palette variants
        for v in variants:
            w.s16(v)
    w.s16(len(modules))
    for img, m in modules:
        w.s32((img << 16) | m)
    w.s16(len(frames))
    for coll, att, _ in frames:
        w.u8(coll)
        w.u8(att)
    for _, _, parts in frames:
        w.u8(len(parts))
    off = 0
    for _, _, parts in frames:
        w.s16(off)
        off += len(parts)
    w.s16(off)
    w.s16(off)
    for _, _, parts in frames:
        for m, x, y in parts:
            w.s32(module_word(m, x, y))
    w.s16(len(anims))
    for i in range(len(anims)):
        w.u8(attribute_of(i) if attributes else 0)   # attribute index
    for a in anims:
        w.u8(len(a))
    off = 0
    for a in anims:
        w.s16(off)
        off += 2 * len(a)
    w.s16(off)
    total = sum(len(a) for a in anims)
    w.s16(total)
    for a in anims:
        for frame, duration, *event in a:
            w.s16(frame | (duration << 10))
            w.s16(event[0] if event else 0)
    w.s16(len(rects))
    w.s16(len(attack_rects))
    for r in rects + attack_rects:
        for v in r:
            w.s16(v)
    attributes = attributes or []
    w.s16(len(attributes))
    for a in attributes:
        for v in a:
            w.u8(v)
    return w.data


def uires_bin():
    """Bank 0: a 240x20 panel (animation 0) and a 16x16 cursor (animation 1), both in image 0."""
    pixels = box_pixels(240, 20, 1, 2) + box_pixels(240, 16, 0, 0)
    for y in range(16):
        for x in range(16):
            pixels[(20 + y) * 240 + x] = 3 if abs(x - 8) + abs(y - 8) < 8 else 0
    image = frame_record([0x00000000, 0xA0203060, 0xFFC0C0E0, 0xFFFFD040], 240, 36, pixels,
                         [(0, 0, 240, 20), (0, 20, 16, 16)])
    bank = bank_record([0], [(0, 0), (0, 1)],
                       [(0, 0, [(0, -120, -10)]), (0, 0, [(1, -8, -8)])],
                       [[(0, 1)], [(1, 1)]], [(-8, -8, 8, 8)])
    w = Writer()
    w.s16(1)                            # banks
    w.s16(1)                            # frame images
    w.s32(0)
    w.s32(len(bank))
    w.raw(bank)
    w.s32(0)
    w.s32(len(image))
    w.raw(image)
    return w.data


TRACK_SIZES = [11878, 18649, 12498]   # MusicPlayer.trackOffsets


def midi(notes):
    """A format-0 MIDI file playing notes (pitch) as quarter notes."""
    ev = b"\x00\xff\x51\x03\x07\xa1\x20"  # tempo 500000 us per quarter
    for n in notes:
        ev += bytes([0x00, 0x90, n, 0x60, 0x60, 0x80, n, 0x40])
    ev += b"\x00\xff\x2f\x00"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(ev)) + ev)


def music_bin():
    out = b""
    for i, size in enumerate(TRACK_SIZES):
        track = midi([60 + i, 64 + i, 67 + i, 72 + i])
        out += track + bytes(size - len(track))   # each track padded to its slot
    return out


# Summon flights (Summon.spawnFromTable): spawn lists 16 (the gunfighter's frame event 7 with
# param 0, Player2.checkAttackHits adds 16) and 32 (an enemy's, Enemy adds 32) launch flight 0: [1] sprite set, [2] animation, [3] extra damage, [4] angle (degrees), [5] speed,
# [6] end animation, [7]/[8] acceleration, [9]/[10] offset from the owner, [11] flags.
SUMMON_LISTS = {16: [[0, 0, 0, 0]], 32: [[0, 0, 0, 0]]}
FLIGHTS = [[[0, 5, 0, 5, 0, 12, 0, 0, 0, 20, -24, 0, 0, 0]]]


def flyer_bin():
    """FlyerData: spawn lists (4 shorts), flights (14 shorts), a discarded group (5 shorts),
    enemy offset paths (x, y byte pairs) and path links (3 shorts)."""
    w = Writer()

    def groups(lists):
        w.s16(len(lists))
        for entries in lists:
            w.s16(len(entries))
            for entry in entries:
                w.shorts(entry)
    groups([SUMMON_LISTS.get(i, []) for i in range(max(SUMMON_LISTS) + 1)])
    groups(FLIGHTS)
    groups([])
    w.s16(1)
    w.s16(2)
    for v in (4, 0, 4, 0):
        w.s8(v)
    groups([[[0, 1, 0]]])
    return w.data


TILE = 16
MAPS = {0: (40, 30), 3: (80, 15), 4: (80, 15)}   # map id: width, height in tiles; play starts at 3


def map_file(width, height):
    """Map/<id>.m: ground all tile 0; the border is wall (object tile 0, blocked)."""
    w = Writer()
    w.s16(width)
    w.s16(height)
    w.s8(TILE)
    w.s8(TILE)
    w.s8(0)                             # entry in mi.mi
    w.s8(0)                             # entry in bi.bi
    border = [x in (0, width - 1) or y in (0, height - 1) for y in range(height) for x in range(width)]
    w.raw(bytes(width * height))
    w.raw(bytes(0 if b else 0xFF for b in border))
    w.raw(bytes(1 if b else 0 for b in border))
    return w.data


def tile_table(frame_id):
    """mi.mi / bi.bi: one entry using tile frame frame_id, one part (frame, module 0), one tile."""
    body = Writer()
    body.s8(1)
    body.s16(frame_id)
    body.s16(0)
    body.u8(1)
    body.u8(frame_id)
    body.u8(0)
    body.u8(1)
    body.u8(0)
    body.u8(0)
    w = Writer()
    w.u8(1)
    w.s32(0)
    w.s32(len(body.data))
    w.raw(body.data)
    return w.data


def tile_frame(fill, border):
    return frame_record([fill, border], TILE, TILE, box_pixels(TILE, TILE, 0, 1), [(0, 0, TILE, TILE)])


def maps():
    files = {"Map/%d.m" % i: map_file(*size) for i, size in MAPS.items()}
    files["Map/mi.mi"] = tile_table(0)
    files["Map/bi.bi"] = tile_table(1)
    files["Map/0.mm"] = tile_frame(0xFF3C6E3C, 0xFF346234)    # ground
    files["Map/1.mm"] = tile_frame(0xFF6E5A46, 0xFF3C3228)    # wall
    return files


# ---------------------------------------------------------------------------------------------
# /bin/sprite.bin and /bin/Sprite/<id>.mm: the sprite sets, one image each

# name, animation count, body width, height, fill colour
SPRITE_SETS = [
    ("swordsman", 32, 24, 44, 0xFF3060C0),   # 0, hero class 0 (an animation per state)
    ("gunfighter", 32, 24, 44, 0xFF30A060),  # 1, hero class 1
    ("shop", 32, 24, 44, 0xFFA0A0A0),        # 2, the hero in the shop
    ("effects", 56, 8, 8, 0xFFFFE040),       # 3, GameState.effectSheet
    ("icons", 80, 12, 12, 0xFFC08040),       # 4, GameState.uiSpriteSetIndex
    ("shots", 8, 8, 4, 0xFFFF8000),          # 5, GameState.projectileSpriteId
    ("enemy", 32, 24, 40, 0xFFC03030),       # 6
    ("boss", 32, 32, 56, 0xFF802080),        # 7
    ("pickup", 8, 16, 16, 0xFFFFD000),       # 8, items and gold: an animation per icon (0..5,
                                             # GameData itemInfo/equipInfo column 0); the body
                                             # rect is where the hero's feet pick it up
    ("fence", 8, 28, 28, 0xFF806040),        # 9
    ("pet", 32, 16, 20, 0xFF40C0C0),         # 10
]
SLASH = 30      # width of the attack flash drawn on the second frame


def sprite_image(width, height, colour):
    """Module 0 the body, module 1 the attack flash beside it."""
    pixels = box_pixels(width, height, 1, 2)
    full = []
    for y in range(height):
        full += pixels[y * width:(y + 1) * width] + [3 if y < 6 else 0] * SLASH
    return frame_record([0x00000000, colour, 0xFF101010, 0xC0FFFFFF], width + SLASH, height, full,
                        [(0, 0, width, height), (width, 0, SLASH, min(6, height))])


# In the fighters' sets (FIGHTERS: the heroes, the enemy, the boss) only the animations that strike
# (the attack states: chains 3..9, skills and enemy specials 11..22, the rise attack 30) show the
# flash frame; the others (stand, walk, run, hurt, fall, ...) play the plain body twice, so a
# walking or running fighter does not strike (Enemy state 2 calls attackPlayer). Their empty attack
# rect is a point at the feet: Player2.updateWalk still grabs an actor whose body the hero's feet
# step into. The other sets keep the flash frame in every animation (a projectile hits with it).
FIGHTERS = (0, 1, 2, 6, 7)
STRIKES = set(range(3, 10)) | set(range(11, 23)) | {30}
# The flash frame's event: type 2 (SpriteSet.getEventType), param 0. Player2.hitObjects deals
# (type - 1) * 20 on top of the attack to a Fence; type 1 would be a speed override
# (Actor4.getSpeedOverride), 7 a summon, above 4 a strong shake. Param 0 (getAttackType) makes a
# hit send an enemy to state 10 and the hero to state 25.
STRIKE_EVENT = 2 << 12
# The gunfighter's (set 1) strikes fire: event 7, param 0, launches summon list 16 (a shot).
SHOT_EVENT = 7 << 12


def sprite_set(image_id, anims, width, height, image_ids=None, palettes=None, strikes=None,
               strike_event=STRIKE_EVENT):
    """Every animation plays two frames of 2 ticks, anchored at the feet, facing right: the body,
    then the body with the flash, whose attack rect reaches SLASH pixels ahead. With strikes (a
    set of animations), only those do so, with STRIKE_EVENT on the flash; any other plays the
    body twice."""
    frames = [(0, 0, [(0, -(width // 2), -height)]),
              (0, 1, [(0, -(width // 2), -height), (1, width // 2, -height + height // 3)])]
    body = (-(width // 2), -height, width // 2, 0)
    attack = (0, -height, width // 2 + SLASH, 0)
    if strikes is None:
        played = [[(0, 2), (1, 2)]] * anims
    else:
        played = [[(0, 2), (1, 2, strike_event)] if a in strikes else [(0, 2), (0, 2)]
                  for a in range(anims)]
    return bank_record(image_ids or [image_id], [(image_id, 0), (image_id, 1)], frames, played, [body],
                       [(0, 0, 0, 0), attack], palettes,
                       MOTION, lambda a: a if a < len(MOTION) else 0)


# Animation attributes: speed (pixels a tick), jump speed, -, fall acceleration, -. Animation 1
# walks, 2 runs, every other one stands and is knocked back by a hit.
MOTION = [(0, 6, 0, 1, 0), (3, 6, 0, 1, 0), (6, 6, 0, 1, 0)]


# The hero sets hold seven images (Player2 recolours image 0 or 6 by the weapon, 2 and 3 by a
# whole suit); image 2 is the body, and it and image 3 have a palette variant per suit 1..5.
HERO_SUITS = [0xFF3060C0, 0xFFC0C030, 0xFFC06030, 0xFF30C0C0, 0xFFC030C0, 0xFFF0F0F0]


def hero_images(s):
    ids = [100 + s * 7 + k for k in range(7)]
    variants = {k: [130 + s * 10 + (k - 2) * 5 + v for v in range(5)] for k in (2, 3)}
    return ids, variants


def palette_frame(colour):
    w = Writer()
    w.bool(False)
    w.s16(1)
    w.s16(4)
    for c in [0x00000000, colour, 0xFF101010, 0xC0FFFFFF]:
        w.s32(c - (1 << 32) if c >= 1 << 31 else c)
    w.s16(0)
    return w.data


def sprites():
    w = Writer()
    w.s16(len(SPRITE_SETS))
    files = {}
    for i, (name, anims, width, height, colour) in enumerate(SPRITE_SETS):
        if i < 3:
            ids, variants = hero_images(i)
            w.raw(sprite_set(ids[2], anims, width, height, ids, variants, STRIKES,
                             SHOT_EVENT if i == 1 else STRIKE_EVENT))
            files["Sprite/%d.mm" % ids[2]] = sprite_image(width, height, colour)
            for v, vid in enumerate(variants[2]):
                files["Sprite/%d.mm" % vid] = palette_frame(HERO_SUITS[v + 1])
            continue
        w.raw(sprite_set(i, anims, width, height, strikes=STRIKES if i in FIGHTERS else None))
        files["Sprite/%d.mm" % i] = sprite_image(width, height, colour)
    files["sprite.bin"] = w.data
    return files


# ---------------------------------------------------------------------------------------------
# /bin/quest.bin (QuestInfo.read)

# (code, title, text, objective, hint, stat rewards [(type, amount)], item rewards [(kind, id, count)]).
# The objective is the quest's counter: "enemy growth table,count" for a kill quest, "kind,id,count"
# for an item to pick up. Stat reward types: 0 levels, 2..5 stats, 9 experience, 10 money.
QUESTS = [
    (1, "清理街道", "击退入侵的敌人。", "0,3", "向右前进", [(10, 500), (9, 100)], []),
    (2, "收集药水", "捡起一瓶小生命药水。", "0,0,1", "击败敌人", [], [(0, 46, 1)]),
]


def quest_bin():
    w = Writer()
    w.s16(len(QUESTS))
    for code, title, text, goal, hint, stats, items in QUESTS:
        w.s8(code)
        w.s8(0)
        for t in (title, text, goal, hint):
            w.utf(t)
        for i in range(2):              # stat reward blocks: type, a skipped byte, amount
            w.s8(i < len(stats))
            if i < len(stats):
                w.s16(stats[i][0])
                w.s8(0)
                w.s16(stats[i][1])
        for kind in (0, 1):             # item then equipment reward blocks: id, count
            reward = [r for r in items if r[0] == kind]
            w.s8(len(reward))
            if reward:
                w.s16(reward[0][1])
                w.s16(reward[0][2])
    return w.data


# ---------------------------------------------------------------------------------------------
# /bin/<name>.png: blank placeholders of the sizes the code cuts from them

IMAGES = {
    "f1": (320, 240, 0xFF101828), "mainMenuSelector": (160, 28, 0x60FFFFFF),
    "mmchar1": (120, 8 * 21, 0xFF606060), "mmchar2": (120, 8 * 21, 0xFFE0C060),
    "renyi": (120, 16, 0xFFFFFFFF), "dialogCover": (300, 10, 0xFF806040),
    "gushi1": (300, 120, 0xFF203040), "gushi2": (300, 120, 0xFF302040), "gushi3": (300, 120, 0xFF402030),
    "wonder1": (320, 240, 0xFF202020), "wonder2": (320, 240, 0xFF202020),
    "UI_shuzi": (66, 7, 0xFFFFFFFF), "UI_shuzi_down": (66, 7, 0xFFFF8080), "UI_shuzi_up": (66, 7, 0xFF80FF80),
    "mouse": (32, 8, 0xFFFFFFFF), "combo": (16, 16, 0xFFFFC000),
}


def png(width, height, argb):
    rgba = struct.pack(">BBBB", argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >> 24 & 255)
    raw = b"".join(b"\0" + rgba * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))



# ---------------------------------------------------------------------------------------------
# /bin/Map/<n>.a: the actors of level n (GameState.loadLevel), each a spawn record

def record(kind, slot, length, x=0, y=0, sprite=0, team=0, party=-1, cells=None):
    """[0] type, [1] slot, [2] team, [5] the wave (Party slot) it belongs to, [6] sprite set,
    [8]/[9] position, [15] direction and [16] facing (right); class fields in cells."""
    r = [0] * length
    r[0], r[1], r[2], r[5], r[6], r[8], r[9], r[15], r[16] = kind, slot, team, party, sprite, x, y, 1, 1
    for i, v in (cells or {}).items():
        r[i] = v
    return r


def hero(x, y):
    return record(0, 0, 28, x, y)


# Enemy.init copies params[25..43] into stats[16..34]: detection boxes (width, height, centred on
# the enemy) that Enemy.selectAction tests the hero's body against, in this order, each with its
# chance in percent of being taken on a tick:
#   B 25/26, chance 37: walk at the hero; once he is within 16 px (4 px up or down) swing at him
#     (attack states 3..5, Enemy.attackPlayer);
#   A 27/28, chance 40: walk away from him;   E 29/30, chance 41: swing;
#   D 31/32, chance 38: dash (state 7);   C 33/34, chance 39: run (state 2);
#   F 35/36, chance 42: shoot a bullet (state 8); 43: the chance of a follow-up after a dodge.
# A melee enemy only takes box B: as big as the screen, always, so it closes in and swings. A
# swing runs the sprite's strike animation; its flash frame lands with the chance ENEMY_GROWTH
# column 5 gives.
CHASE = {25: 600, 26: 240, 37: 100}
# What a killed enemy leaves (Enemy.onDefeated): 47 the item id and 48 its chance in percent (an
# Actor3 from the blueprint in slot 26), 55 the number of gold piles and 56 their chance (each a
# JumpAttack from the blueprint in slot 27).
LOOT = {47: 0, 48: 30, 55: 2, 56: 100}


def enemy(slot, party, x, y, level):
    """An Enemy of growth table 0 (45) at a level (46), walking in its wave, that chases and
    swings (CHASE) and leaves loot (LOOT); no flight path (21), bullet 0, facing left; 44 the
    state it starts in (idle)."""
    cells = {15: 0, 16: 0, 21: -1, 44: 0, 45: 0, 46: level, 49: -1, 54: 1}
    cells.update(CHASE)
    cells.update(LOOT)
    return record(1, slot, 57, x, y, 6, 1, party, cells)


def wave(slot, x, hold):
    """A Party that starts when the hero nears x; hold keeps the camera still (mode 15) until its
    enemies are gone. 21: the delay in seconds before the way opens; 38: the stage drop, the
    GameData DROPS row from which each of its kills may also leave an item (Enemy.onDefeated,
    with the chance 50 + the hero's luck)."""
    return record(8, slot, 41, x, 120, -1, 0, -1, {16: hold, 21: 1, 38: 0})


def fence(slot, x, y, hp):
    """A Fence (Fence.init): 15 health, 16 no summon (-1), 17 the DROPS row of the item it always
    leaves when broken, 23 the number of gold piles and 24 their chance in percent."""
    return record(5, slot, 25, x, y, 9, 1, -1, {15: hp, 16: -1, 17: 0, 23: 3, 24: 100})


BLUEPRINTS = [record(6, 26, 17, sprite=8), record(7, 27, 18, sprite=8, cells={15: 10})]

# Map 0 is the PK arena, below stage 3, where only the rival takes damage: the hero and a rival
# (type 14, GameScreen, which places itself at tile 25, 15), built from the report the platform
# answers a query with. The hero enters it when the platform offers a rival on the main menu
# (QQ社区 once a result screen has reported him).
LEVELS_ACTORS = {
    0: [hero(200, 248), record(14, 1, 28, team=1)] + BLUEPRINTS,
    3: [hero(48, 160), wave(1, 400, 1), enemy(2, 1, 560, 150, 1), enemy(3, 1, 600, 190, 1),
        fence(4, 150, 120, 600), wave(5, 1040, 1), enemy(6, 5, 1180, 150, 2), enemy(7, 5, 1220, 190, 2)]
        + BLUEPRINTS,
    4: [hero(48, 160), wave(1, 500, 1), enemy(2, 1, 660, 160, 3), enemy(3, 1, 700, 200, 3)] + BLUEPRINTS,
}


def level_file(actors):
    w = Writer()
    w.s16(len(actors))
    for r in actors:
        w.s16(len(r))
        w.shorts(r)
    return w.data



# ---------------------------------------------------------------------------------------------
# /bin/l1.bin: the SMS shop's settings (GameSmsBilling.loadConfig). The numbers are
# placeholders with empty keys; fees are per item, prices per message.

SHOP_ITEMS = ["\u6e38\u620f\u5173\u5361", "\u91d1\u5e01", "\u7b49\u7ea7", "\u53cc\u500d\u7ecf\u9a8c", "\u5b9d\u7bb1\u4e4b\u77f3", "\u7cbe\u534e\u5b9d\u77f3", "\u4f0a\u8299",
              "\u5b89\u5a1c", "\u7b49\u7ea7\u7834\u9650", "\u5957\u88c5", "\u5957\u88c5\u5b9d\u7bb1", "\u4ed3\u5e93", "\u590d\u6d3b", "\u70b9\u6570\u91cd\u7f6e"]
SHOP_FEES = [4, 2, 2, 2, 2, 2, 2, 2, 2, 4, 2, 2, 2, 2]


def l1_bin():
    w = Writer()

    def strings(values):
        w.s32(len(values))
        for v in values:
            w.utf(v)

    def ints(values):
        w.s32(len(values))
        for v in values:
            w.s32(v)
    w.utf("1")
    w.utf("1")
    w.utf("")
    strings(["sms://10000"])            # numbers
    strings([""])                       # their keys
    strings(["0"])                      # channels
    strings(["%02d" % i for i in range(14)])   # message bodies
    ints([2])                           # price of one message
    ints(SHOP_FEES)
    ints(list(range(14)))               # billing points
    w.s32(14)
    for _ in range(14):
        w.bool(True)
    w.s32(0)                            # results
    strings([""])                       # services
    strings([])                         # updates
    strings(["\u8d2d\u4e70%s\uff0c\u8d39\u7528S\u5143\uff0c\u9700\u53d1\u9001N\u6761\u77ed\u4fe1\uff0c\u6bcf\u6761P\u5143\u3002" % n for n in SHOP_ITEMS])
    strings(["%s\u8d2d\u4e70\u6210\u529f\uff01" % n for n in SHOP_ITEMS])
    strings(["#", "http://localhost/"])  # recommends[1]: the game centre link
    w.s32(1)                            # plain SMS channel
    return w.data



# ---------------------------------------------------------------------------------------------
# /bin/shot.bin: the projectile templates (Projectile.spawn): frame, next frame (-1 none), x and
# y speed, rate, fuse, unused, count. Frames are animations of sprite set 5.

SHOTS = [(0, -1, 8, 0, 1, 40, 0, 1)]


def shot_bin():
    w = Writer()
    w.s8(len(SHOTS))
    for t in SHOTS:
        for v in t:
            w.s8(v)
    return w.data


def save(data, path):
    w = Writer()
    w.raw(data)
    w.save("bin", *path.split("/"))


def main():
    write_game_data()
    save(uiform_bin(), "uiform.bin")
    save(uires_bin(), "uires.bin")
    save(music_bin(), "music.bin")
    save(flyer_bin(), "flyer.bin")
    for path, data in maps().items():
        save(data, path)
    for path, data in sprites().items():
        save(data, path)
    save(quest_bin(), "quest.bin")
    save(l1_bin(), "l1.bin")
    save(shot_bin(), "shot.bin")
    for n, actors in LEVELS_ACTORS.items():
        save(level_file(actors), "Map/%d.a" % n)
    for name, (width, height, argb) in IMAGES.items():
        w = Writer()
        w.raw(png(width, height, argb))
        w.save(name + ".png")


if __name__ == "__main__":
    main()
