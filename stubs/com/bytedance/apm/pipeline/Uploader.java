// Stands in for the APM SDK's report pipeline part Uploader (a type only here).
package com.bytedance.apm.pipeline;

public interface Uploader {
}
