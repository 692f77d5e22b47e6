/*
 * Pairs the logged-in user record with the menu tree that user receives.
 */
package com.ixlevia.entity.app;

import com.ixlevia.entity.table.User;

import java.util.List;

import lombok.Data;

/**
 * 登录后返回的用户信息与菜单
 */
@Data
public class UserConfigEntity {
    private User user;
    private List<MenuEntity> menuList;
}
