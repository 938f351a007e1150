/*
 * Minimal Boot application that the configurator tests start.
 */
package io.gitee.dreamare.configurator.app;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ConfigApp {
}
