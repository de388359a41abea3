// Stand-in for the container framework's resource-loader service type.
package com.bytedance.ies.bullet.service.base;

public interface IResourceLoaderService {
}
