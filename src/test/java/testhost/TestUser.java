/*
 * Entity for test_user with a name, an age and a creation time stored in the created_at column. of
 * builds an unsaved user and leaves the id and time unset.
 */
package testhost;

import cn.garraro.mp.base.entity.BaseEntity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@TableName("test_user")
public class TestUser extends BaseEntity<TestUser> {

    private String name;

    private Integer age;

    @TableField("created_at")
    private Date createTime;

    static TestUser of(String name, Integer age) {
        TestUser user = new TestUser();
        user.setName(name);
        user.setAge(age);
        return user;
    }
}
