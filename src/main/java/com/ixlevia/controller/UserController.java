/*
 * Handles the two login endpoints under /wms/user. Each looks up users by login account through
 * UserService and takes the first match. On success it returns a JSON string that wraps the user
 * together with a menu tree built from MenuService for that user's role. loginWithAuth also
 * compares the submitted password, after MyPassword.encrypt, against the stored one, while
 * loginWithoutAuth skips that comparison. Both run in a REPEATABLE_READ transaction and turn any
 * exception into an error response after marking the transaction rollback-only.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.ixlevia.constants.WmsConstants;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.entity.app.MenuEntity;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.app.UserConfigEntity;
import com.ixlevia.entity.table.Menu;
import com.ixlevia.entity.table.User;
import com.ixlevia.service.MenuService;
import com.ixlevia.service.UserService;
import com.ixlevia.utils.MyPassword;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@CrossOrigin
@RequestMapping("/wms/user")
public class UserController extends BaseController{

    /**
     * Both services are set once by the constructor and never reassigned, so every request to this
     * controller shares them.
     */
    final UserService userService;
    final MenuService menuService;

    @Autowired
    public UserController(UserService userService, MenuService menuService) {
        this.userService = userService;
        this.menuService = menuService;
    }

    /**
     * 用户登录接口-根据前端系统传输的用户登录信息进行用户信息获取
     * @param user 用户登录信息
     * @return 用户信息
     */
    @PostMapping("/loginWithAuth")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String loginWithAuth(@RequestBody User user){
        logger.info("WMS前端用户登录，登录账户名：{}", user.getLoginAccount());
        // Every branch fills this one response object and serializes it with fastjson2, so the
        // method returns a ready JSON string, which @ResponseBody writes out as the body
        // unchanged.
        ResponseEntity rsp = new ResponseEntity();
        // Any exception in this block, including one rethrown by generateUserInfo, is caught
        // below. Because the method then returns normally, the catch marks the transaction
        // rollback-only so that Spring rolls back instead of committing.
        try {
            // 判断账户与密码是否一致
            User userForQuery = new User();
            // Only the login account is set on the query object, so the lookup matches by account
            // alone and the password is checked afterward in Java.
            userForQuery.setLoginAccount(user.getLoginAccount());
            // 需要认证的用户
            List<User> waitForAuthUsers = userService.selectUsers(userForQuery);
            // An empty result returns code ERROR with a "user does not exist" message before any
            // password check takes place.
            if (waitForAuthUsers.size() < 1){
                logger.error("用户不存在，登录账户名：{}", user.getLoginAccount());
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("用户不存在");
                return JSON.toJSONString(rsp);
            }
            // If several users share the account, only the first one returned by selectUsers is
            // checked and logged in.
            User waitForAuthUser = waitForAuthUsers.get(0);
            // The submitted password is passed through MyPassword.encrypt and compared with the
            // stored value using Objects.equals, which does not throw when the stored password is
            // null.
            if (!Objects.equals(MyPassword.encrypt(user.getLoginPassword()), waitForAuthUser.getLoginPassword())){
                logger.error("密码错误，登录账户名：{}", user.getLoginAccount());
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("密码错误");
                return JSON.toJSONString(rsp);
            } else {
                // This is the same element as waitForAuthUser, taken again from index 0.
                User currentUser = waitForAuthUsers.get(0);
                logger.info("登录成功，登录账户名：{}", currentUser.getLoginAccount());
                rsp.setCode(ResponseCode.OK.getCode());
                rsp.setMessage("登录成功");
                rsp.setReturnData(generateUserInfo(currentUser));
                return JSON.toJSONString(rsp);
            }
        } catch (Exception e){
            // 回滚
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("数据库错误：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            // The exception's own message goes back to the caller, unlike loginWithoutAuth, which
            // replies with a fixed text.
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
    }

    /**
     * 用户登录接口-根据前端传送过来的用户名进行用户信息获取，不校验密码
     * @param user 用户登录信息
     * @return 用户信息
     */
    @PostMapping("/loginWithoutAuth")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String loginWithoutAuth(@RequestBody User user){
        logger.info("WMS前端用户登录，登录账户名：{}", user.getLoginAccount());
        ResponseEntity rsp = new ResponseEntity();
        // This follows the same flow as loginWithAuth minus the password comparison: whoever
        // matches the account is returned with their menu tree.
        try{
            User userForQuery = new User();
            userForQuery.setLoginAccount(user.getLoginAccount());
            // 需要认证的用户
            List<User> waitForAuthUsers = userService.selectUsers(userForQuery);
            if (waitForAuthUsers.size() < 1){
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("用户不存在");
                return JSON.toJSONString(rsp);
            }
            // As in loginWithAuth, only the first user with a matching account is used.
            User currentUser = waitForAuthUsers.get(0);
            logger.info("登录成功，登录账户名：{}", currentUser.getLoginAccount());
            rsp.setCode(ResponseCode.OK.getCode());
            rsp.setMessage("登录成功");
            rsp.setReturnData(generateUserInfo(currentUser));
            return JSON.toJSONString(rsp);
        } catch (Exception e){
            // 回滚
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            // This runs after the transaction has been marked rollback-only. The reply uses a
            // fixed database-error message rather than the exception text.
            logger.info("数据库错误：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage("数据库错误");
            return JSON.toJSONString(rsp);
        }
    }

    /**
     * 根据用户角色构造权限信息等
     * @return 权限信息等
     */
    private UserConfigEntity generateUserInfo(User currentUser){
        UserConfigEntity userConfigEntity = new UserConfigEntity();
        try{
            // 根据用户role构造权限列表等信息
            List<Menu> menus = menuService.selMenuByRoleId(currentUser.getRoleId());
            // Only three levels are built: top-level entries have parentId equal to
            // WmsConstants.ROOT_MENU_ID, second-level entries point at a top-level id, and
            // third-level entries point at a second-level id. For A (root) ← B ← C ← D, the result
            // is A containing B containing C, and D is dropped, as is any entry whose parent is
            // absent from the list.
            List<MenuEntity> menuList = new LinkedList<>();
            // 一级菜单遍历
            for (Menu firstMenu : menus){
                // 判断是否是一级菜单
                if (WmsConstants.ROOT_MENU_ID.equals(firstMenu.getParentId())){
                    // 创建对应的菜单对象
                    MenuEntity tempFirstMenu = new MenuEntity();
                    tempFirstMenu.setId(firstMenu.getMenuId());
                    tempFirstMenu.setLabelName(firstMenu.getLabelName());
                    tempFirstMenu.setIconValue(firstMenu.getIconValue());
                    tempFirstMenu.setPath(firstMenu.getPath());
                    // 从列表中找到该一级菜单下面的子菜单
                    List<MenuEntity> tempFirstMenuChildren = new LinkedList<>();
                    // 二级菜单遍历
                    for (Menu secondMenu : menus){
                        // 判断是否是一级菜单下的二级菜单
                        if (firstMenu.getMenuId().equals(secondMenu.getParentId())){
                            // Second-level entries copy the same four fields as the top level and
                            // then collect their own children below.
                            MenuEntity tempSecondMenu = new MenuEntity();
                            tempSecondMenu.setId(secondMenu.getMenuId());
                            tempSecondMenu.setLabelName(secondMenu.getLabelName());
                            tempSecondMenu.setIconValue(secondMenu.getIconValue());
                            tempSecondMenu.setPath(secondMenu.getPath());
                            // 从列表中寻找该二级菜单下的子菜单
                            List<MenuEntity> tempSecondMenuChildren = new LinkedList<>();
                            // 三级菜单遍历
                            for (Menu thirdMenu : menus){
                                // 判断是否是二级菜单下的三级菜单
                                if (secondMenu.getMenuId().equals(thirdMenu.getParentId())){
                                    // Third-level entries are leaves here: no children list is
                                    // assigned to them.
                                    MenuEntity tempThirdMenu = new MenuEntity();
                                    tempThirdMenu.setId(thirdMenu.getMenuId());
                                    tempThirdMenu.setLabelName(thirdMenu.getLabelName());
                                    tempThirdMenu.setIconValue(thirdMenu.getIconValue());
                                    tempThirdMenu.setPath(thirdMenu.getPath());
                                    tempSecondMenuChildren.add(tempThirdMenu);
                                }
                            }
                            // An empty list is assigned even when no third-level entry matched,
                            // and the same holds for top-level entries below.
                            tempSecondMenu.setChildren(tempSecondMenuChildren);
                            tempFirstMenuChildren.add(tempSecondMenu);
                        }
                    }
                    tempFirstMenu.setChildren(tempFirstMenuChildren);
                    menuList.add(tempFirstMenu);
                }
            }
            logger.info("构造用户信息成功，当前用户：{}", currentUser.toLoggerString());
            userConfigEntity.setUser(currentUser);
            userConfigEntity.setMenuList(menuList);
        } catch (Exception e){
            // The failure is logged with its stack trace and rethrown, so the calling login
            // method's catch rolls back and reports an error.
            logger.error("构造用户信息失败，当前用户：{}", currentUser.toLoggerString(), e);
            throw e;
        }
        return userConfigEntity;
    }
}
