/*
 * Plain mutable holder of a type, name, dial code, country id, pinyin and divider flag.
 */
package com.bytedance.account.sdk.login.config;

public class AccountInfo {
    public int type;
    public String name;
    public String dialCode;
    public boolean showDivider;
    public String countryId;
    public String pinyin;
}
