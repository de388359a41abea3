// Stands in for the APM SDK's module settings holder type.
package com.bytedance.apm.module.config;

public class ConfigHolder {
}
