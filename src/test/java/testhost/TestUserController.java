/*
 * Component that opens BaseController's protected insert-or-update and update operations to the
 * tests. Each public method only delegates.
 */
package testhost;

import cn.garraro.mp.base.controller.BaseController;
import cn.garraro.mp.base.request.UpdateEntityRequest;

import org.springframework.stereotype.Component;

/**
 * Opens BaseController's protected operations to the tests.
 */
@Component
public class TestUserController extends BaseController<TestUserService, TestUser> {

    public boolean save(TestUser user) {
        return doInsertOrUpdate(user);
    }

    public int update(UpdateEntityRequest<String, TestUser> request) {
        return doUpdate(request);
    }
}
