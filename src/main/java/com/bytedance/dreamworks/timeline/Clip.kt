/*
 * Marker type for timeline items that adds nothing to JsonSerializable.
 */
package com.bytedance.dreamworks.timeline

interface Clip: JsonSerializable {

}
