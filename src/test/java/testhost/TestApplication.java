package testhost;

import cn.garraro.mp.base.mapper.Mapper;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Test host outside cn.garraro: it reaches the library only through the jar's auto-configuration.
 */
@SpringBootApplication
@MapperScan(basePackages = "testhost", markerInterface = Mapper.class)
public class TestApplication {
}
