/*
 * Spring service that returns the Menu entries tied to a role id by delegating to the injected
 * MenuMapper, with no filtering or caching of its own.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.Menu;
import com.ixlevia.mapper.MenuMapper;
import com.ixlevia.service.MenuService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MenuServiceImplements implements MenuService {

    private final MenuMapper menuMapper;

    @Autowired
    public MenuServiceImplements(MenuMapper menuMapper){
        this.menuMapper = menuMapper;
    }

    @Override
    public List<Menu> selMenuByRoleId(int roleId) {
        return menuMapper.selMenuByRoleId(roleId);
    }
}
