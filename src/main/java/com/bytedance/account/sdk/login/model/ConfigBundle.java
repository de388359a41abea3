/*
 * Groups text settings for six pages. Every entry carries a name from ConfigBase and a title, and
 * the change and reset entries add a subtitle and a hint. Any of the six fields may be null.
 */
package com.bytedance.account.sdk.login.model;

public class ConfigBundle {
    static class ConfigBase {
        public String name;
    }

    public LoginConfig login;
    public RegisterConfig register;
    public BindConfig bind;
    public ChangeConfig change;
    public PasswordConfig password;
    public ResetConfig reset;


    public static class LoginConfig extends ConfigBase {
        public String title;
    }

    public static class RegisterConfig extends ConfigBase {
        public String title;
    }

    public static class BindConfig extends ConfigBase {
        public String title;
    }

    public static class ChangeConfig extends ConfigBase {
        public String title;
        public String subtitle;
        public String hint;
    }

    public static class ResetConfig extends ConfigBase {
        public String title;
        public String subtitle;
        public String hint;
    }

    public static class PasswordConfig extends ConfigBase{
        public String title;
    }
}
