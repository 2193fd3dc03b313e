// Stand-in for the QQ platform client's ("MBox", com.tencent.mbox) answer listener (not served by any
// registry). Written from its implementers, Bootstrap and CpHandler.
package com.tencent.mbox.cp;

public interface InfoListener {

    /** Receives the client's answer to a request of the given type. */
    void handleResponse(int type, ResponseInfo info);
}
