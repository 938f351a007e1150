/*
 * Entry point of the example Spring Boot application; main starts the context with the
 * command-line arguments.
 */
package io.gitee.dreamare.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用：配置见 dreamare.xml，数据表见 schema.sql
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
