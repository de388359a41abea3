// Stand-in for the container framework's schema-handler service type.
package com.bytedance.ies.bullet.service.base;

public interface f {
}
