/*
 * Spring service that reads Config rows by key and saves edits to one, handing each call and its
 * argument straight to the injected ConfigMapper with nothing checked or changed.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.Config;
import com.ixlevia.mapper.ConfigMapper;
import com.ixlevia.service.ConfigService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigServiceImplement implements ConfigService {

    private final ConfigMapper configMapper;

    @Autowired
    public ConfigServiceImplement(ConfigMapper configMapper){this.configMapper = configMapper;}

    @Override
    public List<Config> selectConfigs(String configKey) {
        return configMapper.selectConfigs(configKey);
    }

    /**
     * The mapper's int result comes back unchanged, so any meaning given to zero or to several
     * rows is set by the mapper, not here.
     */
    @Override
    public int updateConfig(Config modifyConfig) {
        return configMapper.updateConfig(modifyConfig);
    }
}
