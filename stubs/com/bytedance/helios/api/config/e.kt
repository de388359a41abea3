// Stands in for the Helios privacy SDK's raw settings handed to the settings provider.
package com.bytedance.helios.api.config

class e
