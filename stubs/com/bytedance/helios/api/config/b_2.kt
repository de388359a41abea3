// Stands in for the Helios privacy SDK's environment config: context, channel, debug flag, env id.
package com.bytedance.helios.api.config

import android.app.Application

class b_2(val context: Application, val channel: String, val debug: Boolean, val envId: Int)
