// Stand-in for the container framework's default network settings of a resource loader.
package com.bytedance.ies.bullet.b;

public class a_2 {
}
