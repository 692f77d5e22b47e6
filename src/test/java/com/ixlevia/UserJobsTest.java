/*
 * Checks login and password digests through the user endpoints, seeding users and role menus
 * straight into the database between calls. Each stored password is taken from the genPassword
 * endpoint, so login only succeeds when that endpoint and login compute the same digest. Menus
 * reach a role through role_menu. The tests expect login to return only the menus of the user's
 * role, nested by parent_id.
 */
package com.ixlevia;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * 任务2–4：登录与密码摘要
 */
class UserJobsTest extends WmsTestBase {

    /** 经 genPassword 取摘要，写入用户表，像 README 所写那样添加用户 */
    private void addUser(String account, String password, int roleId) throws Exception {
        // The digest, not the plain password, is what goes into the user row.
        String digest = postJson("/wms/test/genPassword", Map.of("loginPassword", password)).getString("returnData");
        jdbc.update("INSERT INTO user (login_account, login_password, role_id) VALUES (?, ?, ?)", account, digest, roleId);
    }

    /**
     * Label and path are built from the id, so a path such as /111 identifies menu 111 in the
     * assertions.
     */
    private void addMenu(String id, String parentId, int roleId) {
        jdbc.update("INSERT INTO menu (menu_id, parent_id, label_name, icon_value, path) VALUES (?, ?, ?, 'icon', ?)",
                id, parentId, "菜单" + id, "/" + id);
        jdbc.update("INSERT INTO role_menu (role_id, menu_id) VALUES (?, ?)", roleId, id);
    }

    @Test
    void genPasswordGivesTheDigestLoginCompares() throws Exception {
        JSONObject first = postJson("/wms/test/genPassword", Map.of("loginPassword", "123456"));
        assertThat(first.getIntValue("code")).isZero();
        // Thirty-two characters, unlike the input, equal for the same input and different after
        // one added character, so the digest is deterministic per password.
        assertThat(first.getString("returnData")).hasSize(32).isNotEqualTo("123456")
                .isEqualTo(postJson("/wms/test/genPassword", Map.of("loginPassword", "123456")).getString("returnData"))
                .isNotEqualTo(postJson("/wms/test/genPassword", Map.of("loginPassword", "1234567")).getString("returnData"));
    }

    @Test
    void loginWithAuthBuildsTheThreeLevelMenuOfTheRole() throws Exception {
        // Role 1 gets menu 1, its child 11 and grandchildren 111 and 112, plus top-level menu 2;
        // menu 9 belongs to role 2 and must not appear.
        addUser("admin", "secret", 1);
        addMenu("1", "0", 1);
        addMenu("11", "1", 1);
        addMenu("111", "11", 1);
        addMenu("112", "11", 1);
        addMenu("2", "0", 1);
        addMenu("9", "0", 2);

        JSONObject rsp = postJson("/wms/user/loginWithAuth", Map.of("loginAccount", "admin", "loginPassword", "secret"));

        assertThat(rsp.getIntValue("code")).isZero();
        JSONObject data = rsp.getJSONObject("returnData");
        assertThat(data.getJSONObject("user").getString("loginAccount")).isEqualTo("admin");
        JSONArray menus = data.getJSONArray("menuList");
        // Parent "0" marks the top level, giving menus 1 and 2 in that order.
        assertThat(menus).hasSize(2);
        JSONObject first = menus.getJSONObject(0);
        assertThat(first.getString("id")).isEqualTo("1");
        JSONArray second = first.getJSONArray("children");
        assertThat(second).hasSize(1);
        assertThat(second.getJSONObject(0).getJSONArray("children")).extracting(m -> ((JSONObject) m).getString("path"))
                .containsExactly("/111", "/112");
        // A menu without children still carries an empty children array.
        assertThat(menus.getJSONObject(1).getJSONArray("children")).isEmpty();
    }

    @Test
    void loginWithAuthRefusesAWrongPasswordAndAnUnknownAccount() throws Exception {
        addUser("admin", "secret", 1);

        JSONObject wrong = postJson("/wms/user/loginWithAuth", Map.of("loginAccount", "admin", "loginPassword", "guess"));
        // A wrong password gives code 999 and no returnData.
        assertThat(wrong.getIntValue("code")).isEqualTo(999);
        assertThat(wrong.getString("message")).isEqualTo("密码错误");
        assertThat(wrong.get("returnData")).isNull();

        JSONObject unknown = postJson("/wms/user/loginWithAuth", Map.of("loginAccount", "nobody", "loginPassword", "secret"));
        assertThat(unknown.getString("message")).isEqualTo("用户不存在");
        // An empty account gets the same reply as an unknown one.
        JSONObject empty = postJson("/wms/user/loginWithAuth", Map.of("loginAccount", "", "loginPassword", "secret"));
        assertThat(empty.getString("message")).isEqualTo("用户不存在");
    }

    @Test
    void loginWithoutAuthSkipsThePassword() throws Exception {
        addUser("operator", "secret", 2);
        addMenu("9", "0", 2);

        // Only the account is sent; no password is checked.
        JSONObject rsp = postJson("/wms/user/loginWithoutAuth", Map.of("loginAccount", "operator"));

        assertThat(rsp.getIntValue("code")).isZero();
        assertThat(rsp.getJSONObject("returnData").getJSONArray("menuList")).hasSize(1);
        // Unknown, empty and absent accounts all give 999.
        assertThat(postJson("/wms/user/loginWithoutAuth", Map.of("loginAccount", "nobody")).getIntValue("code")).isEqualTo(999);
        assertThat(postJson("/wms/user/loginWithoutAuth", Map.of("loginAccount", "")).getIntValue("code")).isEqualTo(999);
        assertThat(postJson("/wms/user/loginWithoutAuth", Map.of()).getIntValue("code")).isEqualTo(999);
    }
}
