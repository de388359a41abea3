// Stand-in for the push manager's key config type, which the app's vendor credentials extend.
package com.ss.android.pushmanager;

public interface c_2 {
}
