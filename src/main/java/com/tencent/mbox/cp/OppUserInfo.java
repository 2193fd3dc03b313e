/*
 * Mutable holder of user profile values in public fields, with no behavior or validation.
 */
package com.tencent.mbox.cp;

public class OppUserInfo {
    public String avatarUrl;
    public String nickname;
    public int gender;
    public int level;
    public String openId;
}
