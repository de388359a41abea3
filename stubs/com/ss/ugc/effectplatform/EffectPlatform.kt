// Stands in for the effect SDK's platform facade: it keeps the config it is set up with (the editor
// lists and downloads its effects through the artist API).
package com.ss.ugc.effectplatform

class EffectPlatform(val config: EffectConfig)
