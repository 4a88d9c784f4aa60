/*
 * Mapper for TestUser, picked up by @MapperScan through the Mapper marker interface and used by
 * TestUserServiceImpl.
 */
package testhost;

import cn.garraro.mp.base.mapper.Mapper;

public interface TestUserMapper extends Mapper<TestUser> {
}
