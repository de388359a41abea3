// Stand-in for the crash SDK's (Npth) user-data type attached to reports.
package com.bytedance.crash;

public interface AttachUserData {
}
