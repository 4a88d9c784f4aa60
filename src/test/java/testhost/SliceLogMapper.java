/*
 * Mapper for SliceLog, found by the host's @MapperScan through the Mapper marker interface.
 */
package testhost;

import cn.garraro.mp.base.mapper.Mapper;

public interface SliceLogMapper extends Mapper<SliceLog> {
}
