public final class Effect2 extends Actor4 {
    public final boolean isBlocking() {
        return false;
    }

    public final byte[][] getCollisionMask() {
        return null;
    }

    public final void applyAnimation() {
    }

    public final boolean tick() {
        return false;
    }

    /**
     * Copies params 15-21 into vars 14-20, so params needs at least 22 entries. Flag 16 is always
     * cleared.
     */
    public final void init() {
        vars = new short[24];
        vars[14] = params[15];
        vars[15] = params[16];
        vars[16] = params[17];
        vars[17] = params[18];
        vars[18] = params[19];
        vars[19] = params[20];
        vars[20] = params[21];
        clearFlag(16);
    }
}
