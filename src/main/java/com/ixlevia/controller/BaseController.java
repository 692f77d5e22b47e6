/*
 * Base for controllers, giving each subclass a logger named after its runtime class.
 */
package com.ixlevia.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础接口类
 **/
public class BaseController {
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
}
