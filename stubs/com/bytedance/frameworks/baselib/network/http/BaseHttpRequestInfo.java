// Stand-in for TTNet's base request-info type handed to the process and monitor hooks.
package com.bytedance.frameworks.baselib.network.http;

public class BaseHttpRequestInfo {
}
