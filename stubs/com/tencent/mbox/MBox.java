// Stand-in for the QQ platform client's ("MBox", com.tencent.mbox) event entry (not served by any
// registry). Written from its one call, ((MBox) null).sendEvent(1, 18) in CpHandler: a static method,
// so the null receiver does not matter. There is no platform here, so the event goes nowhere.
package com.tencent.mbox;

public class MBox {

    /** Hands an event to the platform; the stand-in has none, so it does nothing. */
    public static void sendEvent(int kind, int event) {
    }
}
