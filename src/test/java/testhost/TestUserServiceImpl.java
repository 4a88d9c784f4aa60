/*
 * Bean that implements TestUserService by joining BaseServiceImpl with TestUserMapper, adding
 * nothing of its own.
 */
package testhost;

import cn.garraro.mp.base.service.BaseServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class TestUserServiceImpl extends BaseServiceImpl<TestUserMapper, TestUser> implements TestUserService {
}
