/*
 * Drives the code generator against an in-memory H2 database that runs schema.sql on connect, so
 * generated classes land under the example package.
 */
package io.gitee.dreamare.example;

import io.gitee.dreamare.codegen.CodeGenerator;

/**
 * 示例代码生成：在 example 目录下运行，按提示输入表名，代码写入 src/main/java
 */
public class ExampleGenerator {

    public static void main(String[] args) {
        CodeGenerator.init("jdbc:h2:mem:example;INIT=RUNSCRIPT FROM 'classpath:schema.sql'", "sa", "")
                .basePackage("io.gitee.dreamare.example")
                .generate();
    }
}
