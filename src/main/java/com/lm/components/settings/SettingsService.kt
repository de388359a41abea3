package com.lm.components.settings

/**
 * The name the app reaches SettingsManager by.
 */
typealias SettingsService = SettingsManager
