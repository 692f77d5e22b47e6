/*
 * Service contract returning the users matched against an example User object.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.User;

import java.util.List;

/**
 * @FileName UserService.java
 */
public interface UserService {

    List<User> selectUsers(User user);
}
