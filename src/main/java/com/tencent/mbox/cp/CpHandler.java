/*
 * Handles command results delivered as an InfoListener by switching first on the command number,
 * then on the response code. Only code 0 triggers any action.
 */
package com.tencent.mbox.cp;

import com.tencent.mbox.MBox;

public class CpHandler implements InfoListener {
    private MBox mbox;

    public final void handleResponse(int command, ResponseInfo info) {
        switch (command) {
            case 1:
                switch (info.getCode()) {
                    case 0:
                        ((MBox) null).sendEvent(1, 18);
                        return;
                    // Nonzero codes for command 1 are ignored.
                    default:
                        return;
                }
            case 2:
                switch (info.getCode()) {
                    case 0:
                        // A successful command 2 clears the stored MBox reference. Other codes for
                        // command 2 leave it unchanged.
                        this.mbox = null;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
