package com.ixlevia.entity.table;

import com.ixlevia.entity.BaseEntity;

import lombok.Data;

/**
 * 用户表
 */
@Data
public class User extends BaseEntity {
    // 登录账户
    private String loginAccount;
    // 登录密码（摘要）
    private String loginPassword;
    // 角色
    private Integer roleId;
}
