package com.ixlevia.entity.table;

import lombok.Data;

/**
 * 菜单表
 */
@Data
public class Menu {
    // 菜单ID
    private String menuId;
    // 上级菜单ID，一级菜单为0
    private String parentId;
    // 菜单名称
    private String labelName;
    // 图标
    private String iconValue;
    // 路由
    private String path;
}
