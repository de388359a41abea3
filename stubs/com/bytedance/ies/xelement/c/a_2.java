// Stand-in for the x-picker-view element's data source: the columns' values by key.
package com.bytedance.ies.xelement.c;

import java.util.Map;

public interface a_2 {
    Map<String, String> a();
}
