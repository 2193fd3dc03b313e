public final class Ally extends Actor4 {
    public final boolean isBlocking() {
        return false;
    }

    public final byte[][] getCollisionMask() {
        return null;
    }

    /**
     * Copies params 15-20 into vars 14-19, so params must have at least 21 entries.
     */
    public final void init() {
        vars = new short[20];
        vars[14] = params[15];
        vars[15] = params[16];
        vars[16] = params[17];
        vars[17] = params[18];
        vars[18] = params[19];
        vars[19] = params[20];
    }

    public final void applyAnimation() {
    }
}
