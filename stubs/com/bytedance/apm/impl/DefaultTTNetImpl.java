// Stands in for the APM SDK's default HTTP service over the network library.
package com.bytedance.apm.impl;

import com.bytedance.services.apm.api.IHttpService;

public class DefaultTTNetImpl implements IHttpService {
}
