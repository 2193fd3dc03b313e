public final class Ally extends Actor4 {
    public final boolean canBeAttacked() {
        return false;
    }

    public final byte[][] getCollisionMask() {
        return null;
    }

    /**
     * Copies params 15-20 into stats 14-19, so params must have at least 21 entries.
     */
    public final void init() {
        stats = new short[20];
        stats[14] = params[15];
        stats[15] = params[16];
        stats[16] = params[17];
        stats[17] = params[18];
        stats[18] = params[19];
        stats[19] = params[20];
    }

    public final void updateAction() {
    }
}
