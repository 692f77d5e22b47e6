/*
 * Starts the service against an empty database and checks that every table in TABLES exists and
 * holds no rows.
 */
package com.ixlevia;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * 任务1：服务连到空库启动，建好所有表
 */
class StartupTest extends WmsTestBase {

    @Test
    void startsAndCreatesTables() {
        for (String table : TABLES) {
            assertThat(count(table, "1 = 1")).as(table).isZero();
        }
    }
}
