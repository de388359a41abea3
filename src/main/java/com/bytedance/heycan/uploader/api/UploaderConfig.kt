/*
 * Empty marker interface that declares no configuration members.
 */
package com.bytedance.heycan.uploader.api

interface UploaderConfig {

}
