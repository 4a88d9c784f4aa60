/*
 * Book mapper that declares no statements of its own, with its MyBatis second-level cache backed
 * by MybatisCache.
 */
package demo;

import cn.garraro.cache.MybatisCache;
import cn.garraro.mp.base.mapper.Mapper;

import org.apache.ibatis.annotations.CacheNamespace;

@CacheNamespace(implementation = MybatisCache.class)
public interface BookMapper extends Mapper<Book> {
}
