package com.ss.ugc.effectplatform.artistapi.model

/**
 * Parsed from the artist API's JSON; no field of it is read yet.
 */
class VideoInfo
