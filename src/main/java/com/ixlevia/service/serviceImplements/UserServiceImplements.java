/*
 * Exposes a single user search that hands a filter User to the user mapper and returns its list
 * unchanged.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.User;
import com.ixlevia.mapper.UserMapper;
import com.ixlevia.service.UserService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImplements implements UserService {
    private final UserMapper userMapper;

    @Autowired
    public UserServiceImplements(UserMapper userMapper) {
        this.userMapper = userMapper;
    }


    @Override
    public List<User> selectUsers(User user) {
        return userMapper.selectUsers(user);
    }
}
