/*
 * Spring Boot configuration root; its package scan picks up the Item test classes beside it.
 */
package io.gitee.dreamare.starter.app;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class TestApplication {
}
