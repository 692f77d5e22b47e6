/*
 * Service contract with the same two signatures as the config mapper: a lookup by name and an
 * update returning an int.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.Config;

import java.util.List;

/**
 * @FileName ConfigService.java
 */
public interface ConfigService {

    List<Config> selectConfigs(String name);

    int updateConfig(Config config);
}
