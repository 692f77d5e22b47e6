/*
 * One node of the menu tree sent to the front end. children nests sub-menus to any depth.
 */
package com.ixlevia.entity.app;

import java.util.List;

import lombok.Data;

/**
 * 前端菜单树节点
 */
@Data
public class MenuEntity {
    private String id;
    private String labelName;
    private String iconValue;
    private String path;
    // 子菜单
    private List<MenuEntity> children;
}
