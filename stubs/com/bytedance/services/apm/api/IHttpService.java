// Stands in for the APM SDK's HTTP service type.
package com.bytedance.services.apm.api;

public interface IHttpService {
}
