package io.gitee.dreamare.basic.controller;

import io.gitee.dreamare.thread.ApiModule;

import lombok.extern.slf4j.Slf4j;

/**
 * 基础Controller
 */
@Slf4j
public abstract class BasicController implements ApiModule {
}
