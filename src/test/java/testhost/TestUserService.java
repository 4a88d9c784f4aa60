/*
 * Service type for TestUser that the tests inject. All of its operations come from BaseService.
 */
package testhost;

import cn.garraro.mp.base.service.BaseService;

public interface TestUserService extends BaseService<TestUser> {
}
