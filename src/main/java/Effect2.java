public final class Effect2 extends Actor4 {
    public final boolean canBeAttacked() {
        return false;
    }

    public final byte[][] getCollisionMask() {
        return null;
    }

    public final void updateAction() {
    }

    public final boolean tick() {
        return false;
    }

    /**
     * Copies params 15-21 into stats 14-20, so params needs at least 22 entries. Flag 16 is always
     * cleared.
     */
    public final void init() {
        stats = new short[24];
        stats[14] = params[15];
        stats[15] = params[16];
        stats[16] = params[17];
        stats[17] = params[18];
        stats[18] = params[19];
        stats[19] = params[20];
        stats[20] = params[21];
        clearFlag(16);
    }
}
