/*
 * Declares an empty class with no members, state or behavior.
 */
package com.lm.components.network.model

class Placeholder
