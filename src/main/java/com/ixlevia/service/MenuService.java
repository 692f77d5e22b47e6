/*
 * Service contract returning the menu entries for a numeric role id.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.Menu;

import java.util.List;

/**
 * @FileName MenuService.java
 */
public interface MenuService {

    List<Menu> selMenuByRoleId(int roleId);
}
