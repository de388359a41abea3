// Stand-in for the push manager's settings type, which the app's push settings extend.
package com.ss.android.pushmanager;

public interface b_2 {
}
