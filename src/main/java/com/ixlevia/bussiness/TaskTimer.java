/*
 * Spring component with only an empty constructor, holding no state and no behavior.
 */
package com.ixlevia.bussiness;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 定时器
 **/
@Component
public class TaskTimer {

    @Autowired
    public TaskTimer() {
    }
}
